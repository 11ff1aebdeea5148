/*
 * Static helpers for a file manager: creating folders, a cut/copy clipboard, threaded paste and
 * delete with a progress dialog, size strings, batch rename and path splitting. cut and copy only
 * store the caller's set and the mode in static fields, and paste reads them later, so a paste
 * must follow one of them. Both paste and delete clear that set when their worker ends. Both
 * workers share the static cancel flag: the dialog's cancel button sets it, and each loop checks
 * it before handling the next item.
 */
package com.ralvetec.tiantian;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.ralvetec.tiantian.conts.ConstStrings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.FileUtils;

public class FSFileUtils {
	private static final String TAG = FSFileUtils.class.getSimpleName();

	/**
	 * Holds the caller's own set rather than a copy, so clearing it after a paste or delete also
	 * empties the set that was passed to cut or copy.
	 */
	private static Set<String> selectedFiles;
	private static EDIT_TYPE editType;
	/**
	 * Set on the UI thread by a dialog button and read on a worker thread. Each worker's finally
	 * block resets it to false, so the next operation starts uncancelled.
	 */
	private static boolean cancel = false;

	/**
	 * Returns false when the path already exists, as a folder or as a file. Otherwise it returns
	 * the result of mkdirs, which also creates missing parent folders.
	 */
	public static boolean createFolder(String path) {
		File f = new File(path);
		if (!f.exists())
			return f.mkdirs();
		return false;
	}

	public static void cut(Set<String> paths ) 
	{
		editType = EDIT_TYPE.CUT;
		FSFileUtils.selectedFiles = paths;
	}
	
	public static void copy(Set<String> paths) throws FileNotFoundException {
		editType = EDIT_TYPE.COPY;
		FSFileUtils.selectedFiles = paths;
	}

	/**
	 * Does nothing when nothing was cut or copied. Throws FileNotFoundException when destPath is
	 * missing or names a file, so entries can only go into an existing folder.
	 */
	public static void paste(final Context context, final String destPath, final OnThreadEnd onThreadEnd) throws IOException {
		if(selectedFiles != null && selectedFiles.size() > 0) {
			File dest = new File(destPath);
			if(dest.exists() && !dest.isFile()) {
				final ProgressDialog progressDialog = new ProgressDialog(context);  
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  
				progressDialog.setMessage(ConstStrings.Loading);  
				progressDialog.setCancelable(false);
				progressDialog.setButton(context.getString(R.string.bt_cancel), new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						cancel = true;
						dialog.cancel();
					}
				});
				progressDialog.show();
				progressDialog.setMax(FSFileUtils.selectedFiles.size());
				// The worker's dialog text, error and onThreadEnd go through this caller's thread.
				final Handler handler = new Handler();
				
				Thread t = new Thread(){

					
					@Override
					public void run() {
						try {
							int progress = 1;
							for (final String path : FSFileUtils.selectedFiles) {
								
								// The bar counts the item being started, so with three paths it
								// reads 1, 2 and 3 as each one begins.
								progressDialog.setProgress(progress++);
								handler.post(new Runnable() {
									public void run() {
										progressDialog.setMessage(path);
									}
								});
								// The flag is checked after the bar advances, so a cancel skips
								// the item just shown and every item after it.
								if(FSFileUtils.cancel) {
									FSFileUtils.cancel = false;
									break;
								}
								
								
								File file = new File(path);
								// Each entry keeps its own name under destPath; for example,
								// /a/b.txt pasted into /c becomes /c/b.txt.
								File dest = new File(destPath + "/" +file.getName());
								// A cut moves the item, so its source path no longer exists
								// afterwards; a copy leaves the source in place.
								if(editType == EDIT_TYPE.CUT) {
									if(file.isFile())
										FileUtils.moveFile(file, dest);
									else 
										FileUtils.moveDirectory(file , dest);
								} else if(editType == EDIT_TYPE.COPY) {
									if (file.isFile())
										FileUtils.copyFile(file, dest);
									else
										FileUtils.copyDirectory(file, dest);
								}
							}
							
						} catch (final Exception e) {
							// Any failure stops the remaining items, and the items already handled
							// stay moved or copied.
							e.printStackTrace();
							Log.e(TAG, e.toString());
							handler.post(new Runnable() {
								public void run() {
									Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
								}
							});
						} finally {
							FSFileUtils.cancel = false;
							// Because the selection is cleared here, a second paste does nothing
							// until cut or copy is called again.
							FSFileUtils.selectedFiles.clear();
							progressDialog.dismiss();
							if(onThreadEnd != null)
								handler.post(new Runnable() {
									public void run() {
										onThreadEnd.onEnd();
									}
								});
						}
						
					}
				};
				// Returns at once; onThreadEnd runs on this thread once the worker ends.
				t.start();
			}else throw new FileNotFoundException();
		}
		
	}
	
	/**
	 * Returns without showing a dialog or starting a thread when paths is null or empty. Otherwise
	 * it uses the same progress and cancel flow as paste.
	 */
	public static void delete(final Context context, final Set<String> paths, final OnThreadEnd onThreadEnd) throws IOException {
		if(paths == null || paths.size() <= 0)
			return;
		
		final ProgressDialog progressDialog = new ProgressDialog(context);  
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  
		progressDialog.setMessage(ConstStrings.Loading);  
		progressDialog.setCancelable(false);
		progressDialog.setButton(context.getString(R.string.bt_cancel), new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				cancel = true;
				dialog.cancel();
			}
		});
		progressDialog.show();
		progressDialog.setMax(paths.size());
		final Handler handler = new Handler();
		
		Thread t = new Thread(){

			
			@Override
			public void run() {
				try {
					int progress = 1;
					for (final String path : paths) {
						
						progressDialog.setProgress(progress++);
						handler.post(new Runnable() {
							public void run() {
								progressDialog.setMessage(path);
							}
						});
						if(FSFileUtils.cancel) {
							FSFileUtils.cancel = false;
							break;
						}
						
						
						final File file = new File(path);
						// A missing path ends the loop through the catch below, so later paths are
						// not deleted and the exception is shown as a toast.
						if(!file.exists())
							throw new FileNotFoundException(path);
						handler.post(new Runnable() {
							public void run() {
								progressDialog.setMessage(file.getPath());
							}
						});
						if (file.isDirectory())
							FileUtils.deleteDirectory(file);
						else
							file.delete();
					}
					
				} catch (final Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.toString());
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
						}
					});
				} finally {
					FSFileUtils.cancel = false;
					// Also drops any pending cut or copy selection. The null check covers the case
					// where cut or copy has never run.
					if (FSFileUtils.selectedFiles != null)
						FSFileUtils.selectedFiles.clear();
					progressDialog.dismiss();
					if(onThreadEnd != null)
						handler.post(new Runnable() {
							public void run() {
								onThreadEnd.onEnd();
							}
						});
				}
				
			}
		};
		// Returns at once; onThreadEnd runs on this thread once the worker ends.
		t.start();
				
		
	}
	/**
	 * 1KB = 1024B
	 */
	public static String getSize(String path)throws FileNotFoundException {
		// A directory's size comes from sizeOfDirectory, which adds up the files inside it.
		long size;
		
		File file = new File(path);
		if(!file.exists())
			throw new FileNotFoundException();
		
		if (file.isFile()){
			size = file.length();
		} else {
			size = FileUtils.sizeOfDirectory(file);
		}
		
		// Each tier divides by 1024 and rounds to two significant digits: 1536 gives 1.5KB,
		// 5000000 gives 4.8MB, and 126976 (124.0 in KB) gives 120.0KB.
		if(size < 1<<10) {
			return size + "B";
		} else if (size / 1024 < 1024) {
			return round(size / 1024.0) + "KB";
		} else if (size / 1024.0 / 1024 < 1024) {
			return round(size / 1024.0 / 1024) + "MB";
		}else if (size / 1024.0 / 1024 / 1024 < 1024) {
			return round(size / 1024.0 / 1024 / 1024) + "GB";
		}
		
		// Reached only for sizes of 1024 GB or more, and returns the text "null".
		return "null";
	}

	/**
	 * MathContext(2) keeps two significant digits with half-up rounding, so 123.4 becomes 120.0
	 * and 0.456 becomes 0.46.
	 */
	private static double round(double value) {
		BigDecimal bd = BigDecimal.valueOf(value);
		bd = bd.round(new MathContext(2));
		return bd.doubleValue();
	}
	
	/**
	 * Renames each existing path in the set's iteration order. Missing paths are skipped without
	 * using up a number.
	 */
	public static void rename(Set<String> files,String newName) {
		if(files != null && files.size() > 0) {
			int i = 0;
			for (String path : files) {

				File f = new File(path);
				if(!f.exists())
					continue;
				
				String dir = FSFileUtils.getFileDir(f.getPath());
				String suffix = FSFileUtils.getFileSuffix(f.getPath());
				
				
				// The second file gets 1 before the name, the third 2, and so on.
				String name = newName;
				if(i > 0) {
					name = i + newName;
				}
				
				// The old extension is kept only when the old name contains a dot: report.txt
				// renamed to notes becomes notes.txt, while a name without a dot gets no
				// extension.
				File dest = new File(dir + "/" + name + (f.getName().contains(".") ? "." + suffix : ""));
				f.renameTo(dest);
				i++;
			}	
		}
		
	}
	
	/**
	 * Returns the text after the last dot. With no dot, lastIndexOf gives -1, the start becomes 0
	 * and the whole path is returned. For example, "a/b.txt" gives "txt".
	 */
	public static String getFileSuffix(String path) {
		int len = path.length();
		int i = path.lastIndexOf(".")+1;
		return path.substring(i,len);
	}
	
	/**
	 * Takes the text from the last slash, including it, up to the suffix, so "/a/b.txt" gives
	 * "/b.".
	 */
	public static String getFileName(String path) {
		int len = path.length();
		int i = path.lastIndexOf("/");
		String suffix = getFileSuffix(path);
		return path.substring(i, len - suffix.length());
	} 
	
	/**
	 * Returns everything before the last slash. A path with no slash makes substring throw
	 * StringIndexOutOfBoundsException.
	 */
	public static String getFileDir(String path) {
		return path.substring(0,path.lastIndexOf("/"));
	}
	

	private static final String MIME_FILE = "andoirfiletype.properties";
	/**
	 * 通过文件后缀名获取类许
	 */
	public static String getFileType(String path) {
		
		// The properties file is loaded from the class path on every call. An IOException is
		// logged, and the lookup then runs on an empty table and returns null.
		Properties p = new Properties();
		try {
			p.load(FSFileUtils.class.getClassLoader().getResourceAsStream(MIME_FILE));
		} catch (IOException e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}
		
		// Keys are the extension with a leading dot, such as ".txt"; an extension with no entry
		// gives null.
		return p.getProperty("." + getFileSuffix(path));
	}
	
	
	/**
	 * Returns R.drawable.file for every path, whatever its suffix.
	 */
	public static int getIco(String filePath) {
		
		String suffix = FSFileUtils.getFileSuffix(filePath);
		
		return R.drawable.file;
	}
	
	
}
