/*
 * Lists contacts matched by the shared ContactsManager's search. search stores the result list and
 * notifies the list view, which then calls getCount and getView. Rows reuse a ViewHolder kept in
 * each view's tag instead of looking up the labels again.
 */
package com.selnevia.jcall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnevia.jcall.contacts.ContactInfo;
import com.selnevia.jcall.contacts.ContactsManager;

import java.util.List;

public class SearchAdapter2 extends BaseAdapter
{
    Context context;
    /**
     * Each search replaces this list, and it is null until the first search.
     */
    List<ContactInfo> results;

    public SearchAdapter2(Context context)
    {
        this.context = context;
    }

    public void search(String query)
    {
        ContactsManager cm = ContactsManager.defaultManager(context);
        results = cm.search(query);
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // Before the first search results is null, so the count is 0.
        return results == null? 0: results.size();
    }

    @Override
    public Object getItem(int i)
    {
        return results.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // Every row reports id 0, so item ids do not identify contacts.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        ContactInfo contact = results.get(i);

        ViewHolder holder;
        // A new row inflates the layout and stores its labels in a holder, while a recycled row
        // takes the holder from its tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.row_contact_info, null);
            holder = new ViewHolder();

            holder.nameLabel = view.findViewById(R.id.nameLabel);
            holder.phoneticLabel = view.findViewById(R.id.phoneticLabel);
            holder.numberLabel = view.findViewById(R.id.numberLabel);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.nameLabel.setText(contact.name);
        holder.phoneticLabel.setText(contact.phoneticName);

        // Contacts without numbers hide the number line; visibility is set both ways because rows
        // are recycled.
        if (contact.numbers == null) {
            holder.numberLabel.setVisibility(View.GONE);
        } else {
            holder.numberLabel.setVisibility(View.VISIBLE);
            holder.numberLabel.setText(contact.getNumberText());
        }

        return view;
    }


    private class ViewHolder {
        public TextView nameLabel;
        public TextView phoneticLabel;
        public TextView numberLabel;
    }
}
