package com.selnevia.jcall;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.selnevia.jcall.contacts.ContactsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsTabTest extends AppCase {
    static final List<String> ADDRESS_BOOK = List.of("さ",
            "サトウ ハナコ | 佐藤 花子 | 03-9876-5432\n080-2222-3333",
            "すずき いちろう | 鈴木 一郎 | 0312345678",
            "や", "やまだ たろう | 山田 太郎 | 090-1234-5678",
            "A", "Alice Brown | +81-90-5555-6666",
            "B", "Bob Smith | 0120-123-456",
            "#", "高橋 美咲 | 070-3333-4444");

    List<Runnable> heldTasks = new ArrayList<>();

    /** Starts the main screen with its background loads held back until runHeldTasks. */
    MainFragment startWhileLoading() {
        ShadowPausedAsyncTask.overrideExecutor(heldTasks::add);
        agreedBefore();
        return Robolectric.buildActivity(MainActivity.class).setup().get().mainFragment;
    }

    void runHeldTasks() {
        while (!heldTasks.isEmpty()) {
            heldTasks.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void listsContactsWithNumbersInSortedSectionsAndTheIndexJumps() throws Exception {
        Host.loadSampleData();
        MainFragment main = startMain(null).mainFragment;
        main.tab.selectTab(MainFragment.TAB_CONTACTS);

        assertEquals(ADDRESS_BOOK, rows(main.listView));
        assertEquals(View.VISIBLE, main.indexSearchFrame.getVisibility());
        assertEquals("佐藤 花子", shadowOf(tap(main.listView, 1)).getTitle());

        // "A" is the 21st of the strip's 27 entries, which share its height.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        float y = main.indexSearch.getHeight() * 20.5f / 27;
        main.indexSearch.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(ADDRESS_BOOK.indexOf("A"), main.listView.getFirstVisiblePosition());
    }

    @Test
    public void showsProgressWhileLoadingAndTheLoadedListAfterwards() throws Exception {
        Host.loadSampleData();
        MainFragment main = startWhileLoading();
        main.tab.selectTab(MainFragment.TAB_CONTACTS);
        assertEquals(View.VISIBLE, main.progressBar.getVisibility());
        assertEquals(View.VISIBLE, main.loadingLabel.getVisibility());

        main.tab.selectTab(MainFragment.TAB_STAR);
        runHeldTasks();
        main.tab.selectTab(MainFragment.TAB_CONTACTS);

        assertEquals(View.GONE, main.progressBar.getVisibility());
        assertEquals(ADDRESS_BOOK, rows(main.listView));
    }

    @Test
    public void theNextStartShowsTheCachedContactsBeforeItsLoadEnds() throws Exception {
        Host.loadSampleData();
        startMain(null);
        assertTrue(app.getFileStreamPath("contacts.json").exists());

        freshProcess();
        MainFragment main = startWhileLoading();
        main.tab.selectTab(MainFragment.TAB_CONTACTS);

        assertTrue(ContactsManager.defaultManager(app).isLoading());
        assertEquals(View.GONE, main.progressBar.getVisibility());
        assertEquals(ADDRESS_BOOK, rows(main.listView));
    }

    @Test
    public void withoutTheContactsPermissionTheCachedContactsStay() throws Exception {
        Host.loadSampleData();
        startMain(null);

        freshProcess();
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        MainFragment main = startMain(null).mainFragment;
        main.tab.selectTab(MainFragment.TAB_CONTACTS);

        assertEquals(ADDRESS_BOOK, rows(main.listView));
    }

    @Test
    public void searchMatchesReadingsAcrossKanaAndBackReturnsToTheAddressBook() throws Exception {
        Host.loadSampleData();
        MainActivity activity = startMain(null);
        MainFragment main = activity.mainFragment;
        main.tab.selectTab(MainFragment.TAB_CONTACTS);

        main.searchView.setIconified(false);
        main.searchView.setQuery("さとう", false);
        assertSame(main.searchAdapter, main.listView.getAdapter());
        assertEquals(List.of("サトウ ハナコ | 佐藤 花子 | 03-9876-5432\n080-2222-3333"), rows(main.listView));
        assertEquals("佐藤 花子", shadowOf(tap(main.listView, 0)).getTitle());

        activity.onBackPressed();
        assertSame(main.contactsAdapter, main.listView.getAdapter());
        assertEquals(ADDRESS_BOOK, rows(main.listView));
        main.searchView.setIconified(false);
        main.searchView.setQuery("スズキ", false);
        assertEquals(List.of("すずき いちろう | 鈴木 一郎 | 0312345678"), rows(main.listView));

        activity.onBackPressed();
        main.searchView.setQuery("やまだ", false);
        activity.onBackPressed();
        main.searchView.setQuery("さとう", false);
        assertSame(main.searchAdapter, main.listView.getAdapter());
    }
}
