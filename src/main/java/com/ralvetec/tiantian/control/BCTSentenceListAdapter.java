/*
 * Adapts two example sentences to a list of exactly two rows. Each row is a bct_sentence_list
 * layout whose text view shows the sentence at that position, and a recycled row is refilled
 * rather than inflated again.
 */
package com.ralvetec.tiantian.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvetec.tiantian.R;

/**
 * Two rows: the first sentence at position 0 and the second at position 1.
 */
public class BCTSentenceListAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private String[] sentences;

	public BCTSentenceListAdapter(Context context, String sentence1, String sentence2) {
		sentences = new String[] { sentence1, sentence2 };
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		// Always 2, because the array is built from exactly two sentences; a null sentence still
		// takes a row.
		return sentences.length;
	}

	public Object getItem(int position) {
		return sentences[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.bct_sentence_list, null);
		}
		((TextView) convertView.findViewById(R.id.bct_sentence_adapter_text)).setText(sentences[position]);
		return convertView;
	}
}
