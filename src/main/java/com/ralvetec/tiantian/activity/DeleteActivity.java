/*
 * Shows bookmarks passed in by the caller and lets the user tick rows and delete them. onCreate
 * reads a flag and a parcelable list of BookmarksBean from the intent. initData turns each bean
 * into a row map whose second text is either the English word or the user sentence, depending on
 * the flag. Ticked rows are kept in selects as "text1$text2" keys, and the delete button matches
 * each key back to a bean, deletes it through AppData, drops it from the list and rebuilds the
 * rows. The back button returns the remaining list under "Bookmarks_list".
 */
package com.ralvetec.tiantian.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvetec.tiantian.R;
import com.ralvetec.tiantian.data.AppData;
import com.ralvetec.tiantian.data.BookmarksBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DeleteActivity extends BaseActivity {

	private ListView m_list;
	/**
	 * Scratch field that initData reuses for each row it builds.
	 */
	private HashMap<String, String> map;
	private Button m_delete;
	private Button m_back;
	private AppData appData;
	/**
	 * Chooses which bean text fills the second column; a value matching neither BookmarksActivity
	 * constant gives an empty list.
	 */
	private int flag;
	private ArrayList<Map<String, String>> listItem = new ArrayList<Map<String, String>>();
	private ArrayList<BookmarksBean> list_Bookmarks = new ArrayList<BookmarksBean>();
	private MyAdapter adapter;

	// 选中结果集
	private List<String> selects;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.delete);

		Intent intent = getIntent();
		if (intent != null) {
			flag = intent.getIntExtra("flag", 0);
			// The caller must supply "list_Bookmarks"; it replaces the empty list this field
			// started with.
			list_Bookmarks = intent
					.getParcelableArrayListExtra("list_Bookmarks");
		}
		appData = new AppData(this);

		initData();

		initView();

	}

	public void initData() {
		
		// Clearing first lets the delete button call initData again to rebuild rows from the
		// shortened bean list without duplicates.
		listItem.clear();
		switch (flag) {
		case BookmarksActivity.BOOKMARKSEDIT_WORD:
			for (int i = 0; i < list_Bookmarks.size(); i++) {
				map = new HashMap<String, String>();
				map.put("text1", list_Bookmarks.get(i).getCn());
				map.put("text2", list_Bookmarks.get(i).getEn());
				listItem.add(map);
			}
			break;
		case BookmarksActivity.BOOKMARKSEDIT_SENTENCE:
			for (int i = 0; i < list_Bookmarks.size(); i++) {
				map = new HashMap<String, String>();
				map.put("text1", list_Bookmarks.get(i).getCn());
				map.put("text2", list_Bookmarks.get(i).getUser_sentence());
				listItem.add(map);
			}
			break;
		default:
			break;
		}

	}

	public void initView() {

		// A fresh selection list for each built view; the adapter reads it on every bind.
		selects = new ArrayList<String>();
		selects.clear();

		m_list = findViewById(R.id.de_list);
		adapter = new MyAdapter(this);
		m_list.setAdapter(adapter);

		m_delete = findViewById(R.id.delete_bt);
		m_delete.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				String[] contents;
				String text1;
				String text2;

				// Selections are keys of the form "text1$text2". split takes a regex, hence the
				// escaped "$". The limit of 2 keeps an empty second text and any "$" inside it;
				// a "$" inside the first text still shifts the parts.
				for (String s : selects) {

					contents = s.split("\\$", 2);
					text1 = contents[0];
					text2 = contents[1];
					for (Iterator<BookmarksBean> iterator = list_Bookmarks
							.iterator(); iterator.hasNext();) {
						BookmarksBean item = iterator.next();
						// Only the first bean whose Chinese text and either English word or user
						// sentence match the key is deleted; the break stops at that one. For
						// example, key "mao$cat" removes the first bean with cn "mao" and en
						// "cat". A key matching no bean is skipped. Removing through the iterator
						// avoids a ConcurrentModificationException from the list.
						if (text1.equals(item.getCn())
								&& text2.equals(item.getEn())) {
							appData.deleteBookmarks(item);
							iterator.remove();
							break;
						} else if (text1.equals(item.getCn())
								&& text2.equals(item.getUser_sentence())) {
							appData.deleteBookmarks(item);
							iterator.remove();
							break;
						}
					}
				}

				// Rows are rebuilt from the shortened list and the selections reset, since deleted
				// keys no longer have rows.
				initData();
				adapter.notifyDataSetChanged();
				selects.clear();

			}
		});

		m_back = findViewById(R.id.delete_back);
		m_back.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// Returns the remaining beans with RESULT_OK, whether or not anything was deleted.
				intent.putParcelableArrayListExtra("Bookmarks_list",
						list_Bookmarks);
				DeleteActivity.this.setResult(RESULT_OK, intent);
				DeleteActivity.this.finish();
			}
		});

	}

	class MyAdapter extends BaseAdapter {

		LayoutInflater inflater;

		public MyAdapter(Context c) {
			inflater = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		class ViewHolder {
			public TextView textView1;
			public TextView textView2;
			public ImageView imageView;
		}

		@Override
		public int getCount() {
			return listItem.size();
		}

		@Override
		public Object getItem(int position) {
			return listItem.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A recycled row keeps its ViewHolder in the tag, so the child lookups happen only
			// when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.delete_list, null);
				holder.textView1 = convertView.findViewById(R.id.delete_list_text1);
				holder.textView2 = convertView.findViewById(R.id.delete_list_text2);
				holder.imageView = convertView.findViewById(R.id.delete_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textView1.setText(listItem.get(position).get("text1"));
			holder.textView2.setText(listItem.get(position).get("text2"));
			// Every bind shows the row's state from selects and attaches a new listener that
			// starts from it, so a recycled row keeps its selection.
			final boolean selected = selects.contains(holder.textView1.getText().toString() + "$"
					+ holder.textView2.getText().toString());
			holder.imageView.setImageResource(selected ? R.drawable.delete_select : R.drawable.delete_notselect);

			holder.imageView.setOnClickListener(new View.OnClickListener() {

				boolean isSelected = selected;

				@Override
				public void onClick(View v) {

					String content;
					// isSelected starts from selects at bind time, so a tap on an already ticked
					// row removes its key. Both branches build the same "text1$text2" key, so add
					// and remove act on the same string.
					if (!isSelected) {
						isSelected = true;
						holder.imageView
								.setImageResource(R.drawable.delete_select);
						content = new StringBuffer()
								.append(holder.textView1.getText().toString())
								.append("$")
								.append(holder.textView2.getText().toString())
								.toString();
						selects.add(content);
					} else {
						isSelected = false;
						holder.imageView
								.setImageResource(R.drawable.delete_notselect);
						content = new StringBuffer()
								.append(holder.textView1.getText().toString())
								.append("$")
								.append(holder.textView2.getText().toString())
								.toString();
						// remove takes out only one copy of the key; two rows with identical texts
						// share one key in selects.
						selects.remove(content);
					}

				}
			});

			return convertView;
		}

	}
}
