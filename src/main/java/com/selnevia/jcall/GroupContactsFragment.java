package com.selnevia.jcall;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selnevia.jcall.contacts.ContactInfo;

/**
 * Lists the members of one group; tapping a member opens the call dialog with its numbers.
 */
public class GroupContactsFragment extends Fragment
{
    public static GroupContactsFragment newInstance(long groupId, String title)
    {
        Bundle args = new Bundle();
        args.putLong("group_id", groupId);
        args.putString("title", title);
        GroupContactsFragment fragment = new GroupContactsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_group_contacts, container, false);
        ((TextView)view.findViewById(R.id.title)).setText(getArguments().getString("title"));

        final ContactListAdapter adapter = ContactListAdapter.createAdapter(getActivity(), getArguments().getLong("group_id"));
        ListView listView = view.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                CallAlertDialog.show(getActivity(), (ContactInfo)adapter.getItem(position));
            }
        });
        return view;
    }
}
