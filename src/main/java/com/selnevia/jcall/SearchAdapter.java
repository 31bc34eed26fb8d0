/*
 * Searches the device contacts for names containing a query and feeds the matching rows to the
 * cursor-based ContactListAdapter. Each search replaces the adapter's cursor through changeCursor,
 * so the list redraws with the new rows.
 */
package com.selnevia.jcall;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

public class SearchAdapter extends ContactListAdapter
{

    Context context;

    public static SearchAdapter createAdapter(Context context)
    {
        return new SearchAdapter(context, null);
    }

    protected SearchAdapter(Context context, Cursor c) {
        super(context, c);
        this.context = context;
    }

    public void search(String query)
    {
        int length = query.length();
        // An empty query returns early and keeps the previous cursor.
        if (length <= 0)
            return;
        ContentResolver cr = context.getContentResolver();

        // Matches structured-name data rows of contacts with a phone number whose display or
        // phonetic name contains the query, e.g. "ta" becomes "%ta%".
        String selection = ContactsContract.Data.MIMETYPE + "=? AND " +
                ContactsContract.Data.HAS_PHONE_NUMBER + "=1 AND " +
                "( " +
                ContactsContract.Data.DISPLAY_NAME + " LIKE ? OR " +
                ContactsContract.Data.PHONETIC_NAME + " LIKE ? " +
                ")";

        String pattern = "%" + query + "%";
        String[] selectionArgs = new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, pattern, pattern};

        // kana readings first, then other readings, then contacts without a reading
        Cursor c = cr.query(ContactsContract.Data.CONTENT_URI,
                null,
                selection,
                selectionArgs,
                "CASE WHEN phonetic_name IS NULL THEN 3 WHEN phonetic_name < '\u3042' THEN 2 ELSE 1 END, LOWER(phonetic_name) ASC");

        changeCursor(c);
    }
}
