/*
 * Flattens sections of rows into the single position list a BaseAdapter exposes, with one header
 * position before each non-empty section's rows. getCount builds the offsets table that
 * positionOfSection, getIndexPath and the item methods read, so it must run before them. A header
 * position maps to row -1.
 */
package com.selnevia.jcall.section;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class SectionAdapter extends BaseAdapter {
	/**
	 * offsets[s] is the flat position of section s's header.
	 */
	int[] offsets;

	public abstract int numberOfSections();

	public abstract int numberOfRowsInSection(int section);

	public abstract Object objectForIndexPath(IndexPath indexPath);

	public abstract View sectionView(int section, View convertView);

	public abstract View rowView(IndexPath indexPath, View convertView);

	public int positionOfSection(int section) {
		if (offsets == null)
			return 0;
		if (section >= 0 && section < offsets.length) {
			return offsets[section];
		}
		return 0;
	}

	@Override
	public int getCount() {
		int count = numberOfSections();
		offsets = new int[count];
		int offset = 0;
		for (int i = 0; i < count; i ++) {
			offsets[i] = offset;
			// Empty sections take no positions and share the next offset; rows 2, 0, 3 give
			// offsets 0, 3, 3 and a count of 7.
			if (numberOfRowsInSection(i) > 0)
				offset += 1 + numberOfRowsInSection(i);
		}
		return offset;
	}

	IndexPath getIndexPath(int position) {
		int count = numberOfSections();
		// Picks the first section whose successor starts after position; with offsets 0, 3, 3,
		// position 3 passes the empty section 1 and lands on section 2, row 3 - 3 - 1 = -1, its
		// header.
		for (int i = 0; i < count - 1; i ++) {
			if (position < offsets[i + 1]) {
				return new IndexPath(i, position - offsets[i] - 1);
			}
		}
		return new IndexPath(count - 1, position - offsets[count - 1] - 1);
	}

	@Override
	public Object getItem(int i) {
		if (getIndexPath(i).row < 0)
			return null;
		return objectForIndexPath(getIndexPath(i));
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header positions are not selectable.
		return getIndexPath(position).row >= 0;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		IndexPath indexPath = getIndexPath(i);
		if (indexPath.row < 0)
			return sectionView(indexPath.section, convertView);
		return rowView(indexPath, convertView);
	}
}
