package com.selnevia.jcall;

import android.app.AlertDialog;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListTabsTest extends AppCase {
    static String daysAgo(int days) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, -days);
        return DateFormat.format("yyyy/MM/dd", date).toString();
    }

    @Test
    public void historyShowsTheLatestCallPerNumberNewestFirst() throws Exception {
        Host.loadSampleData();
        MainFragment main = startMain(null).mainFragment;

        assertEquals(Arrays.asList(
                "[ic_call_in] | 山田 太郎 | 09012345678 | Today | 09:15",
                "[ic_call_none] | Number withheld | Today | 08:05",
                "[ic_call_in] | Alice Brown | +819055556666 | Yesterday | 20:10",
                "[ic_call_out] | Bob Smith | 0120123456 | " + daysAgo(2) + " | 11:30",
                "[ic_call_out] | 鈴木 一郎 | 0312345678 | " + daysAgo(3) + " | 12:00",
                "[ic_call_none] | Tanaka Clinic | 0661234567 | " + daysAgo(5) + " | 16:20",
                "[ic_call_in] | Unknown | 0459998888 | " + daysAgo(10) + " | 10:00"), rows(main.listView));
        AlertDialog dialog = tap(main.listView, 0);
        assertEquals("山田 太郎", shadowOf(dialog).getTitle());
        assertEquals(List.of("09012345678 | Call | ucall"), rows(numbers(dialog)));
    }

    @Test
    public void starredListsStarredContactsWithANumberAndOffersAllTheirNumbers() throws Exception {
        Host.loadSampleData();
        MainFragment main = startMain(null).mainFragment;
        main.tab.selectTab(MainFragment.TAB_STAR);

        assertEquals(List.of("すずき いちろう | 鈴木 一郎 | 0312345678",
                "サトウ ハナコ | 佐藤 花子 | 03-9876-5432\n080-2222-3333",
                "Bob Smith | 0120-123-456"), rows(main.listView));
        AlertDialog dialog = tap(main.listView, 1);
        assertEquals("佐藤 花子", shadowOf(dialog).getTitle());
        assertEquals(List.of("03-9876-5432 | Call | ucall", "080-2222-3333 | Call | ucall"), rows(numbers(dialog)));
    }

    @Test
    public void groupsOpenTheirMembersAndBackReturnsToTheGroups() throws Exception {
        Host.loadSampleData();
        MainActivity activity = startMain(null);
        MainFragment main = activity.mainFragment;
        main.tab.selectTab(MainFragment.TAB_GROUP);

        List<String> groups = rows(main.listView);
        assertEquals(4, groups.size());
        assertEquals("Family", groups.get(groups.indexOf("taro@example.com") + 1));
        int tennisClub = groups.indexOf("Phone") + 1;
        assertEquals("Tennis club", groups.get(tennisClub));

        main.listView.performItemClick(null, tennisClub, 0);
        Host.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof GroupContactsFragment);
        ListView members = activity.findViewById(R.id.listView);
        ContactListAdapter adapter = (ContactListAdapter) members.getAdapter();
        rows(members);
        Host.waitFor(() -> adapter.infoArray[0].ready && adapter.infoArray[1].ready);
        assertEquals("Tennis club", Host.texts(activity.findViewById(R.id.title)));
        assertFalse(Host.menuItemShown(activity, R.id.action_search));
        assertEquals(List.of("サトウ ハナコ | 佐藤 花子 | 03-9876-5432\n080-2222-3333", "Alice Brown | +81-90-5555-6666"), rows(members));
        assertEquals(List.of("+81-90-5555-6666 | Call | ucall"), rows(numbers(tap(members, 1))));

        // 鈴木 一郎 (contact 2) joins the Tennis club (group 2) while its members are shown.
        Host.insertData(app.getContentResolver(), 2, GroupMembership.CONTENT_ITEM_TYPE, "2");
        Host.waitFor(() -> adapter.getCount() == 3);
        rows(members);
        Host.waitFor(() -> Arrays.stream(adapter.infoArray).allMatch(info -> info.ready));
        assertEquals(List.of("すずき いちろう | 鈴木 一郎 | 0312345678", "サトウ ハナコ | 佐藤 花子 | 03-9876-5432\n080-2222-3333",
                "Alice Brown | +81-90-5555-6666"), rows(members));

        activity.onBackPressed();
        Host.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) == main && main.listView != null);
        assertTrue(main.listView.getAdapter() instanceof GroupAdapter);
        assertEquals(groups, rows(main.listView));
    }

    @Test
    public void emptyListsSayTheyAreEmpty() throws Exception {
        MainFragment main = startMain(null).mainFragment;
        String[] messages = {"No history", "No favourites", null, "No contacts"};

        for (int tab = MainFragment.TAB_HISTORY; tab <= MainFragment.TAB_CONTACTS; tab++) {
            main.tab.selectTab(tab);
            assertEquals(0, main.listView.getAdapter().getCount());
            if (messages[tab] != null) {
                assertEquals(View.VISIBLE, main.messageLabel.getVisibility());
                assertEquals(messages[tab], main.messageLabel.getText().toString());
            } else {
                assertEquals(View.GONE, main.messageLabel.getVisibility());
            }
        }
        assertSame(main.contactsAdapter, main.listView.getAdapter());
    }
}
