/*
 * Keeps one cache per process of device contacts that have phone numbers, indexed by contact id
 * and by callable number and grouped into sorted index sections. A reload starts with
 * startLoadContacts, which waits for GroupManager to finish and then runs loadContacts on an
 * AsyncTask. That task fills the loading collections while the live maps and sections stay usable,
 * writes them to contacts.json, and swaps them in on the main thread unless canceled.
 * loadFromLocal restores the live collections from that file. The loading, canceled, length and
 * position fields are shared between callers and the background task.
 */
package com.selnevia.jcall.contacts;

import android.Manifest;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.selnevia.jcall.group.GroupManager;
import com.selnevia.jcall.util.CallUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class ContactsManager {
    private static final String TAG = "J-CALL";

    /**
     * One shared instance per process, created lazily by defaultManager.
     */
    static ContactsManager instance;

    Context context;

    /**
     * Japanese collator that orders contacts inside each section by compareName.
     */
    Collator collator;

    /**
     * Keys are numbers in CallUtils.callableNumber form. When two contacts share a number, the one
     * read later wins.
     */
    HashMap<String, ContactInfo> phoneNumberMap = new HashMap<String, ContactInfo>();
    /**
     * Each live collection has a loading twin that the background task writes and onPostExecute
     * swaps in, so readers never see a half-built index.
     */
    HashMap<String, ContactInfo> loadingPhoneNumberMap = new HashMap<String, ContactInfo>();

    HashMap<String, ContactInfo> contactsMap = new HashMap<String, ContactInfo>();
    HashMap<String, ContactInfo> loadingContactsMap = new HashMap<String, ContactInfo>();

    public List<ContactsSection> sections;
    List<ContactsSection> loadingSections;
    ArrayList<ContactInfo> loadingData;

    boolean ready;
    boolean loading;
    boolean canceled;

    /**
     * length is the number of provider rows and position the rows processed so far. Both can be
     * read through getLength and getPosition for progress.
     */
    int length;
    int position;

    OnFinishLoadContactsListener listener;

    private ContactsManager(Context context) {
        this.context = context;
        this.collator = Collator.getInstance(Locale.JAPANESE);
    }

    /**
     * Each call replaces the stored context with the one passed, so later file and provider access
     * uses the latest caller's context.
     */
    public static ContactsManager defaultManager(Context context) {
        if (ContactsManager.instance == null) {
            ContactsManager.instance = new ContactsManager(context);
        } else {
            ContactsManager.instance.context = context;
        }
        return ContactsManager.instance;
    }

    public void saveToLocal() {
        Log.v(TAG, "Save Contacts");
        if (this.context == null) {
            Log.v(TAG, "Context is NULL");
            return;
        }

        // Saves the freshly loaded sections rather than the live ones, because this runs on the
        // background thread before the swap. Nothing is written if no load has built them yet.
        if (this.loadingSections == null) {
            return;
        }

        JSONArray jsonArray = ContactsSection.toJSONArray(this.loadingSections);
        String jsonString = jsonArray.toString();
        try {
            // MODE_PRIVATE replaces any earlier cache file.
            FileOutputStream outputStream = context.openFileOutput("contacts.json", Context.MODE_PRIVATE);
            PrintWriter pw = new PrintWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            pw.print(jsonString);
            pw.flush();
            pw.close();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
    }

    public void loadFromLocal() {
        // Once live data is ready, the cache is not read again, so older file contents never
        // overwrite a finished provider load.
        if (ready) {
            return;
        }

        try {
            File file = context.getFileStreamPath("contacts.json");
            if (!file.exists()) {
                return;
            }

            FileInputStream inputStream = context.openFileInput("contacts.json");
            InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
            BufferedReader bf = new BufferedReader(isr);
            String line;
            String jsonString = "";
            // Lines are concatenated without separators, which JSON parsing tolerates because
            // newlines are only whitespace there.
            while ((line = bf.readLine()) != null) {
                jsonString = jsonString + line;
            }
            bf.close();

            JSONArray jsonArray = new JSONArray(jsonString);
            sections = ContactsSection.toSections(jsonArray);

            this.phoneNumberMap = new HashMap<String, ContactInfo>();
            this.contactsMap = new HashMap<String, ContactInfo>();
            for (ContactsSection section : sections) {
                for (ContactInfo contactInfo : section.contacts) {
                    this.contactsMap.put(contactInfo.contactId, contactInfo);
                    for (String phoneNumber: contactInfo.compareNumbers) {
                        this.phoneNumberMap.put(phoneNumber, contactInfo);
                    }

                }
            }

            // An empty cache leaves ready false. Any exception above is logged and leaves ready
            // false as well.
            this.ready = this.contactsMap.size() > 0;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnFinishLoadContactsListener {
        void onFinishLoadGroups(GroupManager groupManager);
        void onFinishLoadContacts(ContactsManager contactsManager);
    }

    /**
     * Returns false without changing anything if a load is already running. The listener hears
     * about groups first, then about contacts only if the load completes uncanceled.
     */
    public boolean startLoadContacts(OnFinishLoadContactsListener listener) {
        if (loading) {
            return false;
        }

        // ready reflects whether earlier data is still available, so callers can keep showing it
        // during the reload.
        this.ready = this.contactsMap.size() > 0;

        loading = true;
        canceled = false;

        this.listener = listener;

        GroupManager groupManager = GroupManager.defaultManager(this.context);
        groupManager.startLoadGroup(new GroupManager.OnFinishLoadGroupsListener() {
            @Override
            public void onFinishLoadGroups(GroupManager manager) {
                if (listener != null) {
                    listener.onFinishLoadGroups(manager);
                }
                // Contacts load only after groups have finished loading.
                ContactsManager.this.loadContactsAsync();
            }
        });

        return true;
    }

    /**
     * Only sets a flag. loadContacts checks it after the query, after each row and after
     * sectioning, and onPostExecute then skips the swap and the callback.
     */
    public void cancelLoadContacts() {
        canceled = true;
    }

    private void loadContactsAsync() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Log.v(TAG, "Start load contacts.");
                // A false result means permission was missing or the load was canceled. Both cases
                // are recorded as canceled, so the cache write and the swap are skipped.
                if (!ContactsManager.this.loadContacts()) {
                    Log.v(TAG, "Load contacts has been canceled.");
                    ContactsManager.this.canceled = true;
                    return null;
                }
                ContactsManager.this.saveToLocal();
                return null;
            }

            @Override
            protected void onPostExecute(Void value) {
                super.onPostExecute(value);

                // loading is cleared even on cancel, so a new startLoadContacts can run.
                ContactsManager.this.loading = false;
                if (ContactsManager.this.canceled) {
                    return;
                }

                ContactsManager.this.ready = true;
                // Maps and sections are swapped only here, on the main thread, after the cache
                // write has finished.
                ContactsManager.this.phoneNumberMap = ContactsManager.this.loadingPhoneNumberMap;
                ContactsManager.this.contactsMap = ContactsManager.this.loadingContactsMap;

                ContactsManager.this.sections = ContactsManager.this.loadingSections;
                if (ContactsManager.this.listener != null) {
                    ContactsManager.this.listener.onFinishLoadContacts(ContactsManager.this);
                }

            }
        };
        task.execute();
    }

    /**
     * Returns false when permission is missing or the load was canceled; the caller then skips
     * saving to the cache and the swap. Only contacts with at least one phone number are queried.
     */
    private boolean loadContacts() {
        int hasContactPermission;
        try {
            hasContactPermission = ActivityCompat.checkSelfPermission(this.context, Manifest.permission.READ_CONTACTS);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (hasContactPermission != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        ContentResolver resolver = this.context.getContentResolver();
        // Filtering on HAS_PHONE_NUMBER skips contacts with no numbers, and every row that passes
        // goes through readPhoneNumber.
        String selection = ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1";
        Cursor contactCursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, selection, null, null);
        if (canceled) {
            contactCursor.close();
            return false;
        }

        // Each run gets fresh loading collections, so a canceled earlier run leaves nothing
        // behind.
        this.loadingData = new ArrayList<>();
        this.loadingPhoneNumberMap = new HashMap<String, ContactInfo>();
        this.loadingContactsMap = new HashMap<String, ContactInfo>();

        this.length = contactCursor.getCount();
        this.position = 0;

        // One client serves every per-contact phone query and is released on each exit from the
        // loop.
        ContentProviderClient client = resolver.acquireContentProviderClient(ContactsContract.AUTHORITY);

        while (contactCursor.moveToNext()) {
            String contactId = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts._ID));
            String name = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String phoneticName = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.PHONETIC_NAME));
            int starred = contactCursor.getInt(contactCursor.getColumnIndex(ContactsContract.Contacts.STARRED));

            ContactInfo contactInfo = new ContactInfo(contactId, name, phoneticName, starred);
            readPhoneNumber(contactInfo, client);

            this.loadingData.add(contactInfo);
            this.loadingContactsMap.put(contactInfo.contactId, contactInfo);
            this.position++;

            if (canceled) {
                contactCursor.close();
                client.release();
                return false;
            }
        }
        contactCursor.close();
        client.release();

        // With favoritesOnly false, every contact is placed, each by the first character of its
        // compareName.
        this.loadingSections = ContactsSection.makeSectionListWithContacts(this.loadingData, false);
        if (canceled) {
            return false;
        }

        // Sorting happens within each section after grouping; the order of the sections themselves
        // stays fixed as newSections built it.
        for (ContactsSection section : this.loadingSections) {
            Collections.sort(section.contacts, new Comparator<ContactInfo>() {
                @Override
                public int compare(ContactInfo contactInfo, ContactInfo other) {
                    return collator.compare(contactInfo.compareName, other.compareName);
                }
            });
        }

        return true;
    }

    /**
     * Fills both number arrays for one contact and registers each callable number in
     * loadingPhoneNumberMap. For example, a contact with two phone rows gets arrays of length 2,
     * with numbers[i] raw and compareNumbers[i] from CallUtils.callableNumber. contactInfo.ready
     * is set only if the query completes without a RemoteException.
     */
    private void readPhoneNumber(ContactInfo contactInfo, ContentProviderClient client) {
        try {
            String selection = Phone.CONTACT_ID + " = " + contactInfo.contactId;
            Cursor phoneCursor = client.query(Phone.CONTENT_URI, null, selection, null, null);

            contactInfo.numbers = new String[phoneCursor.getCount()];
            contactInfo.compareNumbers = new String[phoneCursor.getCount()];

            int i = 0;
            while (phoneCursor.moveToNext()) {
                String number = phoneCursor.getString(phoneCursor.getColumnIndex(Phone.NUMBER));
                contactInfo.numbers[i] = number;
                contactInfo.compareNumbers[i] = CallUtils.callableNumber(number);
                this.loadingPhoneNumberMap.put(contactInfo.compareNumbers[i], contactInfo);
                i++;
            }

            phoneCursor.close();
            contactInfo.ready = true;

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isReady() {
        return ready;
    }

    public int getLength() {
        return length;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Scans the live sections in order, so results come out grouped by section and sorted within
     * each. With no sections or no matches the list is empty.
     */
    public List<ContactInfo> search(String text) {
        if (this.sections == null) {
            return new ArrayList<>();
        }

        ArrayList<ContactInfo> matchedList = new ArrayList<>();
        for (ContactsSection section: sections) {
            for (ContactInfo contactInfo : section.contacts) {
                if (contactInfo.isMatch(text)) {
                    matchedList.add(contactInfo);
                }
            }
        }

        return matchedList;
    }

    /**
     * Looks up by exact key, so the number must already be in the callable form used when
     * indexing. Unknown numbers give "".
     */
    public String getNameForPhoneNumber(String number) {
        ContactInfo contactInfo = this.phoneNumberMap.get(number);
        if (contactInfo == null) {
            return "";
        }

        return contactInfo.name;
    }

    public int getContactsCount() {
        if (this.sections == null) {
            return 0;
        }
        // Counts the contacts across all live sections.
        return ContactsSection.getContactsCount(this.sections);
    }

    public ContactInfo getContactInfoForContactId(String contactId) {
        if (this.contactsMap == null) return null;

        return this.contactsMap.get(contactId);
    }
}
