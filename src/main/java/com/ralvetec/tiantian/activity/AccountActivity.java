/*
 * Shows the logged-in user's nickname, real name and credit, first from the in-memory user in
 * CSFactory and then refreshed from the server by the Userinfo background task. That task
 * downloads and parses an account response, then writes the fields into the views, the in-memory
 * user and the "SETTING_Infos" preferences. A handler lets the background thread report network
 * errors on the UI thread, and it lets a finished purchase start a fresh refresh. The back key
 * asks for confirmation before exiting, while the back button logs the user out and opens the
 * login screen.
 */
package com.ralvetec.tiantian.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvetec.tiantian.R;
import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.control.PullXmlParse;
import com.ralvetec.tiantian.conts.MSG;
import com.ralvetec.tiantian.net.HttpClient;

import java.io.InputStream;
import java.util.Formatter;

public class AccountActivity extends BaseActivity {
	private TextView m_nick_name;
	private TextView m_real_name;
	private TextView m_credit_text;
	private Button m_back;
	private Button m_history;
	private Button m_profile;
	private Button m_credit;
	private Button m_signout;
	/**
	 * Static so the dialog's cancel button, created inside the task, can reach and clear the
	 * running task; it is null when no refresh is running.
	 */
	private static Userinfo userinfoTask;
	/**
	 * Filled by the background thread and read in onPostExecute; indexes 2, 3 and 4 hold nickname,
	 * real name and credit.
	 */
	String[] results;
	protected static final int REQUEST_PURCHASE = 1;

	/**
	 * Created on the UI thread, so messages sent from doInBackground are handled here on the main
	 * thread, where a Toast can be shown and a new AsyncTask started.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent by onActivityResult after a purchase, to reload the balance.
			case 1:
				// 连接服务器，获取个人信息
				userinfoTask = new Userinfo();
				userinfoTask.execute();
				break;

			case MSG.MSG_NETWORK_ERROR:
				Toast
						.makeText(CSFactory.getCurContext(),
								getString(R.string.network_error),
								Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);
		initView();
		// The views already show cached values from initView; this request replaces them with
		// server data.
		userinfoTask = new Userinfo();
		userinfoTask.execute();
	}

	private void initView() {
		m_back = findViewById(R.id.account_back);
		m_history = findViewById(R.id.account_history_button);
		m_profile = findViewById(R.id.account_my_profile_button);
		m_credit = findViewById(R.id.account_credit_button);
		m_signout = findViewById(R.id.account_sign_out);

		m_nick_name = findViewById(R.id.account_nick_name);
		m_real_name = findViewById(R.id.account_real_name);
		m_credit_text = findViewById(R.id.account_restmoney_text);

		m_nick_name.setText(CSFactory.loginedUser.getNickName());
		m_real_name.setText(CSFactory.loginedUser.getUserName());
		Formatter formatter = new Formatter();
		// Two decimals, so a credit of 12.5 shows as "$12.50".
		formatter.format("%.2f", CSFactory.loginedUser.getCredit());
		m_credit_text.setText("$" + formatter.toString());

		// 未实现功能的按钮设置不可用
		m_profile.setVisibility(Button.INVISIBLE);
		m_history.setVisibility(Button.INVISIBLE);

		// 返回按钮和功能相同
		m_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logs out: it finishes this screen, opens login, then zeroes the uid in memory.
				// The uid is zeroed before the write below, so the stored UID becomes "0"
				// alongside an empty name and password.
				finish();
				// 跳转到登录页面
				Intent intent = new Intent();
				intent.setClass(CSFactory.getCurContext(), LoginActivity.class);
				startActivity(intent);
				// 清除内存中用户信息
				CSFactory.loginedUser.setUid(0);
				// 清除文件中用户信息
				SharedPreferences settings = getSharedPreferences(
						"SETTING_Infos", 0);
				// 修改文件中信息
				settings.edit().putString("UID",
						String.valueOf(CSFactory.loginedUser.getUid()))
						.putString("NAME", "").putString("PASSWORD", "")
						.putString("SHOW_FREE_PROMOTION", "0").commit();
			}
		});

		m_history.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CSFactory.getCurContext(), HistoryActivity.class);
				startActivity(intent);
			}
		});

		m_signout.setVisibility(Button.INVISIBLE);

		m_signout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CSFactory.getCurContext(), LoginActivity.class);
				finish();
				startActivity(intent);
				// 清除用户信息
				CSFactory.loginedUser.setUid(0);
			}
		});

		m_credit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CSFactory.getCurContext(),PurchaseActivity.class);
				// Request code 9 is matched in onActivityResult, and only result code 10 coming
				// back from PurchaseActivity triggers a credit refresh.
				startActivityForResult(intent, 9);
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the activity stays open unless the user
		// confirms; only the positive button calls CSFactory.release().
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// ask if they want to exit
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.exit_hits));
			builder.setPositiveButton(
					getString(R.string.button_ok),
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							CSFactory.release();

						}
					});
			builder.setNegativeButton(
					getString(R.string.cancelText),
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// do nothing
						}
					});
			builder.create().show();
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 9 && resultCode == 10) {
			// Message 1 makes the handler's case 1 create and execute a new Userinfo task.
			mHandler.sendEmptyMessage(1);
		}
	}

	class Userinfo extends AsyncTask<Void, Void, Void> {
		private Dialog m_dialog;

		@Override
		protected void onPreExecute() {
			m_dialog = CSFactory.showDialog(CSFactory.getCurContext(), null,
					getString(R.string.loading), true, false, false,
					R.string.bt_cancel, 0, 0,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (userinfoTask != null) {
								// cancel(false) lets a running download finish, but AsyncTask then
								// skips onPostExecute, so the results are not applied.
								userinfoTask.cancel(false);
								userinfoTask = null;
							}
						}
					}, null, null);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			InputStream is = HttpClient
					.downLoad("http://dev2.backend.example/uploader/index.php?option=com_jbook&task=userinfo&uid="
							+ CSFactory.loginedUser.getUid());
			// A null stream means the download failed; the error is posted to mHandler because
			// this method runs on a worker thread.
			if (is != null) {
				results = PullXmlParse.getInstance().accountResponse(is);
			} else {
				mHandler.sendEmptyMessage(MSG.MSG_NETWORK_ERROR);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after doInBackground; it clears the static task so a later
			// refresh can start.
			userinfoTask = null;
			if (m_dialog != null) {
				m_dialog.dismiss();
				m_dialog = null;
			}
			if (results != null) {
				// Each view is updated only when its field was parsed; the in-memory user and the
				// preferences below are then set from the same array.
				if (results[2] != null)
					m_nick_name.setText(results[2]);
				if (results[3] != null)
					m_real_name.setText(results[3]);
				if (results[4] != null) {

					Formatter formatter = new Formatter();
					formatter.format("%.2f", Float.valueOf(results[4]));
					m_credit_text.setText("$" + formatter.toString());
				}

				CSFactory.loginedUser.setNickName(results[2]);
				CSFactory.loginedUser.setUserName(results[3]);
				CSFactory.loginedUser.setCredit(Float.valueOf(results[4]));

				SharedPreferences settings = getSharedPreferences(
						"SETTING_Infos", 0);
				// Saves the refreshed values in mode 0, which is private preferences, for later
				// launches.
				settings
						.edit()
						.putString("NICKNAME", CSFactory.loginedUser.getNickName())
						.putString("username", CSFactory.loginedUser.getUserName())
						.putString("CREDIT",
								String.valueOf(CSFactory.loginedUser.getCredit()))
						.commit();
			}
		}

	}

}
