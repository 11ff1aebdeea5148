/*
 * Checks in the background for a newer app version and offers it in a dialog. onBind starts a
 * thread that runs checkUpdate. checkUpdate reads the installed version name, downloads a response
 * through HttpClient, extracts the text between the version tags with getNewVersion, and compares
 * the two with prepVersion. A newer version sends a message to mHandler, whose dialog starts
 * UpdateActivity; otherwise the service stops itself. currentVersion, newVersion and hasNewVersion
 * carry the results between these steps, so they must be set in that order.
 */
package com.ralvetec.tiantian.control;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.ralvetec.tiantian.R;
import com.ralvetec.tiantian.activity.UpdateActivity;
import com.ralvetec.tiantian.net.HttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class UpdateService extends Service {
	private final static String TAG = UpdateService.class.getSimpleName();
	/**
	 * Intent extra key under which the found version is passed to UpdateActivity.
	 */
	public static final String VERSION = "version";
	public static final String PACKAGE_NAME = "com.ralvetec.tiantian";
	private String currentVersion;
	private String newVersion;
	/**
	 * Created without a Looper, this Handler attaches to the thread that constructs the service,
	 * so the dialog is built there and not on the checking thread. Any message shows the dialog,
	 * using whatever newVersion checkUpdate last stored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) { 
			// The dialog cannot be cancelled by back or outside taps and has only an OK button.
			new AlertDialog.Builder(CSFactory.getCurContext()).setCancelable(false)
				.setTitle(R.string.app_update_info)
				.setMessage("Has new version " + newVersion + ",do you want to update?")
				.setPositiveButton(R.string.button_ok, 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent update = new Intent(UpdateService.this, UpdateActivity.class);
							// Starting an activity from a Service context requires
							// FLAG_ACTIVITY_NEW_TASK.
							update.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							update.putExtra(VERSION, newVersion);
							startActivity(update);
						}
					})
				.show();
			} 
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.e(TAG, "onBind");
		// The check does network I/O, so it runs on its own thread, and onBind returns at once
		// with no binder.
		new Thread() {
			public void run() {
				if(checkUpdate()) {
					mHandler.sendEmptyMessage(0);
				} else {
					stopSelf();
				}
			};
		}.start();
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	
	/**
	 * Result of the last prepVersion call, which checkUpdate returns.
	 */
	boolean hasNewVersion = false;
	public void prepVersion(){
		// Both versions need at least three dot-separated integer parts. Fewer parts or a
		// non-number throws, which checkUpdate catches and treats as no update.
		String[] newParts = newVersion.split("\\.");
		String[] currentParts = currentVersion.split("\\.");
		String newJoined = newParts[0];
		newJoined = newJoined+newParts[1]+newParts[2];
		String currentJoined = currentParts[0];
		currentJoined = currentJoined+currentParts[1]+currentParts[2];
		// Parts are compared numerically from first to third, and the first difference decides.
		// For example, 1.2.0 against installed 1.1.5 gives true at the second part, and 1.10.0
		// against 1.9.9 also gives true because 10 > 9.
		if(Integer.parseInt(newParts[0]) > Integer.parseInt(currentParts[0])){
			hasNewVersion = true;
		}
		else if(Integer.parseInt(newParts[0]) < Integer.parseInt(currentParts[0])){
			hasNewVersion = false;
		}
		else{
			if(Integer.parseInt(newParts[1]) > Integer.parseInt(currentParts[1])){
				hasNewVersion = true;
			}
			else if(Integer.parseInt(newParts[1]) < Integer.parseInt(currentParts[1])){
				hasNewVersion = false;
			}
			else{
				if(Integer.parseInt(newParts[2]) > Integer.parseInt(currentParts[2])){
					hasNewVersion = true;
				}
				else if(Integer.parseInt(newParts[2]) < Integer.parseInt(currentParts[2])){
					hasNewVersion = false;
				}
				else{
					// hasNewVersion is set only when the new version is strictly greater, so equal
					// versions give false.
					hasNewVersion = false;
				}
			}
		}
	}
	private boolean checkUpdate() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
			currentVersion = info.versionName;
			String url="http://updates.example/uploader/index.php?option=com_jbook&task=clientCurrentVersion";
			InputStream inputStream = HttpClient.downLoad(url);
			newVersion = getNewVersion(inputStream);
			prepVersion();
			return hasNewVersion;
		} catch (Exception e) {
			// No package info, or an answer without a version of three numbers (an error page):
			// no update is offered.
			e.printStackTrace();
		}
		return false;
	}
	public static String getNewVersion(InputStream is){
		// With no stream, the fixed "1.1.1" is returned and compared like a downloaded version.
		if(is==null)
			return "1.1.1";
		StringBuffer responseContent = new StringBuffer();
		BufferedReader responseReader;
		
		try {
			responseReader = new BufferedReader(new InputStreamReader(is));
			String temp;
			// readLine drops line breaks, so the lines are joined with nothing between them, and
			// tags split across lines still match.
			while ((temp = responseReader.readLine()) != null) {
				responseContent.append(temp);
			}
			is.close();
			responseReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String content=responseContent.toString();
		// The offset 9 is the length of "<version>". If "</version>" is absent, end is -1 and
		// substring throws.
		int start = content.indexOf("<version>");
		int end = content.lastIndexOf("</version>");
		return content.substring(start+9, end);
	}
}
