/*
 * What the host gives the app here, so that the start (StartApp) and the tests run it alike: the
 * phone-data stand-in, the sample data and the runtime permissions; UcallApiServer is started apart.
 */
package standin;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public class Host {
    public static void installPhoneData() {
        Robolectric.setupContentProvider(PhoneDataProvider.class, ContactsContract.AUTHORITY + ";" + CallLog.AUTHORITY);
    }

    public static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
    }

    /** Seeds the stand-in from stubs/sample-data.json; a call is days_ago days before today, at its time. */
    public static void loadSampleData() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/sample-data.json")), StandardCharsets.UTF_8));

        Map<String, Long> groupIds = new HashMap<>();
        JSONArray groups = data.getJSONArray("groups");
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            groupIds.put(group.getString("title"), ContentUris.parseId(resolver.insert(ContactsContract.Groups.CONTENT_URI, values(group))));
        }

        JSONArray contacts = data.getJSONArray("contacts");
        for (int i = 0; i < contacts.length(); i++) {
            JSONObject contact = contacts.getJSONObject(i);
            long contactId = ContentUris.parseId(resolver.insert(ContactsContract.Contacts.CONTENT_URI, values(contact)));
            JSONArray numbers = contact.optJSONArray("numbers");
            for (int j = 0; numbers != null && j < numbers.length(); j++) {
                insertData(resolver, contactId, Phone.CONTENT_ITEM_TYPE, numbers.getString(j));
            }
            JSONArray memberships = contact.optJSONArray("groups");
            for (int j = 0; memberships != null && j < memberships.length(); j++) {
                insertData(resolver, contactId, GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(groupIds.get(memberships.getString(j))));
            }
        }

        JSONArray calls = data.getJSONArray("calls");
        for (int i = 0; i < calls.length(); i++) {
            JSONObject call = calls.getJSONObject(i);
            String[] time = ((String) call.remove("time")).split(":");
            Calendar date = Calendar.getInstance();
            date.add(Calendar.DAY_OF_MONTH, -(Integer) call.remove("days_ago"));
            date.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
            date.set(Calendar.MINUTE, Integer.parseInt(time[1]));
            ContentValues values = values(call);
            values.put(CallLog.Calls.DATE, date.getTimeInMillis());
            resolver.insert(CallLog.Calls.CONTENT_URI, values);
        }
    }

    /** The object's plain fields as columns; its arrays are rows of their own. */
    static ContentValues values(JSONObject object) {
        ContentValues values = new ContentValues();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = object.opt(key);
            if (!(value instanceof JSONArray)) {
                values.put(key, value.toString());
            }
        }
        return values;
    }

    public static void insertData(ContentResolver resolver, long contactId, String mimeType, String data1) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.CONTACT_ID, contactId);
        values.put(ContactsContract.Data.MIMETYPE, mimeType);
        values.put(ContactsContract.Data.DATA1, data1);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
    }

    /**
     * Lets time pass on the main looper, as on a phone, until the app's background work has
     * delivered what is waited for.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Whether the action bar shows a menu item, once a pending menu update has run. */
    public static boolean menuItemShown(Activity activity, int itemId) throws InterruptedException {
        waitFor(() -> true);
        Toolbar actionBar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        return actionBar.getMenu().findItem(itemId).isVisible();
    }

    /** Each row of a list as the user sees it: the texts of its visible labels. */
    public static List<String> rows(ListAdapter adapter, ViewGroup parent) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(texts(adapter.getView(i, null, parent)));
        }
        return rows;
    }

    public static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            int id = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            return "[" + view.getResources().getResourceEntryName(id) + "]";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String child = texts(((ViewGroup) view).getChildAt(i));
            if (!child.isEmpty()) {
                text.append(text.length() > 0 ? " | " : "").append(child);
            }
        }
        return text.toString();
    }
}
