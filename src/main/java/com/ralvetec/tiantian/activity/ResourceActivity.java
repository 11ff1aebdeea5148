/*
 * Shows a fixed menu of four learning sections and opens the matching activity when a row is
 * tapped. The adapter builds each row on demand with its label. The back key asks for confirmation
 * and calls CSFactory.release() on OK, instead of closing the screen directly.
 */
package com.ralvetec.tiantian.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvetec.tiantian.R;
import com.ralvetec.tiantian.control.CSFactory;

public class ResourceActivity extends BaseActivity {

	private ListView mylistview;
	public ResourceAdapter resourceAdapter;

	protected void onCreate(android.os.Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.resoure);
		mylistview = findViewById(R.id.resoure_listView);
		resourceAdapter = new ResourceAdapter(this);
		mylistview.setAdapter(resourceAdapter);
	}

	/**
	 * The back key is always consumed and only shows the dialog. Any other key returns false
	 * without being passed to super.onKeyDown.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.exit_hits));
			builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int position) {
					CSFactory.release();
				}
			});
			// Cancel has an empty handler, so the dialog simply closes.
			builder.setNegativeButton(getString(R.string.cancelText), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int position) {

				}
			});
			builder.create().show();
			handled = true;
		}
		return handled;
	}

	public class ResourceAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public ResourceAdapter(Context c) {
			inflater = LayoutInflater.from(c);
		}

		/**
		 * The count is fixed at four to match the cases in getView. Adding a row needs a new case
		 * in both the click switch and the label chain.
		 */
		public int getCount() {
			return 4;
		}

		/**
		 * Rows carry no data items, so getItem returns null and getItemId returns 0.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so the label and
			// listener are always set on a fresh view.
			final View mView = inflater.inflate(R.layout.resource_list_item,
					null);
			RelativeLayout row = mView.findViewById(R.id.footer_relative);
			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Because position is final, each row's listener opens the activity for its
					// own index: 0 opens TangActivity, 1 SentenceActivity, 2 HSKActivity and 3
					// BCTActivity. The label is rewritten with the same text before the activity
					// starts.
					switch (position) {
					case 0:
						((TextView) mView.findViewById(R.id.tangname))
								.setText("朗读唐宋诗词");
						Intent intent1 = new Intent();
						intent1.setClass(ResourceActivity.this, TangActivity.class);
						startActivity(intent1);
						break;
					case 1:

						((TextView) mView.findViewById(R.id.tangname))
								.setText("造句并手写");
						Intent intent3 = new Intent();
						intent3.setClass(ResourceActivity.this, SentenceActivity.class);
						startActivity(intent3);
						break;
					case 2:

						((TextView) mView.findViewById(R.id.tangname))
								.setText("HSK (汉语水平考试)词汇");
						Intent intent4 = new Intent();
						intent4.setClass(ResourceActivity.this, HSKActivity.class);
						startActivity(intent4);
						break;
					case 3:

						((TextView) mView.findViewById(R.id.tangname))
								.setText("BCT (商业汉语考试)词汇");
						Intent intent5 = new Intent();
						intent5.setClass(ResourceActivity.this, BCTActivity.class);
						startActivity(intent5);
						break;

					default:
						break;
					}

				}
			});
			// The label set here when the row is built matches the text that the click handler
			// writes.
			if (position == 0) {
				((TextView) mView.findViewById(R.id.tangname))
						.setText("朗读唐宋诗词");
			} else if (position == 1) {
				((TextView) mView.findViewById(R.id.tangname))
						.setText("造句并手写");
			} else if (position == 2) {
				((TextView) mView.findViewById(R.id.tangname))
						.setText("HSK (汉语水平考试)词汇");
			} else if (position == 3) {
				((TextView) mView.findViewById(R.id.tangname))
						.setText("BCT (商业汉语考试)词汇");
			}
			return mView;

		}
	}

}
