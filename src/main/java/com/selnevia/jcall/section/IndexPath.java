package com.selnevia.jcall.section;

/**
 * A position in a sectioned list: the section, and the row inside it (-1 for the section header).
 */
public class IndexPath {
	public final int section;
	public final int row;

	public IndexPath(int section, int row) {
		this.section = section;
		this.row = row;
	}
}
