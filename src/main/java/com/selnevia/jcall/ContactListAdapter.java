/*
 * Lists contact data rows that match a given value and fills in each contact's phone numbers
 * lazily. The first time a row is bound, bindView creates a ContactInfo for that cursor position,
 * caches it in infoArray and queues it on a single-thread executor. The reader queries the phone
 * table, marks the info ready and posts notifyDataSetChanged through the handler, so the row is
 * bound again with its numbers. infoArray must match the cursor's size, so it is rebuilt,
 * discarding every cached entry, whenever the cursor changes or is requeried.
 */
package com.selnevia.jcall;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.selnevia.jcall.contacts.ContactInfo;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ContactListAdapter extends CursorAdapter {
    /**
     * Indexed by cursor position. An entry is null until that row has been bound once.
     */
    ContactInfo[] infoArray;
    final Context context;
    /**
     * Bound to the looper of the thread that builds the adapter, so reader results are delivered
     * there. Construction must happen on a thread that has a looper.
     */
    final Handler handler = new Handler();
    /**
     * A single worker thread runs reads one at a time, in the order rows were first bound, and
     * ends once it has been idle for ten seconds.
     */
    final Executor executor = new ThreadPoolExecutor(0, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    protected ContactListAdapter(Context context, Cursor c) {
        // autoRequery true makes the adapter requery on content changes, which leads into
        // onContentChanged below.
        super(context, c, true);
        this.context = context;

        // With a null cursor, infoArray stays null until changeCursor supplies a cursor.
        if( c != null ) {
            infoArray = new ContactInfo[c.getCount()];
        }
    }

    void readContactInfoAsync( ContactInfo info ){
        executor.execute(new ContactInfoReader(info));
    }

    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);

        if( cursor != null ){
            // A new cursor may have a different row count, so the cache is replaced rather than
            // kept.
            infoArray = new ContactInfo[cursor.getCount()];
        }
    }

    @Override
    protected void onContentChanged() {
        super.onContentChanged();

        if( getCursor() != null ){
            // The requery may add, drop or shift rows, so the cache starts over as in changeCursor.
            infoArray = new ContactInfo[getCursor().getCount()];
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the cached ContactInfo, or null for a row not yet bound. Its numbers may still
        // be loading, so callers should check ready.
        return infoArray[position];
    }

    public static ContactListAdapter createAdapter(Context context,long contactId){
        ContentResolver resolver = context.getContentResolver();

        // Data rows whose data1 equals the given id as text are selected.
        String[] args = new String[]{ contactId + "" };
        // Sort groups: a phonetic name ordered at or after the character in the literal gets 1, an
        // earlier name gets 2, and no phonetic name gets 3. Names are then ordered
        // case-insensitively within each group, so rows without a phonetic name always come last.
        String order = "CASE WHEN phonetic_name IS NULL THEN 3 "
                + "WHEN phonetic_name < '\u3042' THEN 2 ELSE 1 END, "
                + "LOWER(phonetic_name) ASC";
        Cursor cursor = resolver.query(
                ContactsContract.Data.CONTENT_URI, null,
                "data1=?",
                args, order);

        return new ContactListAdapter(context,cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.row_contact_info, null);

        ViewHolder holder = new ViewHolder();
        holder.nameLabel = view.findViewById(R.id.nameLabel);
        holder.phoneticLabel = view.findViewById(R.id.phoneticLabel);
        holder.numberLabel = view.findViewById(R.id.numberLabel);
        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, final Cursor cursor) {
        final ViewHolder holder = (ViewHolder)view.getTag();

        String name = cursor.getString(cursor.getColumnIndex("display_name"));
        String phoneticName = cursor.getString(cursor.getColumnIndex("phonetic_name"));

        holder.nameLabel.setText(name);

        if( phoneticName == null ){
            holder.phoneticLabel.setVisibility(View.GONE);
        } else {
            holder.phoneticLabel.setVisibility(View.VISIBLE);
            holder.phoneticLabel.setText(phoneticName);
        }

        // The cursor position is the cache index, so this relies on infoArray matching the current
        // cursor.
        ContactInfo info = infoArray[cursor.getPosition()];
        if( info == null ){
            // First bind of this position. The info is stored before the read is queued, so later
            // binds take the not-ready branch and no second read is started for the row.
            String contactId = cursor.getString(cursor.getColumnIndex("contact_id"));
            info = new ContactInfo(contactId);
            info.name = name;
            infoArray[cursor.getPosition()] = info;
            readContactInfoAsync(info);
            holder.numberLabel.setVisibility(View.GONE);
        } else if( info.ready == false ){
            holder.numberLabel.setVisibility(View.GONE);

        } else {
            holder.numberLabel.setVisibility(View.VISIBLE);
            holder.numberLabel.setText(info.getNumberText());
        }
    }

    private class ViewHolder{
        public TextView nameLabel;
        public TextView phoneticLabel;
        public TextView numberLabel;
    }

    class ContactInfoReader implements Runnable {
        ContactInfo info;

        public ContactInfoReader(ContactInfo info){
            this.info = info;
        }
        @Override
        public void run() {
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,
                    "contact_id = " + info.contactId,
                    null,null);

            // The array is sized to the cursor count and filled in cursor order, one data1 value
            // per phone row.
            info.numbers = new String[cursor.getCount()];
            int i = 0;
            while( cursor.moveToNext() ){
                String number = cursor.getString(cursor.getColumnIndex("data1"));
                info.numbers[i++] = number;
            }

            cursor.close();
            // ready is set only after the array is filled, then a rebind is requested.
            info.ready = true;
            // notifyDataSetChanged is posted to the handler's thread rather than called from this
            // worker thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }
}
