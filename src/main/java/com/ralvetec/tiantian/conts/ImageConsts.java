/*
 * Builds two lazily created lookup tables from string keys to drawable resource ids, and counts
 * how many five-entry groups each source array holds. initHskPicMap and initBctPicMap must run
 * before the getters, which return null until then, and before the group counters are read, which
 * stay 0 until then. Each init walks its arrays in order. It gives each array a one-digit prefix
 * and splits it into groups of five, so a key is prefix + group index + position within the group.
 * A null check makes each init run its loops only once per process, so the counters are
 * incremented only once.
 */
package com.ralvetec.tiantian.conts;

import android.util.Log;

import com.ralvetec.tiantian.R;

import java.util.HashMap;
import java.util.Map;

public class ImageConsts {

	/**
	 * Built by initHskPicMap from jia, yi, bing and ding under prefixes 1 to 4; null until then.
	 */
	private static Map<String, Integer> hskPicMap = null;
	/**
	 * Each counter holds the number of complete groups of five in its array once the matching init
	 * has run.
	 */
	public static int jiaNum = 0;
	public static int yiNum = 0;
	public static int bingNum = 0;
	public static int dingNum = 0;
	public static int range = 250;
	
	/**
	 * Built by initBctPicMap from bct_i and bct_ii under prefixes 1 and 2. Its keys can equal
	 * hskPicMap keys, but the two maps are separate, so they never overwrite each other.
	 */
	private static Map<String, Integer> bctPicMap = null;
	public static int bctINum = 0;
	public static int bctIINum = 0;

	/**
	 * 25 entries, giving keys 100 to 144 and jiaNum 5. Every entry in these six arrays is the same
	 * drawable, so every key maps to it.
	 */
	private static  int[] jia = {
			R.drawable.bct_image, 
			R.drawable.bct_image, 
			R.drawable.bct_image, 
			R.drawable.bct_image,
			R.drawable.bct_image, 
			R.drawable.bct_image, 
			R.drawable.bct_image,
			R.drawable.bct_image, 
			R.drawable.bct_image, 
			R.drawable.bct_image,
			R.drawable.bct_image, 
			R.drawable.bct_image, 
			R.drawable.bct_image,
			R.drawable.bct_image, 
			R.drawable.bct_image, 
			R.drawable.bct_image,
			R.drawable.bct_image, 
			R.drawable.bct_image, 
			R.drawable.bct_image,
			R.drawable.bct_image, 
			R.drawable.bct_image, 
			R.drawable.bct_image,
			R.drawable.bct_image, 
			R.drawable.bct_image, 
			R.drawable.bct_image};
	   
	/**
	 * 45 entries, so yiNum becomes 9.
	 */
	private static int[] yi = {
			R.drawable.bct_image,
			R.drawable.bct_image,
			R.drawable.bct_image,
			R.drawable.bct_image,
			R.drawable.bct_image,
			R.drawable.bct_image,
			R.drawable.bct_image,
			R.drawable.bct_image,
			R.drawable.bct_image,
			R.drawable.bct_image,
			R.drawable.bct_image,
			R.drawable.bct_image,
			R.drawable.bct_image,
			R.drawable.bct_image,
			R.drawable.bct_image,
			R.drawable.bct_image,
			R.drawable.bct_image,
			R.drawable.bct_image,
			R.drawable.bct_image,
			R.drawable.bct_image,
			R.drawable.bct_image,
			R.drawable.bct_image,
			R.drawable.bct_image,
			R.drawable.bct_image,
			R.drawable.bct_image,
			R.drawable.bct_image,
			R.drawable.bct_image,
			R.drawable.bct_image,
			R.drawable.bct_image,
			R.drawable.bct_image,
			R.drawable.bct_image,
			R.drawable.bct_image,
			R.drawable.bct_image,
			R.drawable.bct_image,
			R.drawable.bct_image,
			R.drawable.bct_image,
			R.drawable.bct_image,
			R.drawable.bct_image,
			R.drawable.bct_image,
			R.drawable.bct_image,
			R.drawable.bct_image,
			R.drawable.bct_image,
			R.drawable.bct_image,
			R.drawable.bct_image,
			R.drawable.bct_image };

	/**
	 * 45 entries, so bingNum becomes 9.
	 */
	private static int[] bing = {
			R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,
			R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,
			R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,
			R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,
			R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,
			R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,
			R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,
			R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,
			R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,
			R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,
			R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,
			R.drawable.bct_image  };


	/**
	 * 70 entries, so dingNum becomes 14 and group indexes reach 13, producing four-digit keys such
	 * as 4134 for the last entry.
	 */
	private static int[] ding = {
			R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,
			R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,
			R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,
			R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,
			R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,
			R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,
			R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,
			R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,
			R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,
			R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,
			R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,
			R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,
			R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,
			R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image };

	/**
	 * 25 entries, so bctINum becomes 5.
	 */
	private static int[] bct_i = {
			R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,
			R.drawable.bct_image, R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,
			R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,
			R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image, 
			R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image };

	/**
	 * 30 entries, so bctIINum becomes 6.
	 */
	private static int[] bct_ii = {
			R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image, R.drawable.bct_image,R.drawable.bct_image,
			R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image, R.drawable.bct_image,R.drawable.bct_image, 
			R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image, R.drawable.bct_image,R.drawable.bct_image, 
			R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image, R.drawable.bct_image,R.drawable.bct_image, 
			R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image, R.drawable.bct_image,R.drawable.bct_image, 
			R.drawable.bct_image,R.drawable.bct_image,R.drawable.bct_image, R.drawable.bct_image,R.drawable.bct_image};
	  
	
	   public static void initHskPicMap(){
		   // Returning early keeps a second call from incrementing jiaNum, yiNum, bingNum and
		   // dingNum again.
		   if (hskPicMap != null) {
			   return;
		   }
			hskPicMap = new HashMap<String, Integer>();
			// column is the group index and row the position inside the group; both restart at 0
			// for each array.
			int column = 0 ;
			int row = 0 ;
			for(int i = 0; i < jia.length; i ++){
				// Prefix, group and position are concatenated as text. The eighth jia entry (i =
				// 7) sits in group 1 at position 2, giving key 112.
				String  key = new StringBuffer().append("1").append(column).append(row).toString();
				Log.e("key",key);
				hskPicMap.put(key, jia[i]); 
				// After every fifth entry the group index advances and the position resets. A
				// trailing partial group would not be counted, but all arrays here hold a multiple
				// of five.
				if(((i+1) % 5) == 0){
					jiaNum += 1; 
					column += 1;
					row = 0;
				}else{
					row += 1;
				}
			}
			
		    column = 0 ;
			row = 0 ;
			for(int i = 0; i < yi.length; i ++){
				String  key = new StringBuffer().append("2").append(column).append(row).toString();
				Log.e("key",key);
				hskPicMap.put(key, yi[i]); 
				if(((i+1) % 5) == 0){
					yiNum += 1; 
					column += 1;
					row = 0;
				}else{
					row += 1;
				}
			}
			
		    column = 0 ;
			row = 0 ;
			for(int i = 0; i < bing.length; i ++){
				String  key = new StringBuffer().append("3").append(column).append(row).toString();
				Log.e("key",key);
				hskPicMap.put(key, bing[i]); 
				if(((i+1) % 5) == 0){
					bingNum += 1; 
					column += 1;
					row = 0;
				}else{
					row += 1;
				}
			}
		    
		    
		    column = 0 ;
			row = 0 ;
			// Position is always a single digit from 0 to 4, so keys stay distinct when the group
			// index reaches two digits. For example, i = 65 gives group 13, position 0 and key
			// 4130, which cannot clash with group 1's key 410.
			for(int i = 0; i < ding.length; i ++){
				String  key = new StringBuffer().append("4").append(column).append(row).toString();
				Log.e("key",key);
				hskPicMap.put(key, ding[i]); 
				if(((i+1) % 5) == 0){
					dingNum += 1; 
					column += 1;
					row = 0;
				}else{
					row += 1;
				}
			} 
	   }

	   public static void initBctPicMap(){
		   // Same single-run guard as initHskPicMap, keeping bctINum and bctIINum from being
		   // counted twice.
		   if (bctPicMap != null) {
			   return;
		   }
		   bctPicMap = new HashMap<String, Integer>();
			int column = 0 ;
			int row = 0 ; 
			// Same five-per-group key scheme as the HSK map: bct_i yields keys 100 to 144 and
			// bct_ii yields 200 to 254.
			for(int i = 0; i < bct_i.length; i ++){
				String  key = new StringBuffer().append("1").append(column).append(row).toString();
				Log.e("key",key);
				bctPicMap.put(key, bct_i[i]); 
				if(((i+1) % 5) == 0){
					bctINum += 1; 
					column += 1;
					row = 0;
				}else{
					row += 1;
				}
			}
		    column = 0 ;
			row = 0 ;
			for(int i = 0; i < bct_ii.length; i ++){
				String  key = new StringBuffer().append("2").append(column).append(row).toString();
				Log.e("key",key);
				bctPicMap.put(key, bct_ii[i]); 
				if(((i+1) % 5) == 0){
					bctIINum += 1; 
					column += 1;
					row = 0;
				}else{
					row += 1;
				}
			}
	   }
	   
	   /**
	    * Returns the shared field itself, so changes made through it are seen by every other
	    * caller; null before initHskPicMap.
	    */
	   public static Map<String, Integer> getHskPicMap(){
		   return hskPicMap;
	   }

	   /**
	    * Null until initBctPicMap has run.
	    */
	   public static Map<String, Integer> getBctPicMap(){
		   return bctPicMap;
	   }
}
