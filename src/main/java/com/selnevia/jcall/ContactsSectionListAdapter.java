/*
 * Adapts a list of titled contact sections to SectionAdapter, which asks for section counts, row
 * counts and a header or row view for each position. Headers and contact rows use different
 * layouts. A recycled view is reused only when its tag holds the matching holder type.
 * changeContacts swaps in the whole list and notifies the view, and a null list counts as zero
 * sections.
 */
package com.selnevia.jcall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selnevia.jcall.contacts.ContactInfo;
import com.selnevia.jcall.contacts.ContactsSection;
import com.selnevia.jcall.section.IndexPath;
import com.selnevia.jcall.section.SectionAdapter;

import java.util.List;

public class ContactsSectionListAdapter extends SectionAdapter {
    Context context;
    /**
     * Each section's contacts list is indexed by IndexPath.row.
     */
    List<ContactsSection> sections;

    public ContactsSectionListAdapter(Context context, List<ContactsSection> sections){
        this.context = context;
        this.sections = sections;
    }

    public void changeContacts(List<ContactsSection> sections){
        this.sections = sections;
        notifyDataSetChanged();
    }

    @Override
    public int numberOfSections() {
        if( sections == null ){ return 0; }
        return sections.size();
    }

    @Override
    public int numberOfRowsInSection(int section) {
        if( sections == null ){ return 0; }
        ContactsSection sec = sections.get(section);
        return sec.contacts.size();
    }

    @Override
    public Object objectForIndexPath(IndexPath indexPath) {
        ContactsSection sec = sections.get(indexPath.section);
        // Looks up by section, then by row. An index outside either list throws.
        return sec.contacts.get(indexPath.row);
    }

    private class SectionViewHolder {
        public TextView titleLabel;
    }
    @Override
    public View sectionView(int section, View view) {
        ContactsSection sec = sections.get(section);

        SectionViewHolder holder = null;
        // Checking the tag type means a view last used as a contact row is inflated anew instead
        // of being miscast.
        if( view != null && view.getTag() instanceof SectionViewHolder ){
            holder = (SectionViewHolder)view.getTag();
        } else {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.row_section,null);
            holder = new SectionViewHolder();
            holder.titleLabel = view.findViewById(R.id.title);
            view.setTag(holder);
        }

        holder.titleLabel.setText(sec.title);
        return view;
    }

    private class RowViewHolder {
        public TextView nameLabel;
        public TextView phoneticLabel;
        public TextView numberLabel;
    }
    @Override
    public View rowView(IndexPath indexPath, View view) {
        ContactInfo info =(ContactInfo) objectForIndexPath(indexPath);

        RowViewHolder holder = null;
        // Same tag check as the header, so a recycled header view is not reused as a contact row.
        if( view != null && view.getTag() instanceof RowViewHolder ){
            holder = (RowViewHolder)view.getTag();
        } else {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.row_contact_info, null);

            holder = new RowViewHolder();
            holder.nameLabel = view.findViewById(R.id.nameLabel);
            holder.phoneticLabel = view.findViewById(R.id.phoneticLabel);
            holder.numberLabel = view.findViewById(R.id.numberLabel);
            view.setTag(holder);
        }

        holder.nameLabel.setText(info.name);
        // The phonetic label is never hidden here; a null phonetic name just leaves it empty.
        holder.phoneticLabel.setText(info.phoneticName);

        // The number line shows only for a contact with at least one number. A recycled row hides
        // it again for a contact with none.
        if( info.numbers != null && info.numbers.length > 0 ) {
            holder.numberLabel.setVisibility(View.VISIBLE);
            holder.numberLabel.setText(info.getNumberText());
        } else {
            holder.numberLabel.setVisibility(View.GONE);
        }

        return view;
    }
}
