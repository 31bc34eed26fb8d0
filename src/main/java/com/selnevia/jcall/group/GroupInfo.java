/*
 * Holds one contact group row and turns the well-known system group ids into localized titles,
 * falling back to the stored title for any other group.
 */
package com.selnevia.jcall.group;

import android.content.Context;

import com.selnevia.jcall.R;

import java.util.HashMap;

public class GroupInfo {
    /**
     * Shared by all instances and filled by the constructor, so it stays empty until the first
     * GroupInfo is built; each later construction puts the same seven keys again.
     */
    private static final HashMap<String, Integer> systemTitleMap = new HashMap<>();

    public long _id;
    public String systemId;
    public String title;
    public String accountName;
    public String accountType;
    public String notes;

    public int summaryCount;

    public GroupInfo() {
        systemTitleMap.put("Favorites", R.string.favorites);
        systemTitleMap.put("VIP", R.string.vip);
        systemTitleMap.put("Family", R.string.family);
        systemTitleMap.put("Friends", R.string.friends);
        systemTitleMap.put("Coworkers", R.string.coworkers);
        systemTitleMap.put("Frequent Contacts",R.string.frequent_contacts);
        systemTitleMap.put("Contacts", R.string.contacts);
    }

    public String getDisplayTitle(Context context) {
        Integer ret = systemTitleMap.get(systemId);

        if(ret == null) {
            return title;
        }

        return context.getString(ret);
    }
}
