/*
 * Shows one study question: it reads file paths and texts from the intent's "param" bundle, fills
 * the text and image views, and hands the script, sound and user recording names to
 * ScriptTxtAnalyse, which is started at the end of onCreate. For version 2 scripts it hides the
 * tab bar, paint tool and play button, stretches the background, and picks one of two question
 * layouts by whether filename_pic1 is empty; setAudioProgress and setAudioPlayButton repeat that
 * same choice. A Timer fires ChangeTimeTask every second, and handlerUpdateTime counts timePlay up
 * to the duration read from the sound file, updates the time menu item and opens the options menu
 * at the first second and at the end. Touches toggle the menu through switchMenu, and the back key
 * or the exit item stop playback and finish.
 */
package com.ralvetec.tiantian.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvetec.tiantian.R;
import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.data.Question;
import com.calvelio.android.studychinese.BorderTextView;
import com.calvelio.android.studychinese.PaintToolLayout;
import com.calvelio.android.studychinese.ScriptTxtAnalyse;
import com.calvelio.android.studychinese.TabBarView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class StudyChinese extends BaseActivity {

	private ImageView playButton;
	private ImageView recordsound_bg;
	private ImageView recordsound_bg2;
	private ImageView playButton1;
	private ImageView playButton2;
	private ImageView progressDot1;
	private ImageView progressDot2;
	private ImageView progressBar1;
	private ImageView progressBar2;

	/**
	 * These defaults hold only until onCreate calls setParm, which replaces each of them with the
	 * bundle value.
	 */
	private String filepath = CSFactory.questionPath;
	private String filename_script = "script1.txt";
	private String filename_mp3 = "sound1.mp3";
	private String questionTxt = "发音文本";
	private String writeTxt = "写作文本";

	private String filename_pic1 = "pic1.jpg";
	private String pic1Desc = "图片1的描述文字";
	private String filename_pic2 = "pic2.jpg";
	private String pic2Desc = "图片2的描述文字";
	private String user_filename_mp3;
	private Question question;

	/**
	 * The launching intent must carry a Bundle extra named "param". The paths are later joined by
	 * plain concatenation (filepath + filename_pic1), so filepath has to end with its separator.
	 */
	public void setParm() {
		Bundle bundle = getIntent().getBundleExtra("param");
		filepath = bundle.getString("filepath");
		filename_script = bundle.getString("filename_script");
		filename_mp3 = bundle.getString("filename_mp3");
		user_filename_mp3 = bundle.getString("user_filename_mp3");

		questionTxt = bundle.getString("questionTxt");
		writeTxt = bundle.getString("writeTxt");
		filename_pic1 = bundle.getString("filename_pic1");
		pic1Desc = bundle.getString("pic1Desc");
		filename_pic2 = bundle.getString("filename_pic2");
		pic2Desc = bundle.getString("pic2Desc");
		// The question is read with a cast. The version 2 branch of onCreate dereferences it, so
		// it must be present there.
		question = (Question) bundle.get("question");

	}

	/** Called when the activity is first created. */
	@SuppressWarnings({ "deprecation", "unused", "static-access" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while this window is shown, so it does not sleep during playback.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.replay);

		// 读取Parm
		setParm();

		// 问题文本
		TextView questionTxtView = this.findViewById(R.id.question);
		// The text is set but hidden here. In version 2 the same questionTxt is shown in userText
		// instead.
		questionTxtView.setText(questionTxt);
		// 隐藏问题文本
		questionTxtView.setVisibility(View.INVISIBLE);

		// 回答文本
		TextView writeTxtView = this.findViewById(R.id.writer);
		writeTxtView.setText(writeTxt);

		// 图片1
		ImageView pic1 = this.findViewById(R.id.image1);
		pic1.setImageBitmap(BitmapFactory.decodeFile(filepath + filename_pic1));

		// 图片2
		ImageView pic2 = this.findViewById(R.id.image2);
		pic2.setImageBitmap(BitmapFactory.decodeFile(filepath + filename_pic2));

		// 描述1
		TextView pic1DescTxtView = this.findViewById(R.id.descText1);
		pic1DescTxtView.setText(pic1Desc);

		// 描述2
		TextView pic2DescTxtView = this.findViewById(R.id.descText2);
		pic2DescTxtView.setText(pic2Desc);

		// 描述标志1容器
		View descBar1 = this.findViewById(R.id.descBar1);
		// A zero-length TranslateAnimation with fillAfter moves the bar by 770 and 390 at once and
		// keeps it there. The same animation object is reused for descBar2.
		TranslateAnimation tranAnim = new TranslateAnimation(0, 770, 0, 390);
		tranAnim.setDuration(0);
		tranAnim.setFillAfter(true);
		descBar1.setVisibility(View.INVISIBLE);
		descBar1.startAnimation(tranAnim);
		descBar1.setVisibility(View.VISIBLE);

		// 描述标志2容器
		View descBar2 = this.findViewById(R.id.descBar2);
		descBar2.setVisibility(View.INVISIBLE);
		descBar2.startAnimation(tranAnim);
		descBar1.setVisibility(View.VISIBLE);
		descBar2.setVisibility(View.VISIBLE);
		descBar1.invalidate();
		descBar2.invalidate();

		// 加载脚本
		scriptTxtAnalyse = new ScriptTxtAnalyse(this, filepath,
				filename_script, filename_mp3, user_filename_mp3);

		// version is a static field of ScriptTxtAnalyse, read here through the instance.
		if (scriptTxtAnalyse.version == 2) {
			descBar2.setVisibility(View.INVISIBLE);
			// With no question audio file, null or empty, the record bars of both layouts are
			// hidden.
			if (question.getQuestion_audio_file() == null
					|| question.getQuestion_audio_file().equals("")) {
				hideRecordBar();
			}
			TabBarView tab = this.findViewById(R.id.tab);
			tab.setVisibility(View.INVISIBLE);
			PaintToolLayout paintTool = this.findViewById(R.id.paintTool);
			paintTool.setVisibility(View.INVISIBLE);
			ImageView playBtn = this.findViewById(R.id.playbtn);
			playBtn.setVisibility(View.INVISIBLE);
			ImageView toolbarBg = this.findViewById(R.id.toolbarbg);
			toolbarBg.setVisibility(View.INVISIBLE);
			ImageView viewBg = this.findViewById(R.id.viewbg);
			AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) viewBg
					.getLayoutParams();
			// Moves the background to the top and makes it 480 high, and FIT_XY stretches the
			// image to that box.
			layoutParams.y = 0;
			layoutParams.height = 480;
			viewBg.setLayoutParams(layoutParams);
			viewBg.setScaleType(ImageView.ScaleType.FIT_XY);

			BorderTextView userText;
			Bitmap bm3;
			// An empty filename_pic1 selects the text-and-audio layout. Otherwise the layout with
			// a picture is used, pic1 is loaded again into image3, and its canvas is given to
			// scriptTxtAnalyse.
			if (filename_pic1.equals("")) {
				// 问题1
				this.scriptTxtAnalyse.curBorderTextView = this.findViewById(R.id.teacherText);
				AbsoluteLayout tabContent = this.findViewById(R.id.tabTextAudioPic);
				tabContent.setVisibility(View.INVISIBLE);
				AbsoluteLayout tabContent1 = this.findViewById(R.id.tabTextAudio);
				tabContent1.setVisibility(View.VISIBLE);
				userText = this.findViewById(R.id.userText);
				userText.setText(questionTxt);
			} else {
				// 问题2
				this.scriptTxtAnalyse.curBorderTextView = this.findViewById(R.id.teacherText2);
				AbsoluteLayout tabContent = this.findViewById(R.id.tabTextAudio);
				tabContent.setVisibility(View.INVISIBLE);
				AbsoluteLayout tabContent1 = this.findViewById(R.id.tabTextAudioPic);
				tabContent1.setVisibility(View.VISIBLE);
				userText = this.findViewById(R.id.userText2);
				userText.setText(questionTxt);
				// 图片3
				ImageView pic3 = this.findViewById(R.id.image3);
				bm3 = BitmapFactory.decodeFile(filepath + filename_pic1);
				pic3.setImageBitmap(bm3);
				this.scriptTxtAnalyse.curTabCanvas = this.findViewById(R.id.tabCanvas5);
			}

			// The user's text gets a blue border and the teacher's text gets a green one.
			userText.lineColor = Color.BLUE;
			userText.invalidate();
			this.scriptTxtAnalyse.curBorderTextView.lineColor = Color.GREEN;
			this.scriptTxtAnalyse.curBorderTextView.invalidate();

		}
		// In the version 2 branch, curBorderTextView is assigned before start.
		scriptTxtAnalyse.start();

		// 读取时长
		try {
			// This player is prepared only to read the length. The duration is in milliseconds and
			// is truncated to seconds, e.g. 65,800 ms gives 65. If any step throws, timeTotal
			// stays 0.
			MediaPlayer mp = new MediaPlayer();
			mp.setDataSource(filepath + filename_mp3);
			mp.prepare();
			timeTotal = mp.getDuration() / 1000;
			timePlay = 0;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The first tick comes after 1 s and then one comes every 1 s, on the Timer's own thread.
		changeTimer.schedule(new ChangeTimeTask(), 1000, 1000);
	}

	/**
	 * 设置进度条状态
	 * 
	 * @param progress
	 */
	public void setAudioProgress(int progress) {
		if (ScriptTxtAnalyse.version >= 2) {
			ImageView progressDot;
			ImageView progressBar;
			if (filename_pic1.equals("")) {
				// 问题1
				progressDot = this.findViewById(R.id.recordsound_scroll1);
				progressBar = this.findViewById(R.id.recordsound_progress1);
			} else {
				// 问题2
				progressDot = this.findViewById(R.id.recordsound_scroll2);
				progressBar = this.findViewById(R.id.recordsound_progress2);
			}
			AbsoluteLayout.LayoutParams alpBar = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
			AbsoluteLayout.LayoutParams alpDot = (AbsoluteLayout.LayoutParams) progressDot.getLayoutParams();
			// progress is a percentage of a 227-pixel track. For example, with the bar at x=100
			// and progress 50, the dot goes to 100 + 11350/100 = 213 and the bar width becomes
			// 113, using integer division.
			alpDot.x = alpBar.x + progress * 227 / 100;
			progressDot.setLayoutParams(alpDot);
			alpBar.width = alpDot.x - alpBar.x;
			progressBar.setLayoutParams(alpBar);
		}
	}

	/**
	 * 设置播放按钮状态
	 * 
	 * @param isPlay
	 */
	public void setAudioPlayButton(Boolean isPlay) {
		if (ScriptTxtAnalyse.version >= 2) {
			ImageView playButton;
			if (filename_pic1.equals("")) {
				// 问题回答1
				playButton = this.findViewById(R.id.recordsound_paly1);
			} else {
				// 问题回答2
				playButton = this.findViewById(R.id.recordsound_paly2);
			}
			// true shows the play drawable and false shows pause. The Boolean is unboxed here.
			if (isPlay) {
				playButton.setImageResource(R.drawable.recordsound_play);
			} else {
				playButton.setImageResource(R.drawable.recordsound_pause);
			}
		}
	}

	/** 根据秒数输出格式化时间 */
	private String timeFormat(int time) {
		// Minutes and seconds are each padded to two digits, e.g. 125 gives "02:05". Minutes past
		// 99 print in full, e.g. 6000 gives "100:00".
		String strTime = "";
		if (time / 60 < 10)
			strTime += "0";
		strTime += String.valueOf(time / 60);
		strTime += ":";
		if (time % 60 < 10)
			strTime += "0";
		strTime += String.valueOf(time % 60);
		return strTime;
	}

	/** 根据播放状态自动切换菜单的显示 */
	private void switchMenu() {
		// At the end of playback the menu is opened and left open. Otherwise each call toggles it,
		// and each opening posts a close 3 seconds later to the main thread.
		if (timePlay == timeTotal) {
			// 播放完毕时显示
			openOptionsMenu();
			isOpenMenu = true;
		} else if (!isOpenMenu) {
			openOptionsMenu();
			isOpenMenu = true;
			handlerUpdateTime.postDelayed(new HideMenuTimeTask(), 3000);
		} else {
			closeOptionsMenu();
			isOpenMenu = false;
		}
	}

	class ShowMenuTimeTask extends TimerTask {

		@Override
		public void run() {
			Looper.prepare();
			switchMenu();
			Looper.loop();

		}
	}

	class HideMenuTimeTask extends TimerTask {

		@Override
		public void run() {
			// Closes the menu of whichever activity CSFactory reports as current, on the main
			// thread, where switchMenu posts it.
			((Activity) CSFactory.getCurContext()).closeOptionsMenu();
			// Clearing the flag makes the next toggle open the menu again.
			isOpenMenu = false;
		}
	}

	/** 时间扫描定时器任务 */
	class ChangeTimeTask extends TimerTask {

		@Override
		public void run() {
			// Only sends a message, so the view and menu work runs in handleMessage on the
			// handler's thread and not on the Timer thread.
			handlerUpdateTime.sendEmptyMessage(0);
		}
	}

	/** 更新时间Handler */
	private Handler handlerUpdateTime = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each message counts one second. With timeTotal 3: tick 1 opens the menu and
			// schedules its close, tick 2 only updates the title, and tick 3 opens the menu,
			// leaves it open and cancels the timer.
			timePlay++;
			if (timePlay == 1 || timePlay == timeTotal) {
				switchMenu();
			}
			// itemTime stays null until onCreateOptionsMenu has run, and until then the title is
			// not updated.
			if (itemTime != null) {
				itemTime.setTitle(timeFormat(timePlay) + "/"
						+ timeFormat(timeTotal));
			}
			// >= also stops the timer after the first tick when timeTotal is 0, for example when
			// the duration could not be read.
			if (timePlay >= timeTotal) {
				// 如果播放完毕
				changeTimer.cancel();
			}

		}
	};

	private ScriptTxtAnalyse scriptTxtAnalyse;

	private Boolean isOpenMenu = false;

	private int timeTotal = 0;
	private int timePlay = 0;

	/**
	 * It is scheduled only in onCreate and cancelled in onPause or at the end. A cancelled Timer
	 * cannot be scheduled again, so after a pause the clock stays stopped.
	 */
	private Timer changeTimer = new Timer();

	private MenuItem itemTime;

	@Override
	public void onPause() {
		changeTimer.cancel();
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// super is not called and true is returned, so no view receives touches. Each ACTION_DOWN
		// only toggles the menu.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switchMenu();
		}
		return true;
	}

	/** 创建菜单事件 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);

		// The first menu item shows the clock. Its initial title is unformatted, e.g. "0/65",
		// until the first tick rewrites it as "00:01/01:05".
		itemTime = menu.getItem(0);
		itemTime.setTitle("0" + "/" + String.valueOf(timeTotal));

		return super.onCreateOptionsMenu(menu);
	}

	/** 菜单项选择事件 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the exit item acts, but true is returned for every item.
		switch (item.getItemId()) {
		case R.id.exit:
			stopPlayScript();
			this.finish();
			break;
		}
		return true;
	}

	public void stopPlayScript() {
		// Nothing happens until the sound thread exists. Otherwise it closes that thread, stops
		// and drops the user recording player, then calls playStop. Exceptions from playStop are
		// only logged, so finish still runs.
		if (null != scriptTxtAnalyse && null != scriptTxtAnalyse.soundThread) {
			scriptTxtAnalyse.soundThread.close();
			if (null != scriptTxtAnalyse.mediaPlayerUser) {
				scriptTxtAnalyse.mediaPlayerUser.stop();
				scriptTxtAnalyse.mediaPlayerUser = null;
			}
			try {
				scriptTxtAnalyse.playStop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 键盘事件 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Playback is stopped before finishing, so sound does not go on after this screen closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Handle the BACK action. Kind of like an onBack() event
			stopPlayScript();
			finish();
			return true; // return true to prevent further processing
		}

		// else process other keys normally
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Hides the background, play button, progress dot and progress bar of both question layouts,
	 * whichever one is in use.
	 */
	private void hideRecordBar(){
//		父容器
		recordsound_bg = findViewById(R.id.recordsound_bg);
		recordsound_bg2 = findViewById(R.id.recordsound_bg2);
		recordsound_bg.setVisibility(View.INVISIBLE);
		recordsound_bg2.setVisibility(View.INVISIBLE);
//		播放按钮
		playButton1 =  findViewById(R.id.recordsound_paly1);
		playButton2 =  findViewById(R.id.recordsound_paly2);
		playButton1.setVisibility(View.INVISIBLE);
		playButton2.setVisibility(View.INVISIBLE);
//		进度小点
		progressDot1 = findViewById(R.id.recordsound_scroll1);
		progressDot2 = findViewById(R.id.recordsound_scroll2);
		progressDot1.setVisibility(View.INVISIBLE);
		progressDot2.setVisibility(View.INVISIBLE);
//		进度条
		progressBar1 = findViewById(R.id.recordsound_progress1);
		progressBar2 = findViewById(R.id.recordsound_progress2);
		progressBar1.setVisibility(View.INVISIBLE);
		progressBar2.setVisibility(View.INVISIBLE);
	}

}
