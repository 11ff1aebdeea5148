/*
 * Downloads the app package for the version named in the launching intent, shows its progress, and
 * offers to install it. onCreate builds the target file path and calls download, which shows a
 * progress dialog and starts DownThread. The thread streams the response to external storage and
 * reports each stage to mHandler by message code; the handler runs on the main thread and updates
 * or dismisses the dialog and shows the result dialog. The fields total and count are written by
 * the thread and read by the handler. A finished file is offered for install only if its package
 * name and signatures match this app.
 */
package com.ralvetec.tiantian.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralvetec.tiantian.R;
import com.ralvetec.tiantian.control.UpdateService;
import com.ralvetec.tiantian.conts.Conts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class UpdateActivity extends BaseActivity{
	
	/**
	 * Message codes sent from DownThread to mHandler; codes 2 and 3 lead to the same error dialog.
	 */
	protected static final int GUI_STOP_NOTIFIER = 0;
	protected static final int GUI_THREADING_NOTIFIER = 1;
	protected static final int GUI_ERROR_NOTIFIER = 2;
	protected static final int GUI_IO_NOTIFIER = 3;
	protected static final int GUI_INTERRUPTED_NOTIFIER = 4;
	protected static final int GUI_PROGRESS_NOTIFIER = 5;
	private static String TAG = UpdateActivity.class.getSimpleName();
	public static String updateURL = "http://dev2.apkhost.example/data/apk/";
	
	private long total;
	private int count = 0;
	private DownThread downThread;
	private ProgressDialog downloadDialog;
	private String apkFilePath;
	private String newVersion;
	/**
	 * The external storage root with a trailing separator, so a file name can be appended
	 * directly.
	 */
	private String DIRFILE = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	
	private String FILENAME_PREFIX = "client_springlake_v";
	private String FILENAME_SUFFIX = ".apk";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		newVersion=getIntent().getStringExtra("version");
		// For version "2.1" the path ends in "client_springlake_v2.1.apk" under the storage root;
		// the download URL appends the same file name to updateURL.
		apkFilePath = new StringBuffer().append(DIRFILE).append(FILENAME_PREFIX).append(newVersion).append(FILENAME_SUFFIX).toString();
		download();
	}
	
	/**
	 * Created as a field on the main thread, so handleMessage runs there and may touch dialogs,
	 * while DownThread only posts codes.
	 */
	private Handler mHandler=new Handler(){

		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case GUI_PROGRESS_NOTIFIER:
				// Sent once before the first chunk, and messages from one thread arrive in order,
				// so the maximum is set before any progress update.
				downloadDialog.setMax((int) total);
				downloadDialog.setProgress(0);
				break;
				
			case GUI_THREADING_NOTIFIER:
				// count is the running byte total, so the bar advances by each chunk's size.
				downloadDialog.setProgress(count);
			break;

			case GUI_STOP_NOTIFIER:
				downloadDialog.dismiss();
				new AlertDialog.Builder(UpdateActivity.this)
				.setCancelable(false)
				.setTitle(R.string.app_update_title)
				.setMessage(R.string.button_update_finish)
				.setPositiveButton(R.string.button_ok, new AlertDialog.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// release ends the process straight after, so the installer has to be
						// launched first.
						install();//安装应用
						release();//关闭应用
					}

				})
				.setNegativeButton(R.string.button_exit, new AlertDialog.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						stopService();
					}
					
				})
				.show();
				break;
			
			case GUI_INTERRUPTED_NOTIFIER:
				downloadDialog.dismiss();
				new AlertDialog.Builder(UpdateActivity.this)
				.setCancelable(false)
				.setMessage(R.string.app_update_cancel)
				.setPositiveButton(R.string.button_exit, new AlertDialog.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						stopService();
					}
					
				})
				.show();
				break;

			
			case GUI_IO_NOTIFIER:
			// IO and protocol errors share one dialog. downloadDialog is null-checked here because this
			// path can run without a progress dialog having been shown.
			case GUI_ERROR_NOTIFIER:
				if(downloadDialog != null)
					downloadDialog.dismiss();
				new AlertDialog.Builder(UpdateActivity.this)
				.setCancelable(false)
				.setMessage(R.string.app_update_error)
				.setPositiveButton(R.string.button_exit, new AlertDialog.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						stopService();
					}
					
				})
				.show();
				break;
			
			default:
				break;
			}
		};
		
	};
	
	/**
	 * Opens the downloaded file with the Android package archive type, which hands it to the
	 * system installer.
	 */
	private void install() {
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);                
		i.setDataAndType(Uri.fromFile(new File( apkFilePath )) , 
					"application/vnd.android.package-archive"); 

		startActivity(i);
	}

	/**
	 * The dialog is created before the thread starts, so every message from the thread finds
	 * downloadDialog set; back cannot dismiss it, only its cancel button, which sets the thread's
	 * flag.
	 */
	private void download() {
		downThread=new DownThread();
		downloadDialog = new ProgressDialog(this);
		downloadDialog.setMessage(new StringBuilder().append(getString(R.string.app_update_warn)).append(" ").append(newVersion).toString());
		downloadDialog.setCancelable(false);
		downloadDialog.setIndeterminate(false) ;
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadDialog.setButton(getString(R.string.button_cancel), new ProgressDialog.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				downThread.setCancel(true);
			}
		});
		downloadDialog.show();
		downThread.start();
	}	
	
	class DownThread extends Thread {
		/**
		 * Checked only after each read returns, so a cancel takes effect at the next chunk and not
		 * during a blocked read.
		 */
		private boolean cancel=false;
		private File file;
		@Override
		public void run() {
			InputStream is = null;
			// 开始下载
			try {
				
				BasicHttpParams httpParams = new BasicHttpParams();
				
				// Connect and read waits both use Conts.TIMEOUT; a timeout surfaces as an
				// IOException and ends in the error dialog.
				HttpConnectionParams.setConnectionTimeout(httpParams, Conts.TIMEOUT);
				
				HttpConnectionParams.setSoTimeout(httpParams, Conts.TIMEOUT);
				
				HttpClient httpClient = new DefaultHttpClient(httpParams);
				
				HttpGet get = new HttpGet(new StringBuffer().append(updateURL).append(FILENAME_PREFIX).append(newVersion).append(FILENAME_SUFFIX).toString());
				
				HttpResponse response = httpClient.execute(get);
				
				// Any status other than 200, such as 404, takes the IOException path and its
				// cleanup.
				if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
					throw new IOException("StatusCode!=200");
				}
				
				HttpEntity entity = response.getEntity();
				// If the server sends no length, total is negative, and the whole stream counts as
				// the download.
				total=entity.getContentLength();
				Log.e("===total===", String.valueOf(total));
			
				mHandler.sendEmptyMessage(GUI_PROGRESS_NOTIFIER);
				
				is = entity.getContent();
				
				if (is != null) {
					file = new File(apkFilePath);
					FileOutputStream fos = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					int bytesRead = -1;
					// Reads at most 1024 bytes per pass, so a 3000-byte body takes at least three
					// passes, each writing its bytes and posting one progress message.
					while ((bytesRead = is.read(buffer)) != -1) {
						if(cancel){
							// Leaves the loop through the InterruptedException catch, which
							// deletes the partial file and shows the cancel dialog.
							throw new InterruptedException();
						}
						count += bytesRead;
					
						fos.write(buffer, 0, bytesRead);
						mHandler.sendEmptyMessage(GUI_THREADING_NOTIFIER);
					}
					fos.flush();
					fos.close();
					
					// Only a download whose length matches the header, or that has none, reaches the
					// signature check. A rejected archive is deleted before the error dialog.
					if(count == total || total < 0){
						if(isSignedLikeThisApp(apkFilePath)){
							mHandler.sendEmptyMessage(GUI_STOP_NOTIFIER);
						} else {
							if(file.exists()){
								file.delete();
							}
							mHandler.sendEmptyMessage(GUI_ERROR_NOTIFIER);
						}
					}
				}

			
			} catch (ClientProtocolException e) {
				// Protocol failures also delete any partial file, but report GUI_ERROR_NOTIFIER
				// instead of GUI_IO_NOTIFIER.
				e.printStackTrace();
				mHandler.sendEmptyMessage(GUI_ERROR_NOTIFIER);
				if(file != null && file.exists()){
					file.delete();
				}
			} catch (IOException e) {
				if(file != null && file.exists()){
					file.delete();
				}
				e.printStackTrace();
				mHandler.sendEmptyMessage(GUI_IO_NOTIFIER);
			} catch (InterruptedException e) {
				e.printStackTrace();
				if(file != null && file.exists()){
					file.delete();
				}
				mHandler.sendEmptyMessage(GUI_INTERRUPTED_NOTIFIER);
			}finally{
				// Closes the response stream whichever way the download ended.
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		private void setCancel(boolean _cancel){
			cancel=_cancel;
		}
	}
	
	/**
	 * Returns true only when the archive can be parsed, carries at least one signature, has this
	 * app's package name, and its signature array equals this app's element by element in the same
	 * order.
	 */
	private boolean isSignedLikeThisApp(String path) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * 终止服务
	 */
	private void stopService(){
		// Stops UpdateService and then closes this screen; every exit button in the result dialogs
		// comes here.
		stopService(new Intent(this, UpdateService.class));
		Log.v(TAG, "stopService");
		finish();
		Log.v(TAG, "finish activity");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();		
		Log.v(TAG, "onDestroy");
	}
	
	/**
	 * 关闭自己
	 */
	private void release(){
		// Calls restartPackage for this package, then kills the current process, so nothing after
		// this runs.
		ActivityManager activityMgr= (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		activityMgr.restartPackage(getPackageName());
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
