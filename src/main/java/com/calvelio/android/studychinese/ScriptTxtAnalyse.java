/*
 * Replays a recorded lesson script from a text file on a background thread and turns each timed
 * line into updates on the hosting activity. The constructor reads the script's first line to set
 * the shared static format version. run then reads the file line by line, pausing or stopping
 * according to statusFlg, and passes each line to cmdAnalyse. cmdAnalyse keeps the timing, moves
 * the cursor and posts tab, toolbar, description and audio messages, then calls cmdDraw, which
 * creates and extends pens, shapes and text boxes on the current canvas. Changes to the views are
 * applied inside myHandler, and both methods share state: the previous command, the last point,
 * the chosen tool and colour, the selected text box and per-tab undo lists.
 */
package com.calvelio.android.studychinese;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.ralvetec.tiantian.R;
import com.ralvetec.tiantian.activity.StudyChinese;
import com.calvelio.android.studychinese.element.PenView;
import com.calvelio.android.studychinese.element.ShapeView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class ScriptTxtAnalyse extends Thread {
	
	/**
	 * Folder prefix joined directly with file names, so it must end with a separator; the
	 * constructor replaces it and the default file names.
	 */
	private String filepath = "/sdcard/android/studyenglish/";
	private String filename_script = "script1.txt";
	private String filename_mp3 = "sound1.mp3";

	/**
	 * Recording played by the Audio* script commands, separate from the lesson audio in
	 * filename_mp3.
	 */
	private String user_filename_mp3 = "sound1.mp3";
	
	
	private Activity ctx;
	/**
	 * The constructor casts the activity to StudyChinese, so any other Activity type throws
	 * ClassCastException.
	 */
	private StudyChinese studyChinese;
	
	/**
	 * Cursor image that point commands animate and that changes its image and size when the
	 * toolbar button changes.
	 */
	private ImageView mouse;
    /**
     * Canvas that drawing, text, undo, redo and clear commands act on; SwitchTab reassigns it on
     * the reader thread so the following commands already target the new tab.
     */
    public AbsoluteLayout curTabCanvas; // The current canvas
	
	/**
	 * Tokens of the line being processed, read by cmdDraw and, when it runs, by DescBarThread.
	 */
	private String[] curCmd;
	
	/**
	 * Static, so every instance shares it and the last constructor to run sets it; at 2 and above,
	 * drawn y values get OFFSET_Y added.
	 */
	public static int version = 0; //version 2 is last
	
	//发送消息用于播放动画
	public static final int MSG_MOUSEMOVE = 1;
	public static final int MSG_SWITCHTAB = 2;
	public static final int MSG_SELECTBUTTON = 3;
	public static final int MSG_SELECTCOLOR = 4;
	public static final int MSG_SELECTTOOL = 5;
	public static final int MSG_SELECTRECTANGLE = 6;
	//description
	public static final int MSG_DESCRIPTION1 = 7;
	public static final int MSG_DESCRIPTION2 = 8;
	public static final int MSG_SOUND = 9;
	
	//element add
	public static final int MSG_CREATE_PEN = 10;
	public static final int MSG_CREATE_SHAPE = 11;
	public static final int MSG_CREATE_TEXTVIEW = 12;
	public static final int MSG_DRAW_PEN = 13;
	public static final int MSG_DRAW_SHAPE = 14;
	public static final int MSG_DRAW_TEXTVIEW = 15;
	public static final int MSG_TEXT_INPUT = 16;
	public static final int MSG_TEXT_DEL = 17;
	public static final int MSG_UNDO = 18;
	public static final int MSG_REDO = 19;
	public static final int MSG_CLEAR = 20;
	public static final int MSG_SELBOX_HIDDEN = 21;
	public static final int MSG_TEXT_CLEAR = 22;
	public static final int MSG_TEXT_LINE = 23;
	public static final int MSG_TEXT_LINE_CHANGE = 24;
	
	/**
	 * The three cache codes collect lines for one text box and write them all at once when the
	 * cache ends.
	 */
	public static final int MSG_TEXT_CACHE_BEGIN = 25;
	public static final int MSG_TEXT_CACHE_LINE = 26;
	public static final int MSG_TEXT_CACHE_END = 27;
	
	/**
	 * Audio codes carry a string in message.obj: the total length for prepare, otherwise a
	 * playback position in milliseconds.
	 */
	public static final int MSG_AUDIO_PREPARE = 28;
	public static final int MSG_AUDIO_PLAY = 29;
	public static final int MSG_AUDIO_PAUSE = 30;
	public static final int MSG_AUDIO_STOP = 31;
	public static final int MSG_AUDIO_PROGRESS = 32;
	
		
	//TextView Cache
    private String[] curCacheText;
    /**
     * Both cache fields are touched only in myHandler: TextCacheBegin sizes the array, and each
     * TextCacheLine fills the slot at curCacheLine and advances it.
     */
    private int curCacheLine;
	
    /**
     * Command that chose the current drawing tool; at PointBegin its second token selects pen,
     * rectangle or text box. SelectButton for the pencil or rectangle is stored as the matching
     * selectTool or selectRectangle command, and other buttons leave it unchanged.
     */
    private String[] curDrawCMD;
    
	/**
	 * Name of the last switched tab; a Description command slides a bar only when this is picture1
	 * or picture2.
	 */
	private String tabStatus = "studentsoundbtn";
	
	/**
	 * readText checks this before each line, so a change takes effect only between lines.
	 */
	private int statusFlg = STATUS_PLAY;
	
	public final static int STATUS_STOP=-1;
	public final static int STATUS_PLAY=0;
	public final static int STATUS_PAUSE=1;
	public final static int STATUS_RESUME=2;
	
	/**
	 * Stays -1 until the first processed line, which starts the lesson audio and the timing clock.
	 */
	private long initialTime = -1;
	private long countTime = 0L;
	
	/**
	 * Moved forward by each pause's length in playResume, so time spent paused does not count as
	 * drift.
	 */
	private long timeInit = 0L;//init time
	private long countTimePause = 0L;//pause cost time offset
	private long timePause = 0L;//time start to pause
	
	/**
	 * Pause in milliseconds set by the last Delay line after drift correction; the line after the
	 * Delay sleeps this long, and point commands use it as the cursor animation length.
	 */
	long delayTimeCur = 0;
	
    private String[] preCmd;
    
    /**
     * Last point command; it starts at 0,0, so the first cursor animation starts from the origin.
     */
    private String[] prePointMoveCmd = {"0","PointMove","0","0"};
    private String[] curCmd_prePointMove = {"0","PointMove","0","0"};
    
    /**
     * Smallest change in x or y that counts as a move; at 0 every point command passes the check.
     */
    private int mouseCheckValue = 0; 

    /**
     * Per-tab drawing counters start at -1 so the first drawing on a tab is numbered 0.
     */
    private int curDrawID_Tab1 = -1;
    private int curDrawID_Tab2 = -1;
    private int curDrawID_Tab3 = -1;
    private int curDrawID_Tab4 = -1;
    
	/**
	 * View created by the latest PointBegin; later PointMove and PointEnd commands extend it.
	 */
	private View curDrawView = null;

	/**
	 * One list per tab, indexed by getCurTabIndex, of child indices that were hidden and then
	 * superseded by a new drawing; redo skips them.
	 */
	private ArrayList[] disabledDrawList = {new ArrayList(),new ArrayList(),new ArrayList(),new ArrayList()}; 
    
    /**
     * Last SelectColor command; its third token is passed to each new pen and shape.
     */
    private String[] curColorCMD = {"0","SelectColor","hong"};
    
    /**
     * PointBegin command of the stroke in progress, or null between strokes, which stops PointMove
     * from drawing.
     */
    private String[] beginCmd = null;
    private String[] endCmd = null;
	
	/**
	 * Line spacing last applied by TextLineChange; it starts at 1, so a first change to 1 is
	 * skipped.
	 */
	int lastlines = 1;
	
	/**
	 * Matches one whitespace character, so two spaces produce an empty token between them, e.g. "0
	 * Version 2" splits into "0", "", "Version", "2".
	 */
	private static final String SPLIT_CHAR = "\\s";//分隔符  
	
	/**
	 * Added to script y values in version 2 drawing, and added to a text box's top when TextSelect
	 * matches positions.
	 */
	private static final int OFFSET_Y = 31;
	
	/**
	 * Rebuilt by every AudioPrepare and AudioPlay; it is left null when setting the source or
	 * preparing fails, and later commands then skip it.
	 */
	public MediaPlayer mediaPlayerUser;
	/**
	 * Total recording length from AudioPrepare, used as the divisor for the progress percentage.
	 */
	public int userAudioLength;
	
	/**
	 * Both helpers implement Runnable, but their run methods are called directly on the reader
	 * thread, not started as threads.
	 */
	public MouseThread mouseThread;
	public SoundThread soundThread;
	
	/**
	 * Text box chosen by TextSelect; every text command does nothing while it is null.
	 */
	public BorderTextView curBorderTextView;
	
	/**
	 * Only the first line of the script is read here; the full replay happens later in run.
	 */
	public ScriptTxtAnalyse(Activity _ctx,String _filepath, String _filename_script, String _filename_mp3,String _user_filename_mp3)
	{
		this.ctx = _ctx;
		this.studyChinese = (StudyChinese)_ctx;
		this.mouse = _ctx.findViewById(R.id.cursor);
		
		filepath = _filepath;
		filename_script = _filename_script;
		filename_mp3 = _filename_mp3;
		
		user_filename_mp3 = _user_filename_mp3;
		
		curTabCanvas = ctx.findViewById(R.id.tabCanvas1);//初始化时，第一个白板
		
		try {
			//如果第一行是"0  Version 2"，那么版本号是2。
			InputStreamReader reader = null;   
			reader = new InputStreamReader(new FileInputStream(filepath + filename_script),"utf-8");
			BufferedReader bfr = new BufferedReader(reader);
			String firstLine = bfr.readLine();
			curCmd = firstLine.split(SPLIT_CHAR);
			// Splitting on single whitespace puts an empty token in the double-space form, so that
			// form is matched as a whole string; any other first line, such as an ordinary
			// command, gives version 1.
			if(firstLine.equals("0 Version 2") || firstLine.equals("0  Version 2") || (curCmd[1].equals("Version") && curCmd[2].equals("2")))
			{
				ScriptTxtAnalyse.version = 2;
			}
			else{
				ScriptTxtAnalyse.version = 1;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();	
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A single MouseThread is reused; each point command resets its animation before calling
		// run.
		mouseThread = new MouseThread();
	}

	   /**
	    * Holds this object's monitor for the whole replay, so the synchronized playResume can
	    * enter only while readText is inside wait or after the replay ends.
	    */
	   public void run() {
	        synchronized(this) {    //同步代码块
	            try {
					readText();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
	        }
	}

	 /**
	  * Truncates the file at path to zero bytes; mode "rw" creates the file if it does not exist.
	  */
	 public void deleteText(String path) {  
		    RandomAccessFile raf = null;  
		    try {  
		        raf = new RandomAccessFile(path, "rw");  
		        raf.setLength(0);// 直接将记录长度设置为0，即删除内容  
		    } catch (IOException e) {  
		        e.printStackTrace();  
		    }  
	}  
	
	/**
	 * Reads the script as UTF-8 one line at a time and checks the pause and stop flag before each
	 * line.
	 */
	private   synchronized void readText() throws IOException 
	{
		InputStreamReader reader = null; 
		BufferedReader bfr = null;
		
		String curLine;
		int rownum;
		try { 
    		reader = new InputStreamReader(new FileInputStream(filepath + filename_script),"utf-8");
			bfr = new BufferedReader(reader);
			rownum = 0;
			try {
			    curLine = bfr.readLine();
				while(curLine!=null)
				{
			 				           
    	              try {  
    	                  // wait releases the monitor until playResume calls notifyAll; an
    	                  // interrupt is logged and the current line is still processed.
    	                  if (statusFlg == STATUS_PAUSE) wait();  
    	                  if (statusFlg == STATUS_PLAY) notifyAll();  
    	                  // Stop takes effect before the next line; a line already in progress,
    	                  // including its sleep, finishes first.
    	                  if (statusFlg == STATUS_STOP) break;  
    	              } catch (InterruptedException e) {  
                          e.printStackTrace();
                      } 
    	              
					cmdAnalyse(curLine);
			 					
					rownum++;
					curLine = bfr.readLine();						
				}		
			}catch(IOException e)
			{
				e.printStackTrace();
			}
		}catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}catch(IOException e)
		{
			e.printStackTrace();
		}finally
		{
			// Closing the BufferedReader also closes the reader and file stream it wraps.
			if(bfr != null)bfr.close();
		}
		
	}
	
	/**
	 * Only sets the flag; the reader pauses at the start of the next line, after any sleep in
	 * progress, and the recorded time lets playResume measure the pause.
	 */
	public void playPause() throws Exception {
		if(statusFlg == STATUS_PLAY){
			statusFlg = STATUS_PAUSE;
			timePause = System.currentTimeMillis(); //episode
		}
	}

	/**
	 * E.g. paused at 10000 ms and resumed at 13000 ms moves timeInit forward by 3000 ms, so the
	 * drift check in cmdAnalyse ignores the pause.
	 */
	public synchronized void playResume() throws Exception {
		if(statusFlg == STATUS_PAUSE){
			statusFlg = STATUS_PLAY;
			notifyAll(); // wakes readText from its wait
			countTimePause = System.currentTimeMillis() - timePause; //offset
			this.timeInit = timeInit + countTimePause;
		}
	}

	/**
	 * Not synchronized and sends no notify; the reader sees the flag at its next check.
	 */
	public void playStop() throws Exception {
		statusFlg = STATUS_STOP;
	}

	/**
	 * Splits one script line into time, command and arguments, updates the timing and cursor,
	 * posts UI messages for the tab, toolbar, description and audio commands, then passes drawing
	 * and text commands to cmdDraw. Command names are compared case-insensitively.
	 */
	public void cmdAnalyse(String _curLine)
	{
		curCmd = _curLine.split(SPLIT_CHAR);
		
		//proccess blank in TextLine , TextCacheLine command
		if(curCmd.length >= 2 && curCmd[1].equalsIgnoreCase("TextLine")) {
			String[] newCmd = {curCmd[0],curCmd[1], _curLine.substring(_curLine.indexOf("TextLine") + 8)};
			curCmd = newCmd;
	    }
		if(curCmd.length >= 2 && curCmd[1].equalsIgnoreCase("TextCacheLine")) {
			String[] newCmd = {curCmd[0],curCmd[1], _curLine.substring(_curLine.indexOf("TextCacheLine") + 13)};
			curCmd = newCmd;
	    }
		
		// Only lines with 2 to 5 tokens are processed; a blank line splits into one empty token
		// and longer lines are dropped whole.
		if(curCmd.length >= 2 && curCmd.length < 6)
		{
			Message message = new Message();
			// On the first processed line the lesson audio is prepared and started on this thread,
			// and only then is timeInit recorded, so elapsed time counts from after the prepare
			// returns.
			if(initialTime == -1) {
				soundThread = new SoundThread(filename_mp3);
				soundThread.run();
			
				initialTime = timeStr2Long(curCmd[0]);
				timeInit = System.currentTimeMillis();
				if(curCmd[1].equalsIgnoreCase("Delay")) {
					delayTimeCur = timeStr2Long(curCmd[2]);
				}
			}
			
			// The cursor slides from the previous point to this one over the last Delay length, so
			// a move's speed follows the delay written before it.
			if(curCmd[1].equalsIgnoreCase("PointMove") || curCmd[1].equalsIgnoreCase("PointBegin") || curCmd[1].equalsIgnoreCase("PointEnd")){
				long mouseDurationMillis = delayTimeCur;	
				
				if(Math.abs(Float.parseFloat(curCmd[2]) - Float.parseFloat(prePointMoveCmd[2])) >= mouseCheckValue
						|| Math.abs(Float.parseFloat(curCmd[3]) - Float.parseFloat(prePointMoveCmd[3])) >= mouseCheckValue ) {
					if(ScriptTxtAnalyse.version >= 2){
						mouseThread.setAnimationTrans(Float.parseFloat(prePointMoveCmd[2]), Float.parseFloat(prePointMoveCmd[3]), 
								Float.parseFloat(curCmd[2]), Float.parseFloat(curCmd[3]), mouseDurationMillis);
					}else{
						mouseThread.setAnimationTrans(Float.parseFloat(prePointMoveCmd[2]), Float.parseFloat(prePointMoveCmd[3]), 
								Float.parseFloat(curCmd[2]), Float.parseFloat(curCmd[3]), mouseDurationMillis);
					}
					mouseThread.run();
				}
				
				curCmd_prePointMove = curCmd;
			}
			
			// The delay set by a Delay line is spent before the line that follows it is acted on.
			if(preCmd != null && "Delay".equalsIgnoreCase(preCmd[1]))
			{
				try {
					sleep(delayTimeCur);//cmd1 delay cmd2
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			
			//correct the Motion Trajectory
			if(initialTime != -1 && curCmd[1].equalsIgnoreCase("Delay")) {
				try {
					delayTimeCur = timeStr2Long(curCmd[2]);
					//analysis time
					countTime = System.currentTimeMillis() - timeInit;
					long misTime = countTime - (timeStr2Long(curCmd[0]) - delayTimeCur);
					if(misTime > 0){
						if(delayTimeCur >= misTime){
							delayTimeCur = delayTimeCur - Math.abs(misTime);
						}else{
							delayTimeCur = 0;		
						}						
					}
					
					if(misTime < 0){
					    delayTimeCur = delayTimeCur + Math.abs(misTime);	
					}
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
			
			// A tab name not listed here still updates tabStatus and the tab bar but leaves the
			// current canvas unchanged.
			if(curCmd[1].equalsIgnoreCase("SwitchTab")){
				tabStatus = curCmd[2];
				if("studentsoundbtn".equalsIgnoreCase(curCmd[2])){
					curTabCanvas = ctx.findViewById(R.id.tabCanvas1);//0
				}else if("remarkbtn".equalsIgnoreCase(curCmd[2])){
					curTabCanvas = ctx.findViewById(R.id.tabCanvas2);//1
				}else if("picture1".equalsIgnoreCase(curCmd[2])){
					curTabCanvas = ctx.findViewById(R.id.tabCanvas3);//2
				}else if("picture2".equalsIgnoreCase(curCmd[2])){
					curTabCanvas = ctx.findViewById(R.id.tabCanvas4);//3
				}					
				message.what = MSG_SWITCHTAB;
				message.obj = curCmd[2];
				myHandler.sendMessage(message);
			}
			
			// Undo, redo and clear buttons are handled in cmdDraw; here only the tool choice and
			// the toolbar highlight change.
			if(curCmd[1].equalsIgnoreCase("SelectButton")){						
				if(curCmd[2].equalsIgnoreCase("BTN_WORD")){
				  curDrawCMD = curCmd;
				}else if(curCmd[2].equalsIgnoreCase("BTN_PENCIL")){
				  curDrawCMD = new String[]{"", "selectTool", "pencil1"};
				}else if(curCmd[2].equalsIgnoreCase("BTN_RECTANGLE")){
				  curDrawCMD = new String[]{"","selectRectangle","rectangle"};
				}
				Log.d("ToolBar Change Button", "[" + curCmd[0] + "," + curCmd[1] + "," + curCmd[2] + "]");
				message.what = MSG_SELECTBUTTON;
				message.obj = curCmd[2];
				myHandler.sendMessage(message);				
			}
			
			if(curCmd[1].equalsIgnoreCase("SelectColor")){
			    curColorCMD = curCmd;
				message.what = MSG_SELECTCOLOR;
				message.obj = curCmd[2];
				myHandler.sendMessage(message);				
			}
			
			if(curCmd[1].equalsIgnoreCase("selectRectangle")){
			    curDrawCMD = curCmd;
	            Log.d("ToolBar Change Shape", "[" + curDrawCMD[0] + "," + curDrawCMD[1] + "," + curDrawCMD[2] + "]");
				message.what = MSG_SELECTRECTANGLE;
				message.obj = curCmd[2];
				myHandler.sendMessage(message);				
			}
			
			if(curCmd[1].equalsIgnoreCase("selectTool")){
			    curDrawCMD = curCmd;
	            Log.d("ToolBar Change pen", "[" + curDrawCMD[0] + "," + curDrawCMD[1] + "," + curDrawCMD[2] + "]");
				message.what = MSG_SELECTTOOL;
				message.obj = curCmd[2];
				myHandler.sendMessage(message);					
			}
			
			// On any other tab message.what stays 0, which myHandler ignores.
			if(curCmd[1].equalsIgnoreCase("Description")){
				if("picture1".equalsIgnoreCase(tabStatus)){
					message.what = MSG_DESCRIPTION1;
				}
				if("picture2".equalsIgnoreCase(tabStatus)){
					message.what = MSG_DESCRIPTION2;
				}
				message.obj = curCmd[2];
		    	myHandler.sendMessage(message);
			}
			// Either command forwards its third token; the handler acts only on "start" or "end".
			if(curCmd[1].equalsIgnoreCase("sound_start") || curCmd[1].equalsIgnoreCase("sound_end")){
				message.what = MSG_SOUND;				
				message.obj = curCmd[2];
				myHandler.sendMessage(message);	
			}
			
			if(curCmd[1].equalsIgnoreCase("AudioPrepare")){
				message.what = MSG_AUDIO_PREPARE;
				message.obj = curCmd[2];
				myHandler.sendMessage(message);	
			}else if(curCmd[1].equalsIgnoreCase("AudioPlay")){
				message.what = MSG_AUDIO_PLAY;
				message.obj = curCmd[2];
				myHandler.sendMessage(message);	
			}else if(curCmd[1].equalsIgnoreCase("AudioPause")){
				message.what = MSG_AUDIO_PAUSE;
				message.obj = curCmd[2];
				myHandler.sendMessage(message);					
			}else if(curCmd[1].equalsIgnoreCase("AudioStop")){
				message.what = MSG_AUDIO_STOP;
				message.obj = curCmd[2];
				myHandler.sendMessage(message);					
			}else if(curCmd[1].equalsIgnoreCase("AudioProgress")){
				message.what = MSG_AUDIO_PROGRESS;
				message.obj = curCmd[2];
				myHandler.sendMessage(message);					
			}
			
			// Runs before prePointMoveCmd is updated below, so pen segments in cmdDraw still see
			// the previous point.
			cmdDraw();
			
			preCmd = curCmd;
			
			if(curCmd[1].equalsIgnoreCase("PointMove") || curCmd[1].equalsIgnoreCase("PointBegin") || curCmd[1].equalsIgnoreCase("PointEnd")){
			   prePointMoveCmd = curCmd;
			}					
		}
	}
		
	/**
	 * Converts seconds written as a decimal string to milliseconds, truncating, e.g. "2.5" gives
	 * 2500; an unparsable string throws NumberFormatException.
	 */
	public long timeStr2Long(String _timeSecond)
	{
		float f = Float.parseFloat(_timeSecond);
		return (long) (f*1000);
	}
	
    /**
     * Copies an asset of the same name into filepath, creating the folder first; the loop ends
     * when read reports no more bytes.
     */
    private void copyFile2SD(String _fileName) throws IOException { // 复制文件到手机
    	
        InputStream myInput = this.ctx.getAssets().open(_fileName);
        String outFileName = filepath + _fileName;
        
        File folder = new File(filepath);
        if(!folder.exists()){
        	folder.mkdirs();
        }
        
        OutputStream myOutput = new FileOutputStream(outFileName);
        
        byte[] buffer = new byte[1024];
        int length = myInput.read(buffer);
        while (length > 0) {
            myOutput.write(buffer, 0, length);
            length = myInput.read(buffer);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }
    
    /**
     * Only posts the prepared animation to myHandler; the cursor moves on the handler's thread.
     */
    public class MouseThread implements Runnable
    {  
        private TranslateAnimation mouseAnimationTrans;
        
        public void run() {
        	try{
        		Message message = new Message();      		
        		message.what = MSG_MOUSEMOVE;				
				message.obj = mouseAnimationTrans;
				myHandler.sendMessage(message);     		
        	}catch (Exception ex) {
				ex.printStackTrace();
			}
        }
        
        /**
         * A new animation is built on each call, so a message already queued keeps its own start,
         * end and duration.
         */
        public void setAnimationTrans(Float _StartX, Float _StartY, Float _EndX, Float _EndY, long _durationMillis){
        	mouseAnimationTrans = new TranslateAnimation(_StartX, _EndX, _StartY, _EndY);
    	    mouseAnimationTrans.setDuration(_durationMillis);
        }
    } 
    
    /**
     * Reads the outer curCmd when run is called, not when it is constructed; on a tab other than
     * picture1 or picture2 the message code stays 0.
     */
    public class DescBarThread implements Runnable
    {  
        private String mTabStatus = "picture1";
        
        public DescBarThread(String _tabStatus){
        	mTabStatus = _tabStatus;
        }
        
        public void run() {
        	try{
        		Message message = new Message();      		
            	if("picture1".equalsIgnoreCase(mTabStatus)){
    				message.what = MSG_DESCRIPTION1;
    			}
            	if("picture2".equalsIgnoreCase(mTabStatus)){
    				message.what = MSG_DESCRIPTION2;
    			}
				message.obj = curCmd[2];
				myHandler.sendMessage(message);    		
        	}catch (Exception ex) {
				ex.printStackTrace();
			}
        }
    } 
    
	/**
	 * Plays the lesson audio with one player created with this object; run sets the source,
	 * prepares synchronously and starts.
	 */
	public class SoundThread implements Runnable  
	{  
	    private MediaPlayer mp = new MediaPlayer();
	    private String audiofile="";
	    
	    public SoundThread(String _audiofile){
	    	audiofile = _audiofile;    	
	    }
	    
	    public void run() {
	    	try{
	    		mp.setDataSource(filepath + audiofile);
				mp.prepare();
    			mp.start();
	    	}catch (Exception ex) {
				ex.printStackTrace();
			}
	    }
	    
	    /**
	     * pause and play act only when the playing state differs, so repeated calls do nothing.
	     */
	    public void pause(){
	    	if(mp.isPlaying()){
	    		mp.pause();
	    	}
	    }
	    
	    public void play(){
	    	if(!mp.isPlaying()){
	    		mp.start();
	    	}
	    }
	    
	    /**
	     * After close the player is released and cannot be used again.
	     */
	    public void close(){
	    	mp.stop();
	    	mp.release();	    	
	    }

	} 
    
    /**
     * Acts on the command in curCmd. Text commands use the box selected by TextSelect, button
     * commands edit the current canvas, and PointBegin, PointMove and PointEnd create and size a
     * pen, rectangle or text box from curDrawCMD.
     */
    public void cmdDraw(){
        if(curCmd[1].equalsIgnoreCase("TextSelect")){	
    	    Message message = new Message();
	    	message.what = MSG_SELBOX_HIDDEN;
			myHandler.sendMessage(message);
			
			
			int iChildCnt = curTabCanvas.getChildCount(); 
			for(int i=0;i<iChildCnt;i++){
				View childView = curTabCanvas.getChildAt(i);		
				// Only visible children whose class is exactly BorderTextView count, and the
				// script gives the top shifted by OFFSET_Y; e.g. a box at left 100, top 200
				// matches "TextSelect 100 231". If several match, the last one wins; if none
				// match, the earlier selection stays.
				if(childView.getVisibility() == View.VISIBLE && BorderTextView.class.getName().equalsIgnoreCase(childView.getClass().getName())){
					if(childView.getLeft() == Integer.parseInt(curCmd[2]) && childView.getTop() + OFFSET_Y == Integer.parseInt(curCmd[3])){
						curBorderTextView = (BorderTextView)childView;
					}
				}
			}
	
        }
        
        // Starts a cached block; the third token is the number of lines to expect.
        if(curCmd[1].equalsIgnoreCase("TextCacheBegin")){
            if(curBorderTextView != null){
	    	    Message message = new Message();
		    	message.what = MSG_TEXT_CACHE_BEGIN;
				Object[] obj = new Object[6];
	        	obj[0] = curBorderTextView;
	        	obj[1] = curCmd[2];
	        	message.obj = obj;
				myHandler.sendMessage(message);  
            }
        }
        
        if(curCmd[1].equalsIgnoreCase("TextCacheLine")) {
 	        if(curBorderTextView != null){
 	        	if(curCmd.length == 3) {
 	    			Object[] obj = new Object[6];
 		        	obj[0] = curBorderTextView;
 		        	obj[1] = curCmd[2];
 		    	    
 		    	    Message message = new Message();
 			    	message.what = MSG_TEXT_CACHE_LINE;
 					message.obj = obj;
 					myHandler.sendMessage(message); 
 					
 	         	}
 	        	else {
 		        	Log.d("TextInput command illegal", curCmd[0]);
     			}
 		    }				
        }
        
        if(curCmd[1].equalsIgnoreCase("TextCacheEnd")){
            if(curBorderTextView != null){
	    	    Message message = new Message();
		    	message.what = MSG_TEXT_CACHE_END;
				Object[] obj = new Object[6];
	        	obj[0] = curBorderTextView;
	        	obj[1] = curCmd[2];
	        	message.obj = obj;
				myHandler.sendMessage(message);  
            }
        } 
        
        // Empties the selected box; its position and size are kept.
        if(curCmd[1].equalsIgnoreCase("TextClear")){
            if(curBorderTextView != null){
	    	    Message message = new Message();
		    	message.what = MSG_TEXT_CLEAR;
				message.obj = curBorderTextView;
				myHandler.sendMessage(message);  
            }
        }   
        
        // The third token is the new line spacing, applied only when it differs from the last
        // value.
        if(curCmd[1].equalsIgnoreCase("TextLineChange")){
            if(curBorderTextView != null){
	    	    Message message = new Message();
		    	message.what = MSG_TEXT_LINE_CHANGE;
				Object[] obj = new Object[6];
	        	obj[0] = curBorderTextView;
	        	obj[1] = curCmd[2];	    	    
	    	    message.obj = obj;
				myHandler.sendMessage(message);  
            }
        }
        
        if(curCmd[1].equalsIgnoreCase("TextLine")) {
 	        if(curBorderTextView != null){
 	        	if(curCmd.length == 3) {
 	    			Object[] obj = new Object[6];
 		        	obj[0] = curBorderTextView;
 		        	obj[1] = curCmd[2];
 		    	    
 		    	    Message message = new Message();
 			    	message.what = MSG_TEXT_LINE;
 					message.obj = obj;
 					myHandler.sendMessage(message); 
 				}
 	        	else {
 		        	Log.d("TextInput command illegal", curCmd[0]);
     			}
 		    }				
        }
        
        // Requires exactly 3 tokens, so each TextInput carries one word without spaces; others are
        // logged and dropped.
        if(curCmd[1].equalsIgnoreCase("TextInput")){
            if(curBorderTextView != null){
    			Object[] obj = new Object[6];
            	obj[0] = curBorderTextView;
            	
            	if(curCmd.length == 3) {
            	    obj[1] = curCmd[2];	    	    
        		    Message message = new Message();
	    	        message.what = MSG_TEXT_INPUT;
				    message.obj = obj;
				    myHandler.sendMessage(message);  		
			    }
            	else {
	            	Log.d("TextInput command illegal", curCmd[0]);
				}
            } 
        }
      
        if(curCmd[1].equalsIgnoreCase("TextSpace")){
            if(curBorderTextView != null){
    			Object[] obj = new Object[6];
            	obj[0] = curBorderTextView;
            	obj[1] = " ";
        		Message message = new Message();
	    	    message.what = MSG_TEXT_INPUT;
				message.obj = obj;
				myHandler.sendMessage(message);  
            }
        }
        
        // Sends a newline that the handler stores as "\n " so the break keeps visible width;
        // TextDel later removes that pair together.
        if(curCmd[1].equalsIgnoreCase("TextReturn")){
            if(curBorderTextView != null){
    			Object[] obj = new Object[6];
            	obj[0] = curBorderTextView;
            	obj[1] = "\n";
        		Message message = new Message();
	    	    message.what = MSG_TEXT_INPUT;
				message.obj = obj;
				myHandler.sendMessage(message);  
            }
        }
        
        // Checks the current text here so nothing is posted for an empty box.
        if(curCmd[1].equalsIgnoreCase("TextDel")){
            if(curBorderTextView != null){
        	    Log.d("Del Text", curCmd[1]);
        		String text = (String)curBorderTextView.getText();
        		if(text.length() > 0){
        		    Message message = new Message();
        	        message.what = MSG_TEXT_DEL;
        	        message.obj = curBorderTextView;
        	        myHandler.sendMessage(message);
        		}	       
            }
        }        
        
        if(curCmd[1].equalsIgnoreCase("SelectButton"))
		{
	        View ctlView = null;
			// Hides the topmost visible child of the current canvas, whatever kind of drawing it
			// is.
			if(curCmd[2].equalsIgnoreCase("BTN_UNDO")){				
				int tabIndex = getCurTabIndex();
				for(int i=curTabCanvas.getChildCount()-1;i>=0;i--){
					if(curTabCanvas.getChildAt(i).getVisibility() == View.VISIBLE){
						ctlView = curTabCanvas.getChildAt(i);
						break;
					}
				}
				if(ctlView!=null){
	        	    Message message = new Message();
	    	        message.what = MSG_UNDO;
	    	        message.obj = ctlView;
	    	        myHandler.sendMessage(message);
				}
			}
			
			// Scans from the top child down, keeping the last invisible, non-disabled child seen;
			// at the first visible child it takes the child above it after skipping disabled
			// indices. E.g. child 0 visible, 1 and 2 hidden: child 1 is redone, or child 2 if 1 is
			// disabled. With no visible child the lowest hidden one is kept; past the end
			// getChildAt gives null and nothing is posted.
			if(curCmd[2].equalsIgnoreCase("BTN_REDO")){
				ctlView = null;
				int tabIndex = getCurTabIndex();
				for(int i=curTabCanvas.getChildCount()-1;i>=0;i--){
					if(curTabCanvas.getChildAt(i).getVisibility() == View.INVISIBLE && disabledDrawList[tabIndex].indexOf(i) < 0){
						ctlView = curTabCanvas.getChildAt(i);
					}
					if(curTabCanvas.getChildAt(i).getVisibility() == View.VISIBLE){
						// skip the elements that were disabled by a later drawing
						while(disabledDrawList[tabIndex].indexOf(i+1) >= 0) {
							i++;
						}
						ctlView = curTabCanvas.getChildAt(i+1);
						break;
					}
				}
				if(ctlView != null){
	        	    Message message = new Message();
	    	        message.what = MSG_REDO;
	    	        message.obj = ctlView;
	    	        myHandler.sendMessage(message);				    
				}
			}
			
			// Clear hides every child rather than removing it, so child indices used by undo, redo
			// and the disabled lists stay valid.
			if(curCmd[2].equalsIgnoreCase("BTN_CLEAR")){
	    	    Message message = new Message();
		    	message.what = MSG_CLEAR;
		    	message.obj = curTabCanvas;
		    	myHandler.sendMessage(message);	
			}	
		}
        
        // Starts a stroke: it records the start point and, when a tool is chosen, creates a view
        // on the current canvas.
        if(curCmd[1].equalsIgnoreCase("PointBegin"))
		{
	    	Message message = new Message();
	    	message.what = MSG_SELBOX_HIDDEN;
			myHandler.sendMessage(message);
			
			beginCmd = curCmd;
			
			// Without a chosen tool no view is created, and cmdDraw ends here since nothing later
			// applies to PointBegin.
			if(curDrawCMD == null || curDrawCMD[1] == null)
			    return;
			    		
			if(curDrawCMD[1].equalsIgnoreCase("selectTool")){
				setDisabledDraw();
				
				Object[] obj = new Object[6];
				obj[0] = new PenView(ctx,curDrawCMD[2],curColorCMD[2]);//pen1,hong2,5
				curDrawView = (PenView)obj[0];
				obj[1] = curTabCanvas;
				
				Message message1 = new Message();
    	    	message1.what = MSG_CREATE_PEN;
    	    	message1.obj = obj;
    	    	myHandler.sendMessage(message1);		
    	    	// Counted on the reader thread right after posting, before the handler has added
    	    	// the view.
    	    	savecurDrawID();

			}
			
			if(curDrawCMD[1].equalsIgnoreCase("selectRectangle")){
				setDisabledDraw();
				
				Object[] obj = new Object[6];
				obj[0] = new ShapeView(ctx,curDrawCMD[2],curColorCMD[2]);
				curDrawView = (ShapeView)obj[0];//rectangle,hong

				obj[1] = curTabCanvas;
				
				Message message1 = new Message();
    	    	message1.what = MSG_CREATE_SHAPE;
    	    	message1.obj = obj;
    	    	myHandler.sendMessage(message1);   
    	    	savecurDrawID();

			}		
			
			if(curDrawCMD[1].equalsIgnoreCase("SelectButton") && curDrawCMD[2].equalsIgnoreCase("BTN_WORD")){
				setDisabledDraw();
				
	    	    Object[] obj = new Object[6];
	    	    obj[0] = new BorderTextView(ctx);
	    	    curDrawView = (BorderTextView)obj[0];
	    	    obj[1] = curTabCanvas;
	    	    Message message1 = new Message();
    	    	message1.what = MSG_CREATE_TEXTVIEW;
    	    	message1.obj = obj;
    	    	myHandler.sendMessage(message1);  
    	    	savecurDrawID();
	        }			
			
			Log.d("drawCreate",String.valueOf(getCurTabDrawID()));			
			endCmd = null;
		}
        
        // Draws only between PointBegin and PointEnd, and only for moves that pass the
        // mouseCheckValue threshold.
        if(curCmd[1].equalsIgnoreCase("PointMove") && beginCmd != null) {	
        	if(Math.abs(Float.parseFloat(curCmd[2]) - Float.parseFloat(prePointMoveCmd[2])) >= mouseCheckValue
        		|| Math.abs(Float.parseFloat(curCmd[3]) - Float.parseFloat(prePointMoveCmd[3])) >= mouseCheckValue ) {
        	
  	        if(curDrawView != null){
				// A pen adds a segment from the previous point to this one.
				if(curDrawCMD[1].equalsIgnoreCase("selectTool")){
	    			Object[] obj = new Object[6];
	    	    	obj[0] = (PenView)curDrawView;
    				obj[1] = Float.parseFloat(prePointMoveCmd[2]);
    				obj[2] = Float.parseFloat(prePointMoveCmd[3]);
    				obj[3] = Float.parseFloat(curCmd[2]);
    				obj[4] = Float.parseFloat(curCmd[3]);
    				
    				// Version 2 scripts give y without OFFSET_Y, e.g. script y 100 is drawn at
    				// 131.
    				if(ScriptTxtAnalyse.version >= 2){
    					obj[2] = Float.parseFloat(prePointMoveCmd[3]) + OFFSET_Y;
    					obj[4] = Float.parseFloat(curCmd[3]) + OFFSET_Y;
    				}
    	        				
    				Message message = new Message();
    	    	    message.what = MSG_DRAW_PEN;
    	    	    message.obj = obj;
    	    	    myHandler.sendMessage(message);
				}
				
				// A rectangle is redrawn from the stroke's start point to the current point on
				// each move.
				if(curDrawCMD[1].equalsIgnoreCase("selectRectangle")){
					
					Object[] obj = new Object[6];
					obj[0] = (ShapeView)curDrawView;
    				obj[1] = Float.parseFloat(beginCmd[2]);//begin
    				obj[2] = Float.parseFloat(beginCmd[3]);
    				obj[3] = Float.parseFloat(curCmd[2]);
    				obj[4] = Float.parseFloat(curCmd[3]);
    				
    				if(ScriptTxtAnalyse.version >= 2){
    					obj[2] = Float.parseFloat(beginCmd[3]) + OFFSET_Y;
    					obj[4] = Float.parseFloat(curCmd[3]) + OFFSET_Y;
    				}
    	        				
    				Message message = new Message();
    	    	    message.what = MSG_DRAW_SHAPE;
    	    	    message.obj = obj;
    	    	    myHandler.sendMessage(message);
				}
				
				if(curDrawCMD[1].equalsIgnoreCase("SelectButton") && curDrawCMD[2].equalsIgnoreCase("BTN_WORD")){
	    			Object[] obj = new Object[6];
	    	    	obj[0] = (BorderTextView)curDrawView;
    				obj[1] = Float.parseFloat(beginCmd[2]);
    				obj[2] = Float.parseFloat(beginCmd[3]);
    				obj[3] = Float.parseFloat(curCmd[2]);
    				obj[4] = Float.parseFloat(curCmd[3]);
    				
    				if(ScriptTxtAnalyse.version >= 2){
    					obj[2] = Float.parseFloat(beginCmd[3]) + OFFSET_Y;
    					obj[4] = Float.parseFloat(curCmd[3]) + OFFSET_Y;
    				}
    	        				
    				Message message = new Message();
    	    	    message.what = MSG_DRAW_TEXTVIEW;
    	    	    message.obj = obj;
    	    	    myHandler.sendMessage(message);
				}
			}        
		}	        	
        }
        
        // Finishes the stroke with a last pen segment, a final rectangle, or a fixed-height text
        // box, then clears beginCmd so later moves do not draw.
        if(curCmd[1].equalsIgnoreCase("PointEnd"))
		{
			endCmd = curCmd;

			if(curDrawView != null){
				if(curDrawCMD[1].equalsIgnoreCase("selectTool")){
					Object[] obj = new Object[6];
	    	    	obj[0] = (PenView)curDrawView;
					obj[1] = Float.parseFloat(prePointMoveCmd[2]);
					obj[2] = Float.parseFloat(prePointMoveCmd[3]);
					obj[3] = Float.parseFloat(curCmd[2]);
					obj[4] = Float.parseFloat(curCmd[3]);	        				        
					if(ScriptTxtAnalyse.version >= 2){
						obj[2] = Float.parseFloat(prePointMoveCmd[3]) + OFFSET_Y;
						obj[4] = Float.parseFloat(curCmd[3]) + OFFSET_Y;
					}
					
					Message message = new Message();
	    	    	message.what = MSG_DRAW_PEN;
	    	    	message.obj = obj;
	    	    	myHandler.sendMessage(message);
				}
				
				if(curDrawCMD[1].equalsIgnoreCase("selectRectangle")){
					Object[] obj = new Object[6];
	    	    	obj[0] = (ShapeView)curDrawView;
					obj[1] = Float.parseFloat(beginCmd[2]);
					obj[2] = Float.parseFloat(beginCmd[3]);
					obj[3] = Float.parseFloat(curCmd[2]);
					obj[4] = Float.parseFloat(curCmd[3]);	        				        
					if(ScriptTxtAnalyse.version >= 2){
						obj[2] = Float.parseFloat(beginCmd[3]) + OFFSET_Y;
						obj[4] = Float.parseFloat(curCmd[3]) + OFFSET_Y;
					}
					
					Message message = new Message();
	    	    	message.what = MSG_DRAW_SHAPE;
	    	    	message.obj = obj;
	    	    	myHandler.sendMessage(message);
				}
				
				// The text box spans from the start point to 10 past the end x and is one
				// LineHeight tall regardless of the end y. E.g. start (100,200) and end x 300 give
				// (100,200) to (310, 200 + LineHeight); in version 2 both y values also get +31.
				if(curDrawCMD[1].equalsIgnoreCase("SelectButton") && curDrawCMD[2].equalsIgnoreCase("BTN_WORD")){
	    			Object[] obj = new Object[6];
	    	    	obj[0] = (BorderTextView)curDrawView;
    				obj[1] = Float.parseFloat(beginCmd[2]);
    				obj[2] = Float.parseFloat(beginCmd[3]);
    				obj[3] = Float.parseFloat(curCmd[2])+10;
    				obj[4] = Float.parseFloat(beginCmd[3]) + BorderTextView.LineHeight;
    				if(ScriptTxtAnalyse.version >= 2){
    					obj[2] = Float.parseFloat(beginCmd[3]) + OFFSET_Y;
    					obj[4] = Float.parseFloat(beginCmd[3]) + BorderTextView.LineHeight + OFFSET_Y;
    				}
    				
    				Message message = new Message();
    	    	    message.what = MSG_DRAW_TEXTVIEW;
    	    	    message.obj = obj;
    	    	    myHandler.sendMessage(message);
				}
			}
			
			beginCmd = null;
		}
        
    }
    
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, and
     * every view change below runs there.
     */
    public Handler myHandler = new Handler(){
    	TranslateAnimation tranAnim;
    	float startX;
    	float endX;
    	
    	// Shared by all cases of handleMessage and reassigned from each message's payload before
    	// use.
    	Object[] obj = new Object[6];
    	
        public void handleMessage(Message msg){        	
        	switch(msg.what){
        	// fillAfter keeps the cursor at the animation's end point instead of snapping back.
        	case MSG_MOUSEMOVE:	        		
        		tranAnim = (TranslateAnimation)msg.obj;
        		
        		tranAnim.setFillAfter(true);
        	    mouse.startAnimation(tranAnim);        	    
        	    ((View)mouse.getParent()).invalidate();
        	    
				break;
			case MSG_SWITCHTAB:
				TabBarView tab = ctx.findViewById(R.id.tab);
				tab.switchTab((String)msg.obj);				
				tab.invalidate();
				break;
			case MSG_SELECTBUTTON:
			case MSG_SELECTCOLOR:
			case MSG_SELECTTOOL:
			case MSG_SELECTRECTANGLE:
				PaintToolLayout paintTool = ctx.findViewById(R.id.paintTool);
				if(msg.what == MSG_SELECTBUTTON)
				{
					paintTool.selectButton((String)msg.obj);	
					
					// Each tool gets its own cursor image and size; the pencil cursor is also
					// placed 40 pixels higher.
					if("BTN_WORD".equalsIgnoreCase((String)msg.obj)){
						mouse.setImageResource(R.drawable.cursorword); 
						AbsoluteLayout.LayoutParams view_para = new AbsoluteLayout.LayoutParams(28,23, 0, 0);
					    mouse.setLayoutParams(view_para);
					}else if("BTN_PENCIL".equalsIgnoreCase((String)msg.obj)){
						mouse.setImageResource(R.drawable.cursorpen); 
						AbsoluteLayout.LayoutParams view_para = new AbsoluteLayout.LayoutParams(40,40, 0, -40);
					    mouse.setLayoutParams(view_para);
					}else if("BTN_RECTANGLE".equalsIgnoreCase((String)msg.obj)){
						mouse.setImageResource(R.drawable.cursor); 
						AbsoluteLayout.LayoutParams view_para = new AbsoluteLayout.LayoutParams(15,21, 0, 0);
					    mouse.setLayoutParams(view_para);
					}				
				}
				if(msg.what == MSG_SELECTCOLOR)
				{
					paintTool.selectColor((String)msg.obj);			
				}
				if(msg.what == MSG_SELECTRECTANGLE)
				{
					paintTool.selectRectangle((String)msg.obj);			
				}
				if(msg.what == MSG_SELECTTOOL)
				{
					paintTool.selectTool((String)msg.obj);			
				}
				paintTool.invalidate();
				break;
			// open slides the bar from x 770 to -30 and close slides it back, over 5 seconds at a
			// fixed y of 390; any other value reuses startX and endX from the previous
			// description.
			case MSG_DESCRIPTION1:
				//描述条显示&隐藏				
				View descBar1 = ctx.findViewById(R.id.descBar1);							
				if("open".equalsIgnoreCase((String)msg.obj)){
					startX = 770f;
					endX = -30f;//net distance 30
				}
				if("close".equalsIgnoreCase((String)msg.obj)){
					startX = -30f;
					endX = 770f;
				}
			    tranAnim = new TranslateAnimation(startX, endX, 390f, 390f);//cancel vertical shift
			    tranAnim.setDuration(5000);
			    tranAnim.setFillAfter(true);
	    	    descBar1.startAnimation(tranAnim);
				descBar1.invalidate();
				break;
			case MSG_DESCRIPTION2:
				//描述条显示&隐藏				
				View descBar2 = ctx.findViewById(R.id.descBar2);							
				if("open".equalsIgnoreCase((String)msg.obj)){
					startX = 770f;
					endX = -30f;
				}
				if("close".equalsIgnoreCase((String)msg.obj)){
					startX = -30f;
					endX = 770f;
				}
			    tranAnim = new TranslateAnimation(startX, endX, 390f, 390f);
			    tranAnim.setDuration(5000);
			    tranAnim.setFillAfter(true);
	    	    descBar2.startAnimation(tranAnim);
				descBar2.invalidate();
				break;
			// start shows the play2 image and end shows play1; any other value leaves the image as
			// it is.
			case MSG_SOUND:
				ImageView playbtn = ctx.findViewById(R.id.playbtn);				
				if("start".equalsIgnoreCase((String)msg.obj)){
					playbtn.setImageResource(R.drawable.play2);
					Log.d("MSG_SOUND", "play2");					
				}
				if("end".equalsIgnoreCase((String)msg.obj)){
					playbtn.setImageResource(R.drawable.play1);
					Log.d("MSG_SOUND", "play1");
				}				
				playbtn.invalidate();				
				break;
			// Creation cases only add the new view to the canvas; drawing happens in the later
			// draw messages.
			case MSG_CREATE_PEN:	
				obj = (Object[])msg.obj;
				PenView pen = (PenView)obj[0];
				AbsoluteLayout tabCanvas = (AbsoluteLayout)obj[1];
				tabCanvas.addView(pen);	
				
				break;
			case MSG_CREATE_SHAPE:		
				obj = (Object[])msg.obj;
				ShapeView shape = (ShapeView)obj[0];
				tabCanvas = (AbsoluteLayout)obj[1];
				tabCanvas.addView(shape);
				
				break;
			case MSG_CREATE_TEXTVIEW:
				obj = (Object[])msg.obj;
				BorderTextView textView = (BorderTextView)obj[0];
				tabCanvas = (AbsoluteLayout)obj[1];
				tabCanvas.addView(textView);
				
				break;
			case MSG_DRAW_PEN:
				obj = (Object[])msg.obj;
				pen = (PenView)obj[0];
				pen.draw((Float)obj[1],(Float)obj[2],(Float)obj[3],(Float)obj[4]);				
				
				break;
			case MSG_DRAW_SHAPE:
				obj = (Object[])msg.obj;
				shape = (ShapeView)obj[0];
				shape.redraw((Float)obj[1],(Float)obj[2],(Float)obj[3],(Float)obj[4]);
				
				break;
			case MSG_DRAW_TEXTVIEW:
				obj = (Object[])msg.obj;
				textView = (BorderTextView)obj[0];
				textView.redraw((Float)obj[1],(Float)obj[2],(Float)obj[3],(Float)obj[4]);
				textView.setLineSpace(1);//MSG_DRAW_TEXTVIEW
				
				break;
			// A newline becomes "\n " and widens the line spacing by one step; any other input is
			// appended as is.
			case MSG_TEXT_INPUT:
				obj = (Object[])msg.obj;
				textView = (BorderTextView)obj[0];
				String textInput = (String)obj[1];
				
				if(textInput.equals("\n"))
				{
					textInput = textInput + " ";
					textView.increaseLineSpace();
	            }
				textView.setText(textView.getText()+textInput);				
				
				break;			
			case MSG_TEXT_DEL:		
				textView = (BorderTextView)msg.obj;
				String orgText = (String)textView.getText();
				// An earlier delete may have emptied the text since this one was posted.
				if(orgText.length() == 0) break;
				String newText;
				// A trailing "\n " written by TextReturn is removed as one unit, e.g. "ab\n "
				// becomes "ab"; otherwise one character is removed.
				if(orgText.length() >= 2 && orgText.charAt(orgText.length()-1) == ' '
						&& orgText.charAt(orgText.length()-2) == '\n' ) {
					newText = orgText.substring(0,orgText.length()-2);
				}
				else{
    	            newText = orgText.substring(0,orgText.length()-1);
				}
	            textView.setText(newText);	          				
				
				break;
			// Undo and redo only change visibility; the view stays on the canvas and keeps its
			// index.
			case MSG_UNDO:			
				((View)msg.obj).setVisibility(View.INVISIBLE);
				((View)msg.obj).invalidate();			
				
				break;
			case MSG_REDO:	
				((View)msg.obj).setVisibility(View.VISIBLE);
				((View)msg.obj).invalidate();		
				
				break;
			case MSG_CLEAR:	
				tabCanvas = (AbsoluteLayout)msg.obj;
				for(int i=0;i<tabCanvas.getChildCount();i++){
					tabCanvas.getChildAt(i).setVisibility(View.INVISIBLE);
				}		
				
				break;
			// Clears the toolbar's selection display before a new text selection or stroke.
			case MSG_SELBOX_HIDDEN:
				PaintToolLayout paintTool1 = ctx.findViewById(R.id.paintTool);
				paintTool1.resetPaintSelView();
				paintTool1.invalidate();
				
				break;
			case MSG_TEXT_CLEAR:
				textView = (BorderTextView)msg.obj;			
				textView.setText("");
				
				break;
			// Each line is appended with a leading space and a trailing newline.
			case MSG_TEXT_LINE:
				obj = (Object[])msg.obj;
				textView = (BorderTextView)obj[0];
				String textInput1 = (String)obj[1];
				textView.setText(textView.getText() + " " + textInput1 + "\n");

				break;
			// Integer.valueOf throws NumberFormatException for a non-numeric token, which would
			// escape handleMessage.
			case MSG_TEXT_LINE_CHANGE:
				obj = (Object[])msg.obj;
				textView = (BorderTextView)obj[0];
				int lines = Integer.valueOf((String)obj[1]);
				if(lines != lastlines){
					textView.setLineSpace(lines);
					lastlines = lines;
				}

				break;
			// A negative count gives an empty array, so every following cache line is dropped.
			case MSG_TEXT_CACHE_BEGIN:
				obj = (Object[])msg.obj;
				textView = (BorderTextView)obj[0];
				lines = Integer.valueOf((String)obj[1]);
				curCacheText = new String[Math.max(lines, 0)];
				curCacheLine = 0;

				break;
			case MSG_TEXT_CACHE_LINE:
				obj = (Object[])msg.obj;
				textView = (BorderTextView)obj[0];
				String textLine = (String)obj[1];
				// Lines beyond the declared count are ignored.
				if(curCacheLine < curCacheText.length) {
					curCacheText[curCacheLine] = textLine;
					curCacheLine++;
				}
				break;
			// Replaces the box's text with the cached lines in blue at size 18, writing empty
			// lines for unfilled slots; e.g. a count of 3 with lines "a" and "b" gives " a\n b\n
			// \n". Requires an earlier TextCacheBegin.
			case MSG_TEXT_CACHE_END:	
				obj = (Object[])msg.obj;
				textView = (BorderTextView)obj[0];
				lines = Integer.valueOf((String)obj[1]);
				textView.setText("");
				textView.setTextColor(Color.BLUE);
				textView.setTextSize(18);
				textView.setLineSpacing(1.0f, 1.0f);
				for(int i=0;i<curCacheText.length;i++){
					if(curCacheText[i] == null) {
						curCacheText[i] = "";
					}
					textView.setText(textView.getText() + " " + curCacheText[i] + "\n");
				}
				break;
			// The third token is the total recording length; the play button is enabled and
			// progress resets to 0.
			case MSG_AUDIO_PREPARE:
				ScriptTxtAnalyse.this.userAudioLength = Integer.valueOf((String)msg.obj);
				
				studyChinese.setAudioPlayButton(true);
				studyChinese.setAudioProgress(0);
				
				mediaPlayerUser = new MediaPlayer();
				try {
					mediaPlayerUser.setDataSource(filepath + user_filename_mp3);
					mediaPlayerUser.prepare();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					mediaPlayerUser = null;
				} catch (IllegalStateException e) {
					e.printStackTrace();
					mediaPlayerUser = null;
				} catch (IOException e) {
					e.printStackTrace();
					mediaPlayerUser = null;
				}
	
				break;
			// progress is a position in ms and the bar shows it as a percentage, e.g. 15000 of
			// 60000 gives 25; a fresh player is prepared, moved there and started. userAudioLength
			// must be non-zero from an earlier AudioPrepare, or the division throws
			// ArithmeticException.
			case MSG_AUDIO_PLAY:
				int progress = Integer.valueOf((String)msg.obj);
				
				studyChinese.setAudioPlayButton(false);
				studyChinese.setAudioProgress(progress * 100 / ScriptTxtAnalyse.this.userAudioLength);
				
				mediaPlayerUser = new MediaPlayer();
				try {
					mediaPlayerUser.setDataSource(filepath + user_filename_mp3);
					mediaPlayerUser.prepare();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					mediaPlayerUser = null;
				} catch (IllegalStateException e) {
					e.printStackTrace();
					mediaPlayerUser = null;
				} catch (IOException e) {
					e.printStackTrace();
					mediaPlayerUser = null;
				}
				
				if(mediaPlayerUser != null){
					mediaPlayerUser.seekTo(progress);
					mediaPlayerUser.start();
				}
				
				break;
			// Pause and stop update the bar the same way, then move the existing player to the
			// position before pausing or stopping it.
			case MSG_AUDIO_PAUSE:
				progress = Integer.valueOf((String)msg.obj);
				
				studyChinese.setAudioPlayButton(true);
				studyChinese.setAudioProgress(progress * 100 / ScriptTxtAnalyse.this.userAudioLength);
				
				if(mediaPlayerUser != null){
					mediaPlayerUser.seekTo(progress);
					mediaPlayerUser.pause();
				}
				break;
			case MSG_AUDIO_STOP:
				progress = Integer.valueOf((String)msg.obj);
				
				studyChinese.setAudioPlayButton(true);
				studyChinese.setAudioProgress(progress * 100 / ScriptTxtAnalyse.this.userAudioLength);
				
				if(mediaPlayerUser != null){
					mediaPlayerUser.seekTo(progress);
					mediaPlayerUser.stop();
				}
				break;
			// Only moves the progress bar; playback is not touched.
			case MSG_AUDIO_PROGRESS:
				progress = Integer.valueOf((String)msg.obj);
				
				studyChinese.setAudioProgress(progress * 100 / ScriptTxtAnalyse.this.userAudioLength);
				break;
			default:
				break;
        	
        	}
			// Runs after every case, including codes this switch ignores.
			super.handleMessage(msg);
        }
    };    
    
    /**
     * Increments the counter of the tab whose canvas is current; a canvas with another id changes
     * nothing.
     */
    public void savecurDrawID(){
    	if(curTabCanvas.getId() == R.id.tabCanvas1){
    		curDrawID_Tab1 ++;
    	}else if(curTabCanvas.getId() == R.id.tabCanvas2){
    		curDrawID_Tab2 ++;
    	}else if(curTabCanvas.getId() == R.id.tabCanvas3){
    		curDrawID_Tab3 ++;
    	}else if(curTabCanvas.getId() == R.id.tabCanvas4){
    		curDrawID_Tab4 ++;    	
    	}
    }  
    
    /**
     * Returns the current tab's drawing counter, -1 before its first drawing, or 0 for an unknown
     * canvas.
     */
    public int getCurTabDrawID(){
    	return curTabCanvas.getId() == R.id.tabCanvas1 ? curDrawID_Tab1 
    			: curTabCanvas.getId() == R.id.tabCanvas2 ? curDrawID_Tab2
    			: curTabCanvas.getId() == R.id.tabCanvas3 ? curDrawID_Tab3
    			: curTabCanvas.getId() == R.id.tabCanvas4 ? curDrawID_Tab4
    			: 0;  
    }
    
    /**
     * Called before each new drawing: every hidden child above the topmost visible one, from undo
     * or clear, is marked so redo cannot restore it once something new is drawn. E.g. child 0
     * visible and 1, 2 hidden adds 2 and 1 to this tab's list; if the top child is visible,
     * nothing is added.
     */
    public void setDisabledDraw(){
		int tabIndex = getCurTabIndex();
	
    	for(int i=curTabCanvas.getChildCount()-1;i>=0;i--){
			if(curTabCanvas.getChildAt(i).getVisibility() == View.VISIBLE){
				break;
			}
			
			disabledDrawList[tabIndex].add(i);
		}
    }
    
    /**
     * Maps the current canvas to 0 to 3 for indexing disabledDrawList; an unknown canvas falls
     * back to 0.
     */
    public int getCurTabIndex(){
    	return curTabCanvas.getId() == R.id.tabCanvas1 ? 0 
    			: curTabCanvas.getId() == R.id.tabCanvas2 ? 1
    			: curTabCanvas.getId() == R.id.tabCanvas3 ? 2
    			: curTabCanvas.getId() == R.id.tabCanvas4 ? 3
    			: 0;  
    }    
}
