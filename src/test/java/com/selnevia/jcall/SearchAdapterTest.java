package com.selnevia.jcall;

import android.widget.FrameLayout;

import com.selnevia.jcall.contacts.ContactInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.Host;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SearchAdapterTest extends AppCase {
    @Test
    public void searchFindsNamesAndReadingsOfContactsWithANumber() throws Exception {
        Host.loadSampleData();
        SearchAdapter adapter = SearchAdapter.createAdapter(app);
        FrameLayout parent = new FrameLayout(app);

        adapter.search("やま");
        assertEquals(List.of("やまだ たろう | 山田 太郎"), Host.rows(adapter, parent));
        Host.waitFor(() -> adapter.getItem(0) != null && ((ContactInfo) adapter.getItem(0)).ready);
        assertEquals(List.of("やまだ たろう | 山田 太郎 | 090-1234-5678"), Host.rows(adapter, parent));

        adapter.search("b");
        assertEquals(List.of("Alice Brown", "Bob Smith"), Host.rows(adapter, parent));
        adapter.search("いとう");
        assertEquals(0, adapter.getCount());
        adapter.search("");
        assertEquals(0, adapter.getCount());
    }
}
