package com.selnevia.jcall;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.selnevia.jcall.contacts.ContactsManager;
import com.selnevia.jcall.group.GroupManager;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import standin.Host;

import static org.robolectric.Shadows.shadowOf;

/** A fresh app process on the host: no loaded contacts, the phone-data stand-in, permissions granted. */
abstract class AppCase {
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() throws Exception {
        for (Class<?> singleton : new Class<?>[]{ContactsManager.class, GroupManager.class}) {
            java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Host.installPhoneData();
        Host.grantPermissions();
    }

    static List<String> rows(ListView list) {
        return Host.rows(list.getAdapter(), list);
    }

    /** Taps a row and gives the dialog that is showing afterwards. */
    static AlertDialog tap(ListView list, int position) {
        list.performItemClick(null, position, 0);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static ListView numbers(AlertDialog callDialog) {
        return callDialog.findViewById(R.id.listView);
    }

    void setLineNumber(String number) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(number);
    }

    /** What an earlier start leaves behind once the policy was agreed to. */
    void agreedBefore() {
        app.getSharedPreferences("UserDataPolicyAgreement", Context.MODE_PRIVATE).edit().putBoolean("is_agreed", true).commit();
    }

    /** A start after the policy was agreed to, waiting until the contacts are loaded. */
    MainActivity startMain(Intent intent) throws Exception {
        agreedBefore();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Host.waitFor(() -> !ContactsManager.defaultManager(main).isLoading());
        return main;
    }
}
