/*
 * Lays out the pinyin, character and tone arrays as rows of seven CharacterView cells each. The
 * constructor calls getData once; it slices the arrays into groups of seven string maps and stores
 * them in mList. getCount returns the number of groups, and getView copies the group at its
 * position into the row's seven cells. Positions past the end of the arrays become maps of empty
 * strings, so every row, the last included, has seven entries. The rows are built only once, so
 * changes made to the arrays after construction do not reach the display.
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

public class BCTRecordListAdapter2 extends BaseAdapter {

    private Context context;                                            
    private LayoutInflater layoutInflater;
    private Map<String, String> map = null;
    private List<Map> characterList = null;
    /**
     * One inner list per row, each holding seven maps with the keys pingyin, chinese and tone.
     * getData is the only writer and getView the only reader.
     */
    private List<List> mList = new ArrayList<List>();
    /**
     * Row count set by getData; it is never less than 1.
     */
    private int row = 0;
    private String[] pinyin;
    private String[] chinese;
    private String[] tones;

    /**
     * getData must run after the arrays are assigned because it reads them. Its result fixes
     * getCount for the whole life of the adapter.
     */
    public BCTRecordListAdapter2(Context ctx, String[] pinyin, String[] chinese, String[] tone, String[] score) {
        context = ctx;
        this.pinyin = pinyin;
        this.chinese = chinese;
        tones = tone;
        layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        getData();
    }

    /**
     * Equals the row count from getData, so even empty arrays give one blank row.
     */
    public int getCount() {
        return mList.size();
    }

    public Object getItem(int position) {
        return null;
    }

    /**
     * Uses each position as its own id, one id per seven-character row.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        
        ViewHolder holder = null;
        
        // A new view is inflated once and its seven cells are stored on the tag. A recycled view
        // reuses that holder.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.bct_record_list2, null);
            holder = new ViewHolder();
            holder.bct_sCharacterView1 = convertView.findViewById(R.id.bct_sCharacterView1);
            holder.bct_sCharacterView2 = convertView.findViewById(R.id.bct_sCharacterView2);
            holder.bct_sCharacterView3 = convertView.findViewById(R.id.bct_sCharacterView3);
            holder.bct_sCharacterView4 = convertView.findViewById(R.id.bct_sCharacterView4);
            holder.bct_sCharacterView5 = convertView.findViewById(R.id.bct_sCharacterView5);
            holder.bct_sCharacterView6 = convertView.findViewById(R.id.bct_sCharacterView6);
            holder.bct_sCharacterView7 = convertView.findViewById(R.id.bct_sCharacterView7);
            convertView.setTag(holder);
        } else{
            holder = (ViewHolder) convertView.getTag();
        }
    
        // Style is reset on every call before text is written: each cell gets sizes 15 and 25 and
        // one shared color.
        holder.bct_sCharacterView1.setPinYinSize(15);
        holder.bct_sCharacterView1.setChineseSize(25);
        holder.bct_sCharacterView1.setChineseColor(0xff5E2612);
        holder.bct_sCharacterView1.setPinYinColor(0xff5E2612);
        
        holder.bct_sCharacterView2.setPinYinSize(15);
        holder.bct_sCharacterView2.setChineseSize(25);
        holder.bct_sCharacterView2.setChineseColor(0xff5E2612);
        holder.bct_sCharacterView2.setPinYinColor(0xff5E2612);
        
        holder.bct_sCharacterView3.setPinYinSize(15);
        holder.bct_sCharacterView3.setChineseSize(25);
        holder.bct_sCharacterView3.setChineseColor(0xff5E2612);
        holder.bct_sCharacterView3.setPinYinColor(0xff5E2612);
         
        holder.bct_sCharacterView4.setPinYinSize(15);
        holder.bct_sCharacterView4.setChineseSize(25);
        holder.bct_sCharacterView4.setChineseColor(0xff5E2612);
        holder.bct_sCharacterView4.setPinYinColor(0xff5E2612);
         
        holder.bct_sCharacterView5.setPinYinSize(15);
        holder.bct_sCharacterView5.setChineseSize(25);
        holder.bct_sCharacterView5.setChineseColor(0xff5E2612);
        holder.bct_sCharacterView5.setPinYinColor(0xff5E2612);
         
        holder.bct_sCharacterView6.setPinYinSize(15);
        holder.bct_sCharacterView6.setChineseSize(25);
        holder.bct_sCharacterView6.setChineseColor(0xff5E2612);
        holder.bct_sCharacterView6.setPinYinColor(0xff5E2612);
    
        holder.bct_sCharacterView7.setPinYinSize(15);
        holder.bct_sCharacterView7.setChineseSize(25);
        holder.bct_sCharacterView7.setChineseColor(0xff5E2612);
        holder.bct_sCharacterView7.setPinYinColor(0xff5E2612);
        
        // Walks the seven cells of this row. The null checks also pass for padded slots, because
        // getData stores empty strings there, not null. A recycled row's cells are therefore
        // overwritten with blanks rather than keeping their old text.
        for(int i=0;i<7;i++){
            if(mList.get(position) != null && mList.get(position).get(i) != null && ((Map)mList.get(position).get(i)).get("pingyin") != null && ((Map)mList.get(position).get(i)).get("chinese") != null && ((Map)mList.get(position).get(i)).get("tone") != null){
                // The loop index picks the cell: slot i of the row's list goes to cell i+1.
                switch(i){
                case 0:
                    holder.bct_sCharacterView1.setPinYin((String) ((Map)mList.get(position).get(i)).get("pingyin"));
                    holder.bct_sCharacterView1.setChinese((String) ((Map)mList.get(position).get(i)).get("chinese"));
                    holder.bct_sCharacterView1.setTone((String) ((Map)mList.get(position).get(i)).get("tone"));
                    break;
                case 1:
                    holder.bct_sCharacterView2.setPinYin((String) ((Map)mList.get(position).get(i)).get("pingyin"));
                    holder.bct_sCharacterView2.setChinese((String) ((Map)mList.get(position).get(i)).get("chinese"));
                    holder.bct_sCharacterView2.setTone((String) ((Map)mList.get(position).get(i)).get("tone"));
                    break;
                case 2:
                    holder.bct_sCharacterView3.setPinYin((String) ((Map)mList.get(position).get(i)).get("pingyin"));
                    holder.bct_sCharacterView3.setChinese((String) ((Map)mList.get(position).get(i)).get("chinese"));
                    holder.bct_sCharacterView3.setTone((String) ((Map)mList.get(position).get(i)).get("tone"));
                    break;
                case 3:
                    holder.bct_sCharacterView4.setPinYin((String) ((Map)mList.get(position).get(i)).get("pingyin"));
                    holder.bct_sCharacterView4.setChinese((String) ((Map)mList.get(position).get(i)).get("chinese"));
                    holder.bct_sCharacterView4.setTone((String) ((Map)mList.get(position).get(i)).get("tone"));
                    break;
                case 4:
                    holder.bct_sCharacterView5.setPinYin((String) ((Map)mList.get(position).get(i)).get("pingyin"));
                    holder.bct_sCharacterView5.setChinese((String) ((Map)mList.get(position).get(i)).get("chinese"));
                    holder.bct_sCharacterView5.setTone((String) ((Map)mList.get(position).get(i)).get("tone"));
                    break;
                case 5:
                    holder.bct_sCharacterView6.setPinYin((String) ((Map)mList.get(position).get(i)).get("pingyin"));
                    holder.bct_sCharacterView6.setChinese((String) ((Map)mList.get(position).get(i)).get("chinese"));
                    holder.bct_sCharacterView6.setTone((String) ((Map)mList.get(position).get(i)).get("tone"));
                    break;
                case 6:
                    holder.bct_sCharacterView7.setPinYin((String) ((Map)mList.get(position).get(i)).get("pingyin"));
                    holder.bct_sCharacterView7.setChinese((String) ((Map)mList.get(position).get(i)).get("chinese"));
                    holder.bct_sCharacterView7.setTone((String) ((Map)mList.get(position).get(i)).get("tone"));
                    break;
                }
            }
        }
        
        return convertView;
    }
    
    /**
     * The row count is the length divided by seven, rounded up, with at least one row. For
     * example, length 15 gives mLen 2 and remain 1, so row is 3. Length 14 gives row 2, and length
     * 4 gives mLen 0, so row is 1.
     */
    private void getData(){
        int mLen = pinyin.length/7;
        if(mLen == 0){
            row = 1;
        }else{
            int remain = pinyin.length % 7;
            if(remain == 0){
                row = mLen;
            }else{
                row = mLen + 1;
            }
            
        }
        // Logs the computed row count at error level each time an adapter is built.
        Log.e("=======row======", row + "");
        // The flat index i*7+j maps row i, cell j back into the arrays; for example, row 2, cell 3
        // reads index 17.
        for(int i=0;i<row;i++){
            // Each row gets a new list and each cell a new map, so no two rows share objects.
            characterList = new ArrayList<Map>();
            for(int j=0;j<7;j++){
                map = new HashMap<String, String>();
                // Indices at or past pinyin.length become empty strings, which pads the last row
                // to seven. chinese and tones are read at the same index, so they must be at least
                // as long as pinyin.
                if((i*7+j) >= pinyin.length){
                    map.put("pingyin", "");
                    map.put("chinese", "");
                    map.put("tone", "");
                }else{
                    map.put("pingyin", pinyin[i*7+j]);
                    map.put("chinese", chinese[i*7+j]);
                    map.put("tone", tones[i*7+j]);
                }
                characterList.add(map);
            }
            mList.add(characterList);
        }         
    }
    
    /**
     * Holds the seven CharacterView lookups for one inflated row, stored on that view's tag.
     */
    class ViewHolder {

        CharacterView bct_sCharacterView1;
        CharacterView bct_sCharacterView2;
        CharacterView bct_sCharacterView3;
        CharacterView bct_sCharacterView4;
        CharacterView bct_sCharacterView5;
        CharacterView bct_sCharacterView6;
        CharacterView bct_sCharacterView7;
      
    }

}
