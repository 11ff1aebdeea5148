/*
 * Supplies one two-line row to CustomerListAdapter through the ListElement contract. The setters
 * store the two texts, and getViewForListElement inflates contentlistelement when no row is
 * recycled and then writes both texts into it.
 */
package com.ralvetec.tiantian.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralvetec.tiantian.R;

/**
 * A clickable list row with two texts: text1 (the Chinese) above text2 (the English or the user's
 * sentence).
 */
public class ContentListElement implements ListElement {
	private Context context;
	private String text1;
	private String text2;

	public ContentListElement(Context context) {
		this.context = context;
	}

	public View getViewForListElement(LayoutInflater inflater, Context context,
			View convertView) {
		if (convertView == null) {
			convertView = inflater.inflate(getLayoutId(), null);
		}
		((TextView) convertView.findViewById(R.id.contentItem_text1)).setText(text1);
		((TextView) convertView.findViewById(R.id.contentItem_text2)).setText(text2);
		return convertView;
	}

	public boolean isClickable() {
		// Always true, so CustomerListAdapter.isEnabled lets the list deliver clicks on this row.
		return true;
	}

	public int getLayoutId() {
		// This layout differs from the section header's layout, which puts these rows in view type
		// 0 for recycling.
		return R.layout.contentlistelement;
	}

	public String getText1() {
		return text1;
	}

	public void setText1(String text1) {
		this.text1 = text1;
	}

	public String getText2() {
		return text2;
	}

	public void setText2(String text2) {
		this.text2 = text2;
	}
}
