/*
 * Collects the contact groups of one account under a title, in the order GroupManager adds them.
 */
package com.selnevia.jcall.group;

import java.util.ArrayList;

public class GroupSection {
    public String title;

    public final ArrayList<GroupInfo> groups = new ArrayList<GroupInfo>();

    public GroupSection(String title) {
        this.title = title;
    }

    public void addGroup(GroupInfo info) {
        groups.add(info);
    }
}
