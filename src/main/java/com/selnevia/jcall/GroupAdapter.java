package com.selnevia.jcall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selnevia.jcall.group.GroupManager;
import com.selnevia.jcall.group.GroupSection;
import com.selnevia.jcall.section.IndexPath;
import com.selnevia.jcall.section.SectionAdapter;

/**
 * Groups under a header per account, read from GroupManager; no rows until the groups are loaded.
 */
public class GroupAdapter extends SectionAdapter {
    final Context context;
    GroupSection[] sections;

    public GroupAdapter(Context context){
        this.context = context;
        reload();
    }

    public void reload(){
        sections = GroupManager.defaultManager(context).getAllSections();
        notifyDataSetChanged();
    }

    @Override
    public int numberOfSections() {
        if( sections == null ){ return 0; }
        return sections.length;
    }

    @Override
    public int numberOfRowsInSection(int section) {
        return sections[section].groups.size();
    }

    @Override
    public Object objectForIndexPath(IndexPath indexPath) {
        return sections[indexPath.section].groups.get(indexPath.row);
    }

    @Override
    public View sectionView(int section, View view) {
        return label(R.layout.row_section, R.id.title, sections[section].title);
    }

    @Override
    public View rowView(IndexPath indexPath, View view) {
        return label(android.R.layout.simple_list_item_1, android.R.id.text1,
                sections[indexPath.section].groups.get(indexPath.row).getDisplayTitle(context));
    }

    View label(int layout, int id, String text){
        View view = LayoutInflater.from(context).inflate(layout, null);
        ((TextView)view.findViewById(id)).setText(text);
        return view;
    }
}
