/*
 * Backs a sectioned ListView with one list of ListElements. Callers append headers and lists of
 * elements, each change calls notifyDataSetChanged, and every adapter query is answered by the
 * element at that position. Headers are told apart by layout id, both for recycling rows and for
 * refusing clicks.
 */
package com.ralvetec.tiantian.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvetec.tiantian.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a flat list of ListElements in the order they were added. Section headers are list
 * entries too, so a list position is also the index into getList(). Headers are not clickable.
 */
public class CustomerListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * getList hands out this same list, so a caller that changes it directly must call
	 * notifyDataSetChanged itself.
	 */
	private List<ListElement> list = new ArrayList<ListElement>();

	public CustomerListAdapter(Context context) {
		this.context = context;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/** A block with no words passes a null header and list: nothing is added. */
	public void addSectionHeaderItem(String title) {
		if (title == null) {
			return;
		}
		list.add(new SectionListElement(title));
		notifyDataSetChanged();
	}

	public void addList(List<ListElement> elements) {
		if (elements == null) {
			return;
		}
		list.addAll(elements);
		notifyDataSetChanged();
	}

	public List<ListElement> getList() {
		return list;
	}

	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the ListView ask isEnabled for each position. One header followed
		// by three words reports position 0 as disabled and positions 1 to 3 as enabled.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return list.get(position).isClickable();
	}

	@Override
	public int getViewTypeCount() {
		// This must stay 2 to cover the two values getItemViewType returns, 0 and 1.
		return 2;
	}

	// A recycled row is only handed to an element of the same layout.
	@Override
	public int getItemViewType(int position) {
		return list.get(position).getLayoutId() == R.layout.sectionlistelement ? 1 : 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Each element builds or refills its own row, so a new kind of row also needs its own view
		// type here.
		return list.get(position).getViewForListElement(layoutInflater, context, convertView);
	}

	/**
	 * First-letter header row.
	 */
	static class SectionListElement implements ListElement {
		private String title;

		SectionListElement(String title) {
			this.title = title;
		}

		public View getViewForListElement(LayoutInflater inflater, Context context,
				View convertView) {
			if (convertView == null) {
				convertView = inflater.inflate(getLayoutId(), null);
			}
			((TextView) convertView.findViewById(R.id.section_title)).setText(title);
			return convertView;
		}

		public boolean isClickable() {
			return false;
		}

		public int getLayoutId() {
			return R.layout.sectionlistelement;
		}
	}
}
