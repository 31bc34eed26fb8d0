/*
 * Shows starred contacts that have a phone number, read from the contacts table only when
 * READ_CONTACTS is granted. bindView fills the name and phonetic name from the cursor. It takes
 * the number line from ContactsManager and hides it when the manager returns nothing. getItem
 * instead builds a new ContactInfo holding every phone number, by querying the phone table for
 * that row. reload reruns the permission check and the query, then swaps in the new cursor.
 */
package com.selnevia.jcall;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.selnevia.jcall.contacts.ContactInfo;
import com.selnevia.jcall.contacts.ContactsManager;

public class FavoriteAdapter extends CursorAdapter {

    public static FavoriteAdapter createAdapter(Context context){
        return new FavoriteAdapter(context,
                FavoriteAdapter.getCursor(context));
    }

    static Cursor getCursor(Context context){
        // Without the permission, the adapter gets a null cursor and shows no rows instead of
        // querying.
        int permission = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);

        if (permission != PackageManager
                .PERMISSION_GRANTED) {
            return null;
        }

        ContentResolver resolver = context.getContentResolver();
        String where = "starred=1 AND has_phone_number=1";
        return resolver.query(ContactsContract.Contacts.CONTENT_URI,null,where,null,null);
    }

    Context context;
    ContactsManager contactsManager;
    public FavoriteAdapter(Context context, Cursor c) {
        // autoRequery is false, so content changes do not requery the cursor; reload does that.
        super(context, c, false);

        this.context = context;
        contactsManager = ContactsManager.defaultManager(context);
    }

    public void reload(){
        Cursor cursor = getCursor(context);
        // changeCursor closes the previous cursor as it swaps in the new one.
        changeCursor(cursor);
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        Cursor cursor = getCursor();
        // An out-of-range position returns null instead of reading a row.
        if( cursor.moveToPosition(position) == false ){ return null; }

        ContactInfo info = new ContactInfo(cursor.getString(cursor.getColumnIndex("_id")));
        info.name = cursor.getString(cursor.getColumnIndex("display_name"));

        ContentResolver resolver = context.getContentResolver();
        // A phone query runs on every call, on the caller's thread. The array gets one data1 value
        // per phone row, in cursor order.
        Cursor numberCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,
                "contact_id=" + info.contactId,null,null);

        info.numbers = new String[numberCursor.getCount()];
        int i = 0;
        while( numberCursor.moveToNext() ){
            String number = numberCursor.getString(numberCursor.getColumnIndex("data1"));
            info.numbers[i++] = number;
        }

        numberCursor.close();

        return info;
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.row_contact_info, null);

        ViewHolder holder = new ViewHolder();
        holder.nameLabel = view.findViewById(R.id.nameLabel);
        holder.phoneticLabel = view.findViewById(R.id.phoneticLabel);
        holder.numberLabel = view.findViewById(R.id.numberLabel);
        // Starts hidden; bindView shows it once the manager returns info for the contact.
        holder.numberLabel.setVisibility(View.GONE);

        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, final Cursor cursor) {
        final ViewHolder holder = (ViewHolder)view.getTag();

        String contactId = cursor.getString(cursor.getColumnIndex("_id"));
        String name = cursor.getString(cursor.getColumnIndex("display_name"));
        String phoneticName = cursor.getString(cursor.getColumnIndex("phonetic_name"));

        holder.nameLabel.setText(name);

        if( phoneticName == null ){
            // INVISIBLE keeps the label's space in the row, unlike GONE.
            holder.phoneticLabel.setVisibility(View.INVISIBLE);
        } else {
            holder.phoneticLabel.setVisibility(View.VISIBLE);
            holder.phoneticLabel.setText(phoneticName);
        }

        // A null result hides the number line.
        ContactInfo info = contactsManager.getContactInfoForContactId(contactId);
        if( info == null ){
            holder.numberLabel.setVisibility(View.GONE);
        } else {
            holder.numberLabel.setText(info.getNumberText());
            holder.numberLabel.setVisibility(View.VISIBLE);
        }

    }

    private class ViewHolder{
        public TextView nameLabel;
        public TextView phoneticLabel;
        public TextView numberLabel;
    }
}
