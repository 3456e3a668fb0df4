/*
 * Flattens sections into list rows: getCount adds one header row per section to that section's
 * item count. getItem, getItemId, getView and getItemViewType each map a flat position back
 * through getSectionAndPosition to the subclass's per-section methods, and an in-section position
 * of -1 marks the header.
 */
package com.cn7782.safe.android.view.pinnedlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter made of sections: each section is one header row (getSectionHeaderView) followed by
 * its items (getItemView). The list sees them as one flat run of rows.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

	private static final int HEADER_VIEW_TYPE = 0;
	private static final int ITEM_VIEW_TYPE = 1;

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	/**
	 * Sections holding 2 and 3 items give (2+1)+(3+1) = 7 rows, and no sections give 0.
	 */
	@Override
	public int getCount() {
		int count = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			count += getCountForSection(i) + 1;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		int[] sp = getSectionAndPosition(position);
		return sp[1] < 0 ? null : getItem(sp[0], sp[1]);
	}

	@Override
	public long getItemId(int position) {
		int[] sp = getSectionAndPosition(position);
		return sp[1] < 0 ? 0 : getItemId(sp[0], sp[1]);
	}

	/**
	 * Headers and items report different view types, so the list's recycler passes each kind only
	 * a convertView of that same kind.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] sp = getSectionAndPosition(position);
		if (sp[1] < 0) {
			return getSectionHeaderView(sp[0], convertView, parent);
		}
		return getItemView(sp[0], sp[1], convertView, parent);
	}

	@Override
	public int getItemViewType(int position) {
		return getSectionAndPosition(position)[1] < 0 ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * 将列表位置换算成{段, 段内位置}；段内位置为-1表示该段的头部
	 */
	private int[] getSectionAndPosition(int position) {
		// Sums row spans section by section, so each call makes one pass over the sections. With
		// counts 2 and 3, position 4 passes section 0 (end 3) and falls in section 1 (end 7),
		// giving {1, 4-3-1 = 0}. Position 3 gives {1, -1}, which is that section's header.
		int start = 0;
		for (int section = 0; section < getSectionCount(); section++) {
			int end = start + getCountForSection(section) + 1;
			if (position < end) {
				return new int[] { section, position - start - 1 };
			}
			start = end;
		}
		throw new IndexOutOfBoundsException("position " + position + " >= " + start);
	}
}
