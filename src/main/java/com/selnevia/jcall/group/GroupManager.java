/*
 * Loads the visible, non-deleted contact groups from the contacts provider on a background task
 * and exposes them as a flat list and as sections keyed by account name. defaultManager hands out
 * one shared instance. startLoadGroup fills loadingList and loadingSectionMap off the main thread,
 * then onPostExecute swaps them into groupList and groupSectionList and notifies the listener.
 * While the loading flag is set, further calls to startLoadGroup return at once. Without the
 * contacts permission the listener is called immediately and earlier results stay in place.
 */
package com.selnevia.jcall.group;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class GroupManager {

    static GroupManager instance;

    Context context;

    ArrayList<GroupInfo> groupList = new ArrayList<>();
    HashMap<String, GroupSection> groupSectionMap = new HashMap<>();

    public interface OnFinishLoadGroupsListener {
        void onFinishLoadGroups(GroupManager manager);
    }

    OnFinishLoadGroupsListener listener;
    boolean loading;

    private GroupManager(Context context) {
        this.context = context;
    }

    /**
     * Returns the shared instance, replacing its stored context with the latest one passed in so
     * the next load uses it.
     */
    public static GroupManager defaultManager(Context context)  {
        if(instance == null) {
            instance = new GroupManager(context);
        } else {
            instance.context = context;
        }
        
        return instance;
    }

    public void startLoadGroup(OnFinishLoadGroupsListener listener) {
        // A second call during a load is dropped together with its listener, so only the first
        // caller's listener is notified.
        if(loading) {
            return;
        }

        this.listener = listener;

        loading = true;

        try {
            // A denied permission and a check that throws both end the load synchronously: the
            // listener is called and no data changes.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                onFinishLoadGroups();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();

            onFinishLoadGroups();

            return;
        }

        (new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Results are built in separate fields so readers of groupList keep seeing the old
                // data until onPostExecute swaps the new data in on the main thread.
                loadingList = new ArrayList<>();
                loadingSectionMap = new HashMap<>();

                ContentResolver resolver = context.getContentResolver();

                Cursor cursor = resolver.query(ContactsContract.Groups.CONTENT_SUMMARY_URI,
                        null,
                        ContactsContract.Groups.GROUP_VISIBLE + "=1 AND " + ContactsContract.Groups.DELETED + "=0",
                        null,
                        null);

                // With no cursor the new containers stay empty, so onPostExecute publishes empty
                // results.
                if (cursor == null) {
                    return null;
                }

                while(cursor.moveToNext()) {
                    GroupInfo info = new GroupInfo();

                    info._id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Groups._ID));
                    info.systemId = cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.SYSTEM_ID));
                    info.title = cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.TITLE));
                    info.accountName = cursor
                            .getString(cursor.getColumnIndex(ContactsContract.Groups.ACCOUNT_NAME));
                    info.accountType = cursor
                            .getString(cursor.getColumnIndex(ContactsContract.Groups.ACCOUNT_TYPE));
                    info.notes = cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.NOTES));
                    info.summaryCount = cursor.getInt(cursor.getColumnIndex("summ_count"));

                    loadingList.add(info);

                    // Groups are sectioned by the account they belong to
                    GroupSection section = loadingSectionMap.get(info.accountName);

                    if(section == null) {
                        section = new GroupSection(info.accountName);

                        loadingSectionMap.put(info.accountName, section);
                    }

                    section.addGroup(info);
                }

                cursor.close();

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                groupList = loadingList;
                // values() is a view of the map built in the background; groupSectionList is null
                // until the first load finishes, and getAllSections then returns null.
                groupSectionList = loadingSectionMap.values();

                onFinishLoadGroups();
            }
        }).execute();
    }

    /**
     * Clears the loading flag before calling the listener, so the listener may start another load.
     */
    private void onFinishLoadGroups() {
        loading = false;

        callOnFinishLoadGroups();
    }

    private void callOnFinishLoadGroups() {
        if(listener != null) {
            listener.onFinishLoadGroups(this);
        }
    }

    public GroupInfo[] getAllGroups() {
        if(groupList == null) {
            return null;
        }

        return groupList.toArray(new GroupInfo[0]);
    }

    Collection<GroupSection> groupSectionList;

    ArrayList<GroupInfo> loadingList;
    HashMap<String, GroupSection> loadingSectionMap;

    public GroupSection[] getAllSections() {
        if(groupSectionList == null) {
            return null;
        }

        return groupSectionList.toArray(new GroupSection[0]);
    }
}
