/*
 * Lays out per-character pinyin, chinese, tone and score strings as a list with seven characters
 * per row. The constructor stores the four parallel arrays and calls getData once. getData builds
 * mList, which holds one List of seven Maps per row, keyed "pingyin", "chinese", "tone" and
 * "score". getCount reports the number of rows, and getView fills the seven CharacterView cells of
 * a row from that row's seven Maps. The arrays are read only during construction, so later changes
 * to their elements do not reach the list.
 */
package com.ralvetec.tiantian.control;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvetec.tiantian.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchRecordListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Scratch map for the entry getData is building; getView never reads it.
	 */
	private Map<String,String> map = null; 
	/**
	 * Scratch row that getData fills with seven maps before adding it to mList.
	 */
	private List<Map> characterList = null;
	/**
	 * One element per displayed row, each a List of exactly seven Maps; getView casts its elements
	 * back to Map.
	 */
	private List<List> mList = new ArrayList<List>();
	/**
	 * Row count set by getData: at least 1, otherwise the character count divided by seven,
	 * rounded up.
	 */
	private int row = 0;
	private String[] pinyin;
	private String[] chinese;
	private String[] tones;
	private String[] scores;

	/**
	 * chinese, tone and score must each be at least as long as pinyin, because getData reads all four
	 * at every index below pinyin.length.
	 */
	public SearchRecordListAdapter(Context context,String[] pinyin,String[] chinese,String[] tone,String[] score){
		this.context = context;
		this.pinyin = pinyin;
		this.chinese = chinese;
		tones = tone;
		scores = score;
		layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Runs last so that the four arrays it reads are already assigned.
		getData();
	}
	public int getCount() {
		// One list item per row of seven characters, not per character; for 15 characters this is
		// 3.
		return mList.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.search_record_list, null);
			// The seven lookups run only for a newly inflated view; the holder stored as its tag
			// lets a recycled view skip them.
			holder = new ViewHolder();
			
			holder.mCharacterView1 = convertView.findViewById(R.id.mCharacterView1);
			holder.mCharacterView2 = convertView.findViewById(R.id.mCharacterView2);
			holder.mCharacterView3 = convertView.findViewById(R.id.mCharacterView3);
			holder.mCharacterView4 = convertView.findViewById(R.id.mCharacterView4);
			holder.mCharacterView5 = convertView.findViewById(R.id.mCharacterView5);
			holder.mCharacterView6 = convertView.findViewById(R.id.mCharacterView6);
			holder.mCharacterView7 = convertView.findViewById(R.id.mCharacterView7);
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Each row holds seven maps, so get(i) stays in range for i from 0 to 6; cell i goes to
		// mCharacterView(i+1).
		for (int i = 0; i < 7; i++) {
			// A cell is set only when "pingyin", "chinese" and "tone" are non-null; padding
			// entries hold "" rather than null, so padded cells pass and are given empty text.
			// "score" is not part of the check.
			if(mList.get(position) != null&&mList.get(position).get(i) != null&&((Map)mList.get(position).get(i)).get("pingyin") != null&&((Map)mList.get(position).get(i)).get("chinese") != null&&((Map)mList.get(position).get(i)).get("tone") != null){
				switch (i) {
					case 0:
						holder.mCharacterView1.setPinYin((String)((Map) mList.get(position).get(i)).get("pingyin"));
						holder.mCharacterView1.setChinese((String)((Map)mList.get(position).get(i)).get("chinese"));
						holder.mCharacterView1.setTone((String)((Map)mList.get(position).get(i)).get("tone"));
						holder.mCharacterView1.setPronounciation((String)((Map)mList.get(position).get(i)).get("score"));
						break;
					case 1:
						holder.mCharacterView2.setPinYin((String)((Map)mList.get(position).get(i)).get("pingyin"));
						holder.mCharacterView2.setChinese((String)((Map)mList.get(position).get(i)).get("chinese"));
						holder.mCharacterView2.setTone((String)((Map)mList.get(position).get(i)).get("tone"));
						holder.mCharacterView2.setPronounciation((String)((Map)mList.get(position).get(i)).get("score"));
						break;
					case 2:
						holder.mCharacterView3.setPinYin((String)((Map)mList.get(position).get(i)).get("pingyin"));
						holder.mCharacterView3.setChinese((String)((Map)mList.get(position).get(i)).get("chinese"));
						holder.mCharacterView3.setTone((String)((Map)mList.get(position).get(i)).get("tone"));
						holder.mCharacterView3.setPronounciation((String)((Map)mList.get(position).get(i)).get("score"));
						break;
					case 3:
						holder.mCharacterView4.setPinYin((String)((Map)mList.get(position).get(i)).get("pingyin"));
						holder.mCharacterView4.setChinese((String)((Map)mList.get(position).get(i)).get("chinese"));
						holder.mCharacterView4.setTone((String)((Map)mList.get(position).get(i)).get("tone"));
						holder.mCharacterView4.setPronounciation((String)((Map)mList.get(position).get(i)).get("score"));
						break;
					case 4:
						holder.mCharacterView5.setPinYin((String)((Map)mList.get(position).get(i)).get("pingyin"));
						holder.mCharacterView5.setChinese((String)((Map)mList.get(position).get(i)).get("chinese"));
						holder.mCharacterView5.setTone((String)((Map)mList.get(position).get(i)).get("tone"));
						holder.mCharacterView5.setPronounciation((String)((Map)mList.get(position).get(i)).get("score"));
						break;
					case 5:
						holder.mCharacterView6.setPinYin((String)((Map)mList.get(position).get(i)).get("pingyin"));
						holder.mCharacterView6.setChinese((String)((Map)mList.get(position).get(i)).get("chinese"));
						holder.mCharacterView6.setTone((String)((Map)mList.get(position).get(i)).get("tone"));
						holder.mCharacterView6.setPronounciation((String)((Map)mList.get(position).get(i)).get("score"));
						break;
					case 6:
						holder.mCharacterView7.setPinYin((String)((Map)mList.get(position).get(i)).get("pingyin"));
						holder.mCharacterView7.setChinese((String)((Map)mList.get(position).get(i)).get("chinese"));
						holder.mCharacterView7.setTone((String)((Map)mList.get(position).get(i)).get("tone"));
						holder.mCharacterView7.setPronounciation((String)((Map)mList.get(position).get(i)).get("score"));
						break;
				}
			}
		}
		return convertView;
	}
	class ViewHolder {  
		CharacterView mCharacterView1;
		CharacterView mCharacterView2;
		CharacterView mCharacterView3;
		CharacterView mCharacterView4;
		CharacterView mCharacterView5;
		CharacterView mCharacterView6;
		CharacterView mCharacterView7;
    }  
	// Splits the characters into rows of seven, padding the last row with empty entries
	private void getData(){
		// Fewer than seven characters, including none, gives one row; an empty array therefore
		// yields one row of seven padded entries.
		if(pinyin.length/7 == 0)
			row = 1;
		else{
			// Otherwise the count is rounded up: 14 characters give 2 rows, and 15 give 15/7+1 =
			// 3.
			if(pinyin.length%7==0)
				row = pinyin.length/7;
			else
				row = pinyin.length/7+1;
		}
		Log.e("=======row======",row+"");
		for (int i = 0;i < row;i++) {
			// A new list per row and a new map per cell, so each row in mList holds its own
			// objects.
			characterList = new ArrayList<Map>();
			for (int j = 0; j < 7; j++) {
				map = new HashMap<String, String>();
				// Index i*7+j walks the arrays in order; with 15 characters, row 2 takes index 14
				// at j=0 and pads j=1 to 6 with empty strings.
				if(i*7+j < pinyin.length){
					map.put("pingyin", pinyin[i*7+j]);
					map.put("chinese", chinese[i*7+j]);
					map.put("tone", tones[i*7+j]);
					map.put("score", scores[i*7+j]);
				}
				else{
					map.put("pingyin", "");
					map.put("chinese", "");
					map.put("tone", "");
					map.put("score", "");
				}
				characterList.add(map);
			}
			mList.add(characterList);
		}
		
	}
}
