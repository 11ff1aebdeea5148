/*
 * Runs the sign-in screen and keeps the signed-in user across launches through the SETTING_Infos
 * preferences. onCreate either jumps straight to MainActivity, refuses to go on without mounted
 * external storage, or restores a saved nonzero UID into CSFactory.loginedUser and opens the tab
 * screen. Otherwise the sign-in button or Enter key shows a progress dialog and starts run() on a
 * new thread. run() posts the credentials, fills loginedUser from the parsed reply and messages
 * the handler. The handler, on the main thread, dismisses the dialog and either saves the user and
 * moves on or shows a toast.
 */
package com.ralvetec.tiantian.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvetec.tiantian.R;
import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.control.PullXmlParse;
import com.ralvetec.tiantian.conts.Conts;
import com.ralvetec.tiantian.net.HttpClient;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginActivity extends BaseActivity implements Runnable {

	/**
	 * Created by the sign-in button or the Enter key just before the worker starts, and dismissed
	 * by the handler, so every started login must end in exactly one handler message.
	 */
	private ProgressDialog m_Dialog = null;

	/**
	 * Keys into the SETTING_Infos preferences; every value stored under them is a String,
	 * including UID and CREDIT, which readers parse back.
	 */
	public static final String USERNAME = "username";
	public static final String NAME = "NAME";
	public static final String PASSWORD = "PASSWORD";
	public static final String SETTING_INFOS = "SETTING_Infos";

	public static final String VERSION = "VERSION";
	public static final String DB_VERSION = "DB_VERSION";
	public static final String UID = "UID";
	public static final String NICKNAME = "NICKNAME";
	public static final String CREDIT = "CREDIT";
	public static final String SHOW_FREE_PROMOTION = "SHOW_FREE_PROMOTION";

	private String userName;

	Button btSignin;
	Button btRegister;
	Button mCancel;
	Button quick_view;
	Button btSkip;

	Drawable alphaForButton;

	TextView tvUser;
	TextView tvPassword;

	Boolean cancelFlag = false;

	private String name;

	private String credit;

	/**
	 * Written by the worker thread in run() and read by the handler after it gets message 0.
	 */
	private Integer uid;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.loginactivity2);

		// In the mode checked here, the login screen is skipped and the user goes to MainActivity
		// directly.
		if (Conts.Function == "unicom") {
			Intent intent = new Intent();
			intent.setClass(CSFactory.getCurContext(), MainActivity.class);
			this.startActivity(intent);
			finish();

		} else {
			// init() runs before the storage check, so the views exist even when the no-storage
			// dialog finishes the activity.
			init();

			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				CSFactory.showDialog(CSFactory.getCurContext(), null, "No SD Card", true, false, false, R.string.cfmText,
						0, 0, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								LoginActivity.this.finish();
							}
						}, null, null);
			} else {
				CSFactory.init(this);
				SharedPreferences settings = getSharedPreferences(SETTING_INFOS, 0);
				// UID defaults to "0", which means no one has signed in; for example, a stored
				// "57" restores user 57 and skips the login form.
				Integer uid = Integer.valueOf(settings.getString(LoginActivity.UID, "0"));
				Log.e("id", uid.toString());
				if (uid != 0) {
					CSFactory.loginedUser.setUid(uid);
					CSFactory.loginedUser.setUserName(settings.getString(LoginActivity.USERNAME, ""));
					CSFactory.loginedUser.setNickName(settings.getString(LoginActivity.NICKNAME, ""));
					CSFactory.loginedUser.setCredit(Float.valueOf(settings.getString(LoginActivity.CREDIT, "0")));

					// go2mainui() also finishes this activity, so a restored user never sees the
					// form.
					go2mainui();
					
				}
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Runs on every stop, so a UID saved here lets the next onCreate skip the form.
		SharedPreferences settings = getSharedPreferences(SETTING_INFOS, 0);
		// The password is not kept: a signed-in user starts from the stored UID.
		settings.edit().putString(LoginActivity.NAME, tvUser.getText().toString()).remove(LoginActivity.PASSWORD)
				.putString(LoginActivity.UID, String.valueOf(CSFactory.loginedUser.getUid())).commit();

	}

	private void init() {
		tvUser = findViewById(R.id.tvUser);
		tvPassword = findViewById(R.id.tvPassword);
		btSignin = findViewById(R.id.btSignin);
		btRegister = findViewById(R.id.register);
		mCancel=findViewById(R.id.cancel);
		
		alphaForButton=mCancel.getBackground();
		// mutate() gives this Button its own drawable state, so changing the alpha does not change
		// other views that share the same background resource; 100 of 255 shows the cancel button
		// dimmed until a field is touched.
		alphaForButton.mutate().setAlpha(100);
		
		mCancel.setBackgroundDrawable(alphaForButton);
		quick_view = findViewById(R.id.quick_view);

		try {
			
			PackageInfo pi = getPackageManager().getPackageInfo("com.ralvetec.tiantian", 0);
			TextView t = findViewById(R.id.version);
			// Shows the package versionName followed by a fixed build suffix.
			t.setText(pi.versionName + " 2011-07-12 17:14 release" + " rev5174");

			Conts.version = pi.versionName;
			SharedPreferences settings = getSharedPreferences(SETTING_INFOS, 0);
			// The version goes both to Conts.version for the running app and to preferences under
			// VERSION.
			settings.edit().putString(LoginActivity.VERSION, String.valueOf(Conts.version)).commit();

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		btSignin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_Dialog = CSFactory.createProgressDialog(CSFactory.getCurContext(), null,
						getString(R.string.loading), true);
				// The activity itself is the Runnable, so the login request runs in run() off the
				// main thread.
				new Thread(LoginActivity.this).start();
			}
		});

		btRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CSFactory.getCurContext(), SignUpActivity.class);
				LoginActivity.this.startActivity(intent);

			}
		});

		tvUser.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Touching either field brings the cancel button to full opacity; the touch
				// listener returns false so the field still takes focus and the cursor.
				alphaForButton.mutate().setAlpha(255);
				mCancel.setBackgroundDrawable(alphaForButton);
				return false;
			}
		});

		tvPassword.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				alphaForButton.mutate().setAlpha(255);
				mCancel.setBackgroundDrawable(alphaForButton);
				return false;
			}
		});

		mCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(tvUser.getWindowToken(), 0);
				
				// Cancel hides the keyboard and dims itself again, to match its state before any
				// field was touched.
				alphaForButton.mutate().setAlpha(100);
				mCancel.setBackgroundDrawable(alphaForButton);
				

			}
		});

		quick_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(CSFactory.getCurContext(), GlanceActivity.class);
				LoginActivity.this.startActivity(intent);

			}
		});

		SharedPreferences settings = getSharedPreferences(SETTING_INFOS, 0);
		String name = settings.getString(LoginActivity.NAME, "");
		// PASSWORD is removed in onStop, so the password field usually starts empty.
		String password = settings.getString(LoginActivity.PASSWORD, "");
		tvUser.setText(name);
		tvPassword.setText(password);

	}

	private void go2mainui() {
		Intent intent = new Intent();
		intent.setClass(CSFactory.getCurContext(), MainTabActivity.class);
		// The tab screen is started for a result, but this activity finishes right away;
		// onActivityResult also finishes it when RESULT_OK comes back.
		startActivityForResult(intent, 0);

		LoginActivity.this.finish();

	}
	
	/**
	 * Built in a field initializer, so the Handler binds to the main thread's looper and
	 * handleMessage can touch views; what 0 means the server answered, and what -1 means no
	 * response stream.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			m_Dialog.dismiss();
			if (msg.what == 0) {
				// A reply whose first field is empty gives uid 0 in run(), which lands here as a
				// failed sign-in toast.
				if (uid > 0) {
					CSFactory.loginedUser.setUid(uid);

					SharedPreferences settings = getSharedPreferences(SETTING_INFOS, 0);
					// Values are stored as strings so onCreate can rebuild loginedUser with
					// Integer.valueOf and Float.valueOf on the next launch.
					settings.edit().putString(LoginActivity.UID, String.valueOf(CSFactory.loginedUser.getUid())).putString(
							LoginActivity.USERNAME, String.valueOf(CSFactory.loginedUser.getUserName())).putString(
							LoginActivity.NICKNAME, String.valueOf(CSFactory.loginedUser.getNickName())).putString(
							LoginActivity.CREDIT, String.valueOf(CSFactory.loginedUser.getCredit())).commit();
					go2mainui();
					
				} else {
					Toast.makeText(CSFactory.getCurContext(), getString(R.string.sign_in_failed),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(CSFactory.getCurContext(), getString(R.string.network_error),
						Toast.LENGTH_SHORT).show();

			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			finish();
			break;
		}
	}

	public void run() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", tvUser.getText().toString()));
		params.add(new BasicNameValuePair("password", tvPassword.getText().toString()));
		InputStream resXml = HttpClient.downLoad("https://api.example/uploader/index.php?option=com_jbook&task=login",
				params);
		if (resXml != null) {
			// The parsed reply is read by position: 0 is the uid, 1 the nickname, 2 the user name
			// and 3 the credit.
			String[] loginResponse = PullXmlParse.getInstance().loginResponse(resXml);
			if (loginResponse[0].equals("")) {
				uid = 0;
			} else {
				uid = Integer.parseInt(loginResponse[0]);
			}
			// loginedUser is filled even when uid is 0; only the handler decides whether to
			// persist it.
			CSFactory.loginedUser.setUid(uid);
			CSFactory.loginedUser.setNickName(loginResponse[1]);
			CSFactory.loginedUser.setUserName(loginResponse[2]);
			CSFactory.loginedUser.setCredit(Float.parseFloat(loginResponse[3]));
			handler.sendEmptyMessage(0);
		} else {
			handler.sendEmptyMessage(-1);
		}

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Enter starts the same login as the sign-in button; returning false leaves the event
		// marked unhandled.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			m_Dialog = CSFactory
					.createProgressDialog(CSFactory.getCurContext(), null, getString(R.string.loading), true);
			new Thread(this).start();
		}

		return false;
	}
	
	
	@Override
	protected void onPause() {
		// Hides the soft keyboard whenever the screen leaves the foreground.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(tvUser.getWindowToken(), 0);
		super.onPause();
	}

}
