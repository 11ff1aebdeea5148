/*
 * Registers a new account from a form. The click handler requires non-empty fields and a valid
 * email before starting the Register task. Register posts name, username, password and email, then
 * parses the reply into results, which the code reads as status [0], uid [1], credit [2] and
 * message [3]. On failure an error dialog shows the server message, with two known texts
 * shortened. On success the confirm button stores the uid and credit in CSFactory.loginedUser and
 * in the "SETTING_Infos" preferences, then opens MainTabActivity.
 */
package com.ralvetec.tiantian.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvetec.tiantian.R;
import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.control.PullXmlParse;
import com.ralvetec.tiantian.net.HttpClient;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SignUpActivity extends BaseActivity {
	private Button mCancel;
	private Button mSignup;
	private EditText m_full_name;
	private EditText m_user_name;
	private EditText m_password;
	private EditText m_email;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_up);
		initView();
	}
	private void initView(){
		mCancel = findViewById(R.id.signup_cancel);
		mSignup = findViewById(R.id.signup_signin);
		m_full_name = findViewById(R.id.signup_full_name);
		m_user_name = findViewById(R.id.signup_username);
		m_password = findViewById(R.id.signup_Password);
		m_email = findViewById(R.id.signup_email);
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SignUpActivity.this.finish();
			}
		});
		mSignup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//verify validate
				if(m_full_name.getText().toString().trim().equals("") 
						|| m_user_name.getText().toString().trim().equals("")
						||m_password.getText().toString().trim().equals("")
						|| m_email.getText().toString().trim().equals("") ){
					Toast.makeText(getBaseContext(), "full name,user name,password,email should not be empty",	Toast.LENGTH_LONG).show();
				}else{
					// The email must also match Patterns.EMAIL_ADDRESS after trimming; only a form
					// that passes both checks starts Register.
					if(!android.util.Patterns.EMAIL_ADDRESS.matcher(m_email.getText().toString().trim()).matches())
						Toast.makeText(getBaseContext(), "the format of the email is not correct",	Toast.LENGTH_LONG).show();
					else{
						new Register().execute();
					}
				}
			}
		});
	}
	/**
	 * Written by doInBackground and read by onPostExecute; null there means no reply was parsed.
	 */
	String[] results;
	class Register extends AsyncTask<Void, Void,Void>{
		private Dialog m_dialog;
		@Override
		protected void onPreExecute() {
			// A progress dialog whose cancel button has an empty listener, so pressing it does not
			// stop the request.
			m_dialog = CSFactory.showDialog(
					CSFactory.getCurContext(), 
					null, 
					getString(R.string.please_wait), 
					true, 
					false, false,
					R.string.bt_cancel, 
					0,
					0, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which){
						
					}
				}, null, null);
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			// Name, username and password are sent untrimmed, although validation checked the
			// trimmed text; only the email is trimmed.
			String name = m_full_name.getText().toString();
			String username = m_user_name.getText().toString();
			String password = m_password.getText().toString();
			String email = m_email.getText().toString().trim();
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("name", name));
			params.add(new BasicNameValuePair("username", username));
			params.add(new BasicNameValuePair("password", password));
			params.add(new BasicNameValuePair("email", email));
			InputStream is = HttpClient.downLoad("https://api.example/uploader/index.php?option=com_jbook&task=register", params);
			if(is != null){
				// The parsed array must hold at least four entries, because index 2 is logged here
				// and index 3 is read on failure.
				results = PullXmlParse.getInstance().registerResponse(is);
				Log.e("results,2",results[2]);
				}
			return null;
		}
		@Override
        protected void onPostExecute(Void result) {
			if(m_dialog != null) {
				m_dialog.dismiss();
				m_dialog = null;
			}
			// no response from the server
			if(results == null){
				return;
			}
				
		// A "failed" status shows its message in an error dialog. The two known server messages
		// about a taken username, password or email are replaced by a short text, and any other
		// message is shown as received.
		if(results[0].equals("failed")){
			Log.e("results,3",results[3]);
			String temp = results[3];
			if(results[3].equals("This username/password already in use. Please try another.")){
				temp = "Username/email has already been taken.";
			}
			if(results[3].equals("This e-mail is already registered. If you forgot your password, click on the <strong>Forgot your password</strong> link and a new password will be sent to you.")){
				temp = "Username/email has already been taken";
			}
			CSFactory.showDialog(
					CSFactory.getCurContext(), 
					"Error",
					temp, 
					true,
					false, false, 
					R.string.cfmText,
					0,
					0,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which){
					
				}
			}, null, null);
		}else{
		//successful
			CSFactory.showDialog(
					CSFactory.getCurContext(), 
					null,
					getString(R.string.sign_up_success), 
					true,
					false, false, 
					R.string.cfmText,
					0,
					0,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which){
					// This order finishes the sign-up screen and opens the main tabs before the
					// new account is stored below.
					Intent intent = new Intent();;
					intent.setClass(CSFactory.getCurContext(), MainTabActivity.class);
					SignUpActivity.this.finish();
					startActivity(intent);
					// results[1] must be an integer string and results[2] a float string for these
					// parses to succeed.
					CSFactory.loginedUser.setUid(Integer.parseInt(results[1]));
					CSFactory.loginedUser.setCredit(Float.parseFloat(results[2]));
					
					// Uid and credit are saved as strings under "UID" and "CREDIT" with a
					// synchronous commit.
					SharedPreferences settings = SignUpActivity.this.getSharedPreferences("SETTING_Infos", 0);
					settings.edit().putString("UID", String.valueOf(CSFactory.loginedUser.getUid())).
					putString("CREDIT", String.valueOf(CSFactory.loginedUser.getCredit())).
					commit();
					 
					Log.e("results,1",results[1]);

				}
			}, null, null);
		}

		

     	}


	}
}
