/*
 * Contract for a list row: it builds or reuses its view from convertView, reports whether it is
 * clickable and gives its layout id.
 */
package com.ralvetec.tiantian.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public interface ListElement {

	public View getViewForListElement(LayoutInflater inflater, Context context,
			View convertView);

	public boolean isClickable();

	public int getLayoutId();

}
