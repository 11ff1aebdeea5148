/*
 * Draws up to ten CharacterView cells in one row from four parallel string arrays given to the
 * constructor: pinyin, characters, tones and scores, where index i of each array feeds cell i+1.
 * The adapter always reports a single item, so a list shows one row whatever the array length.
 * getView inflates the row layout once and keeps its ten cells in a ViewHolder on the view's tag.
 * On each call it gives every cell the same sizes and color, then fills cells from the arrays; the
 * length of the chinese array alone decides how many cells are filled or hidden.
 */
package com.ralvetec.tiantian.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvetec.tiantian.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps references to the arrays it was given and draws all of them into one row. Nothing in this
 * class changes those arrays after construction.
 */
public class BCTRecordListAdapter1 extends BaseAdapter {

    private Context context;                                            
    private LayoutInflater layoutInflater;
    private Map<String, String> map = null;
    private List<Map> characterList = null;
    private List<List> mList = new ArrayList<List>();
    private int row = 0;
    /**
     * Entry i of pinyin, chinese, tones and scores all go to cell i+1, and only chinese.length
     * picks how many cells are read. The other three arrays must therefore be at least as long as
     * chinese, or getView throws ArrayIndexOutOfBoundsException.
     */
    private String[] pinyin;
    private String[] chinese;
    private String[] tones;
    private String[] scores;

    /**
     * Stores the four arrays as given, with no copy and no length check, and gets the
     * LayoutInflater from the context's system services. The tone and score parameters are stored
     * in tones and scores.
     */
    public BCTRecordListAdapter1(Context ctx, String[] pinyin, String[] chinese, String[] tone, String[] score) {
        context = ctx;
        this.pinyin = pinyin;
        this.chinese = chinese;
        tones = tone;
        scores = score;
        layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
    }

    /**
     * Always one item: every array entry is drawn into this single row. Entries beyond the ten
     * cells of the layout have nowhere to go.
     */
    public int getCount() {
        return 1;
    }

    /**
     * No backing item object exists, so every position returns null.
     */
    public Object getItem(int position) {
        return null;
    }

    /**
     * Every position returns id 0; with a count of one there is only a single id in use.
     */
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Builds or refreshes the one row; position and parent are never read. The layout is inflated
     * with a null root, so no parent is involved when it is created.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        
        ViewHolder holder = null;
        
        // On first use it inflates the layout and finds all ten cells once, then stores them on
        // the tag. A recycled convertView can then skip these findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.bct_record_list1, null);
            holder.mCharacterView1 = convertView.findViewById(R.id.bct_mCharacterView1);
            holder.mCharacterView2 = convertView.findViewById(R.id.bct_mCharacterView2);
            holder.mCharacterView3 = convertView.findViewById(R.id.bct_mCharacterView3);
            holder.mCharacterView4 = convertView.findViewById(R.id.bct_mCharacterView4);
            holder.mCharacterView5 = convertView.findViewById(R.id.bct_mCharacterView5);
            holder.mCharacterView6 = convertView.findViewById(R.id.bct_mCharacterView6);
            holder.mCharacterView7 = convertView.findViewById(R.id.bct_mCharacterView7);
            holder.mCharacterView8 = convertView.findViewById(R.id.bct_mCharacterView8);
            holder.mCharacterView9 = convertView.findViewById(R.id.bct_mCharacterView9);
            holder.mCharacterView10 = convertView.findViewById(R.id.bct_mCharacterView10);
            convertView.setTag(holder);
        } else{
            // A recycled view already carries the holder set on its tag when it was first
            // inflated, and that holder points at this view's own cells.
            holder = (ViewHolder) convertView.getTag();
        }
    
        // Styling runs again on every call, before any text is set, whether the view is new or
        // recycled. Each cell gets pinyin size 15, character size 25 and the same color for both
        // texts.
        holder.mCharacterView1.setPinYinSize(15);
        holder.mCharacterView1.setChineseSize(25);
        holder.mCharacterView1.setChineseColor(0xff5E2612);
        holder.mCharacterView1.setPinYinColor(0xff5E2612);
        
        holder.mCharacterView2.setPinYinSize(15);
        holder.mCharacterView2.setChineseSize(25);
        holder.mCharacterView2.setChineseColor(0xff5E2612);
        holder.mCharacterView2.setPinYinColor(0xff5E2612);
        
        holder.mCharacterView3.setPinYinSize(15);
        holder.mCharacterView3.setChineseSize(25);
        holder.mCharacterView3.setChineseColor(0xff5E2612);
        holder.mCharacterView3.setPinYinColor(0xff5E2612);
         
        holder.mCharacterView4.setPinYinSize(15);
        holder.mCharacterView4.setChineseSize(25);
        holder.mCharacterView4.setChineseColor(0xff5E2612);
        holder.mCharacterView4.setPinYinColor(0xff5E2612);
         
        holder.mCharacterView5.setPinYinSize(15);
        holder.mCharacterView5.setChineseSize(25);
        holder.mCharacterView5.setChineseColor(0xff5E2612);
        holder.mCharacterView5.setPinYinColor(0xff5E2612);
         
        holder.mCharacterView6.setPinYinSize(15);
        holder.mCharacterView6.setChineseSize(25);
        holder.mCharacterView6.setChineseColor(0xff5E2612);
        holder.mCharacterView6.setPinYinColor(0xff5E2612);
    
        holder.mCharacterView7.setPinYinSize(15);
        holder.mCharacterView7.setChineseSize(25);
        holder.mCharacterView7.setChineseColor(0xff5E2612);
        holder.mCharacterView7.setPinYinColor(0xff5E2612);
        
        holder.mCharacterView8.setPinYinSize(15);
        holder.mCharacterView8.setChineseSize(25);
        holder.mCharacterView8.setChineseColor(0xff5E2612);
        holder.mCharacterView8.setPinYinColor(0xff5E2612);

        holder.mCharacterView9.setPinYinSize(15);
        holder.mCharacterView9.setChineseSize(25);
        holder.mCharacterView9.setChineseColor(0xff5E2612);
        holder.mCharacterView9.setPinYinColor(0xff5E2612);

        // Cells 8 to 10 get the same styling as the others, but the switch below never hides them.
        // Their text is set only when the arrays reach their index.
        holder.mCharacterView10.setPinYinSize(15);
        holder.mCharacterView10.setChineseSize(25);
        holder.mCharacterView10.setChineseColor(0xff5E2612);
        holder.mCharacterView10.setPinYinColor(0xff5E2612);
        
        // Lengths 1 to 6 fill that many leading cells and hide the rest of cells 2 to 7. Length 0
        // fills none. Every other length goes to default, which reads indices 0 to 6 of all four
        // arrays and needs at least seven entries. For example, length 3 fills cells 1 to 3 and
        // hides cells 4 to 7.
        switch(chinese.length){
        case 0:
            break;
        case 1:
            holder.mCharacterView1.setPinYin(pinyin[0]);
            holder.mCharacterView1.setChinese(chinese[0]);
            holder.mCharacterView1.setTone(tones[0]);
            holder.mCharacterView1.setPronounciation(scores[0]);
            
            // Only cells 2 to 7 are set to GONE, which removes them from the layout. Cells 8 to 10
            // keep whatever visibility the layout gives them.
            holder.mCharacterView2.setVisibility(View.GONE);
            holder.mCharacterView3.setVisibility(View.GONE);
            holder.mCharacterView4.setVisibility(View.GONE);
            holder.mCharacterView5.setVisibility(View.GONE);
            holder.mCharacterView6.setVisibility(View.GONE);
            holder.mCharacterView7.setVisibility(View.GONE);
            break;
        case 2: 
            holder.mCharacterView1.setPinYin(pinyin[0]);
            holder.mCharacterView1.setChinese(chinese[0]);
            holder.mCharacterView1.setTone(tones[0]);
            holder.mCharacterView1.setPronounciation(scores[0]);
            
            holder.mCharacterView2.setPinYin(pinyin[1]);
            holder.mCharacterView2.setChinese(chinese[1]);
            holder.mCharacterView2.setTone(tones[1]);
            holder.mCharacterView2.setPronounciation(scores[1]);
            
            holder.mCharacterView3.setVisibility(View.GONE);
            holder.mCharacterView4.setVisibility(View.GONE);
            holder.mCharacterView5.setVisibility(View.GONE);
            holder.mCharacterView6.setVisibility(View.GONE);
            holder.mCharacterView7.setVisibility(View.GONE);
            break;
        case 3:
            holder.mCharacterView1.setPinYin(pinyin[0]);
            holder.mCharacterView1.setChinese(chinese[0]);
            holder.mCharacterView1.setTone(tones[0]);
            holder.mCharacterView1.setPronounciation(scores[0]);
            
            holder.mCharacterView2.setPinYin(pinyin[1]);
            holder.mCharacterView2.setChinese(chinese[1]);
            holder.mCharacterView2.setTone(tones[1]);
            holder.mCharacterView2.setPronounciation(scores[1]);
            
            holder.mCharacterView3.setPinYin(pinyin[2]);
            holder.mCharacterView3.setChinese(chinese[2]);
            holder.mCharacterView3.setTone(tones[2]);
            holder.mCharacterView3.setPronounciation(scores[2]);
            
            holder.mCharacterView4.setVisibility(View.GONE);
            holder.mCharacterView5.setVisibility(View.GONE);
            holder.mCharacterView6.setVisibility(View.GONE);
            holder.mCharacterView7.setVisibility(View.GONE);
            break;
        case 4: 
            holder.mCharacterView1.setPinYin(pinyin[0]);
            holder.mCharacterView1.setChinese(chinese[0]);
            holder.mCharacterView1.setTone(tones[0]);
            holder.mCharacterView1.setPronounciation(scores[0]);
            
            holder.mCharacterView2.setPinYin(pinyin[1]);
            holder.mCharacterView2.setChinese(chinese[1]);
            holder.mCharacterView2.setTone(tones[1]);
            holder.mCharacterView2.setPronounciation(scores[1]);
            
            holder.mCharacterView3.setPinYin(pinyin[2]);
            holder.mCharacterView3.setChinese(chinese[2]);
            holder.mCharacterView3.setTone(tones[2]);
            holder.mCharacterView3.setPronounciation(scores[2]);
            
            holder.mCharacterView4.setPinYin(pinyin[3]);
            holder.mCharacterView4.setChinese(chinese[3]);
            holder.mCharacterView4.setTone(tones[3]);
            holder.mCharacterView4.setPronounciation(scores[3]);
          
            holder.mCharacterView5.setVisibility(View.GONE);
            holder.mCharacterView6.setVisibility(View.GONE);
            holder.mCharacterView7.setVisibility(View.GONE);
            break;
        case 5:
            holder.mCharacterView1.setPinYin(pinyin[0]);
            holder.mCharacterView1.setChinese(chinese[0]);
            holder.mCharacterView1.setTone(tones[0]);
            holder.mCharacterView1.setPronounciation(scores[0]);
            
            holder.mCharacterView2.setPinYin(pinyin[1]);
            holder.mCharacterView2.setChinese(chinese[1]);
            holder.mCharacterView2.setTone(tones[1]);
            holder.mCharacterView2.setPronounciation(scores[1]);
            
            holder.mCharacterView3.setPinYin(pinyin[2]);
            holder.mCharacterView3.setChinese(chinese[2]);
            holder.mCharacterView3.setTone(tones[2]);
            holder.mCharacterView3.setPronounciation(scores[2]);
            
            holder.mCharacterView4.setPinYin(pinyin[3]);
            holder.mCharacterView4.setChinese(chinese[3]);
            holder.mCharacterView4.setTone(tones[3]);
            holder.mCharacterView4.setPronounciation(scores[3]);
            
            holder.mCharacterView5.setPinYin(pinyin[4]);
            holder.mCharacterView5.setChinese(chinese[4]);
            holder.mCharacterView5.setTone(tones[4]);
            holder.mCharacterView5.setPronounciation(scores[4]);
            
            holder.mCharacterView6.setVisibility(View.GONE);
            holder.mCharacterView7.setVisibility(View.GONE);
            break;
        case 6:
            holder.mCharacterView1.setPinYin(pinyin[0]);
            holder.mCharacterView1.setChinese(chinese[0]);
            holder.mCharacterView1.setTone(tones[0]);
            holder.mCharacterView1.setPronounciation(scores[0]);
            
            holder.mCharacterView2.setPinYin(pinyin[1]);
            holder.mCharacterView2.setChinese(chinese[1]);
            holder.mCharacterView2.setTone(tones[1]);
            holder.mCharacterView2.setPronounciation(scores[1]);
            
            holder.mCharacterView3.setPinYin(pinyin[2]);
            holder.mCharacterView3.setChinese(chinese[2]);
            holder.mCharacterView3.setTone(tones[2]);
            holder.mCharacterView3.setPronounciation(scores[2]);
            
            holder.mCharacterView4.setPinYin(pinyin[3]);
            holder.mCharacterView4.setChinese(chinese[3]);
            holder.mCharacterView4.setTone(tones[3]);
            holder.mCharacterView4.setPronounciation(scores[3]);
            
            holder.mCharacterView5.setPinYin(pinyin[4]);
            holder.mCharacterView5.setChinese(chinese[4]);
            holder.mCharacterView5.setTone(tones[4]);
            holder.mCharacterView5.setPronounciation(scores[4]);
            
            holder.mCharacterView6.setPinYin(pinyin[5]);
            holder.mCharacterView6.setChinese(chinese[5]);
            holder.mCharacterView6.setTone(tones[5]);
            holder.mCharacterView6.setPronounciation(scores[5]);
            
            holder.mCharacterView7.setVisibility(View.GONE);
            break;
            
        // Lengths of 7 and above land here. A length of exactly 7 fills cells 1 to 7 and leaves
        // cells 8 to 10 as they are, because the checks after the switch require lengths of 8, 9
        // and 10.
        default:
            holder.mCharacterView1.setPinYin(pinyin[0]);
            holder.mCharacterView1.setChinese(chinese[0]);
            holder.mCharacterView1.setTone(tones[0]);
            holder.mCharacterView1.setPronounciation(scores[0]);
            
            holder.mCharacterView2.setPinYin(pinyin[1]);
            holder.mCharacterView2.setChinese(chinese[1]);
            holder.mCharacterView2.setTone(tones[1]);
            holder.mCharacterView2.setPronounciation(scores[1]);
            
            holder.mCharacterView3.setPinYin(pinyin[2]);
            holder.mCharacterView3.setChinese(chinese[2]);
            holder.mCharacterView3.setTone(tones[2]);
            holder.mCharacterView3.setPronounciation(scores[2]);
            
            holder.mCharacterView4.setPinYin(pinyin[3]);
            holder.mCharacterView4.setChinese(chinese[3]);
            holder.mCharacterView4.setTone(tones[3]);
            holder.mCharacterView4.setPronounciation(scores[3]);
            
            holder.mCharacterView5.setPinYin(pinyin[4]);
            holder.mCharacterView5.setChinese(chinese[4]);
            holder.mCharacterView5.setTone(tones[4]);
            holder.mCharacterView5.setPronounciation(scores[4]);
            
            holder.mCharacterView6.setPinYin(pinyin[5]);
            holder.mCharacterView6.setChinese(chinese[5]);
            holder.mCharacterView6.setTone(tones[5]);
            holder.mCharacterView6.setPronounciation(scores[5]);
            
            holder.mCharacterView7.setPinYin(pinyin[6]);
            holder.mCharacterView7.setChinese(chinese[6]);
            holder.mCharacterView7.setTone(tones[6]);
            holder.mCharacterView7.setPronounciation(scores[6]);
            break;
        }
        
        // The three checks are separate ifs, not else-if, so they add up. For example, length 9
        // passes the first two checks, fills cells 8 and 9, and skips cell 10; length 10 fills all
        // three. Entries from index 10 on have no cell and are never shown.
        if(chinese.length >= 8){
            holder.mCharacterView8.setPinYin(pinyin[7]);
            holder.mCharacterView8.setChinese(chinese[7]);
            holder.mCharacterView8.setTone(tones[7]);
            holder.mCharacterView8.setPronounciation(scores[7]);
        }
        
        if(chinese.length >= 9){
            holder.mCharacterView9.setPinYin(pinyin[8]);
            holder.mCharacterView9.setChinese(chinese[8]);
            holder.mCharacterView9.setTone(tones[8]);
            holder.mCharacterView9.setPronounciation(scores[8]);
        }
        
        if(chinese.length >= 10){
            holder.mCharacterView10.setPinYin(pinyin[9]);
            holder.mCharacterView10.setChinese(chinese[9]);
            holder.mCharacterView10.setTone(tones[9]);
            holder.mCharacterView10.setPronounciation(scores[9]);
        }
        
        // Returns the view that was inflated or recycled above, now styled and filled.
        return convertView;
    }
    
    /**
     * Holds the ten CharacterView lookups for one inflated row. Each holder is stored on a single
     * view's tag, so it belongs to that row view alone.
     */
    class ViewHolder {

        CharacterView mCharacterView1;
        CharacterView mCharacterView2;
        CharacterView mCharacterView3;
        CharacterView mCharacterView4;
        CharacterView mCharacterView5;
        CharacterView mCharacterView6;
        CharacterView mCharacterView7;
        CharacterView mCharacterView8;
        CharacterView mCharacterView9;
        CharacterView mCharacterView10;
      
    }

}
