/*
 * The start: runs jcall on its host, Robolectric, with the stand-ins of stubs/ and the sample data,
 * as a user would: the start screen, the policy agreement, every tab row by row, a group's members,
 * a search, the call dialog, then an open from outside with tel:0312345678 and the ucall
 * authorization that follows. It prints what each screen shows. Run it with the README's start
 * command; its name keeps it out of the plain test run.
 */
package com.selnevia.jcall;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.selnevia.jcall.contacts.ContactsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Host;
import standin.UcallApiServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        Host.installPhoneData();
        Host.loadSampleData();
        Host.grantPermissions();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("09011112222");
        UcallApiServer.start();

        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        Intent next = shadowOf(startup).getNextStartedActivity();
        say("Start screen: permissions granted, opens " + next.getComponent().getShortClassName() + ", closes: " + startup.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
        UserDataPolicyAgreementActivity policy = Robolectric.buildActivity(UserDataPolicyAgreementActivity.class, forResult.intent).setup().get();
        Button ok = policy.findViewById(R.id.okButton);
        say("Policy screen: OK enabled " + ok.isEnabled());
        ((CheckBox) policy.findViewById(R.id.agreeCheckBox)).performClick();
        say("Policy screen: box ticked, OK enabled " + ok.isEnabled());
        ok.performClick();
        // Robolectric does not hand a finished activity's result back to the activity that started
        // it, so the policy screen's result code and intent are passed to the main screen by hand
        // here, where the framework on a phone delivers them itself.
        shadowOf(main).receiveResult(forResult.intent, shadowOf(policy).getResultCode(), shadowOf(policy).getResultIntent());
        say("Agreed; main screen stays: " + !main.isFinishing());
        Host.waitFor(() -> !ContactsManager.defaultManager(main).isLoading());

        MainFragment fragment = main.mainFragment;
        for (int index = 0; index < fragment.tab.items.size(); index++) {
            fragment.tab.selectTab(index);
            say("\n== Tab: " + app.getString(fragment.tab.items.get(index).title));
            if (index == MainFragment.TAB_DIAL) {
                say("Dial pad: [" + fragment.dial.number.getText() + "] " + fragment.dial.name.getText());
            } else {
                printList(fragment.listView);
                if (fragment.messageLabel.getVisibility() == View.VISIBLE) {
                    say("Message: " + fragment.messageLabel.getText());
                }
            }
        }

        fragment.tab.selectTab(MainFragment.TAB_GROUP);
        fragment.listView.performItemClick(null, 1, 0);
        Host.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof GroupContactsFragment);
        ListView members = main.findViewById(R.id.listView);
        Host.rows(members.getAdapter(), members);
        Host.waitFor(() -> ((ContactListAdapter) members.getAdapter()).infoArray[0].ready);
        say("\n== Group members: " + Host.texts(main.findViewById(R.id.title)));
        printList(members);
        say("Search shown: " + Host.menuItemShown(main, R.id.action_search));
        main.onBackPressed();
        Host.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) == fragment);

        fragment.tab.selectTab(MainFragment.TAB_CONTACTS);
        say("\n== Contacts: search shown: " + Host.menuItemShown(main, R.id.action_search));
        fragment.searchView.setQuery("さとう", false);
        say("== Search: " + fragment.searchView.getQuery());
        printList(fragment.listView);

        fragment.listView.performItemClick(null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView numbers = dialog.findViewById(R.id.listView);
        say("\n== Call dialog: " + shadowOf(dialog).getTitle());
        printList(numbers);
        numbers.getAdapter().getView(1, null, numbers).findViewById(R.id.ucallButton).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        say("ucall starts: " + call.getAction() + " " + call.getData());

        MainActivity opened = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0312345678"))).setup().get();
        say("\n== Opened with tel:0312345678");
        say("Tab: " + app.getString(opened.mainFragment.tab.items.get(opened.mainFragment.lastSelectedIndex).title)
                + ", dial pad: [" + opened.mainFragment.dial.number.getText() + "] " + opened.mainFragment.dial.name.getText());
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        AlertDialog authorization = ShadowAlertDialog.getLatestAlertDialog();
        say("Dialog: " + shadowOf(authorization).getTitle() + " - " + shadowOf(authorization).getMessage());
        authorization.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.waitFor(opened::isFinishing);
        say("After \"" + authorization.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "\": the app closes: " + opened.isFinishing());
    }

    static void printList(ListView list) {
        for (String row : Host.rows(list.getAdapter(), list)) {
            say("  " + row);
        }
    }

    static void say(String line) {
        System.out.println(line);
    }
}
