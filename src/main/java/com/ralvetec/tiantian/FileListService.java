/*
 * Drives a file browser in a GridView hosted by the FileList activity. fill() lists one directory
 * into a SimpleAdapter whose layout depends on listStyle, and home(), up() and directory taps
 * follow it with change(), which appends the path to history. back() and forward() move current
 * within history and redraw through refresh(), which re-lists history.get(current). Grid positions
 * held in selected become full paths through getSelectedFiles() for cut, copy, paste, delete and
 * rename, which hand the work to FSFileUtils and then redraw. The static settings supply rootPath
 * and listStyle, and listStyle must be present, since the constructor calls equals on it.
 */
package com.ralvetec.tiantian;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Browses the file system in a GridView and keeps the visited directories in history, which
 * current indexes into. The settings are shared by every instance.
 */
public class FileListService {

	private static final String TAG = "FileListService";

	private FileList fileList;

	private GridView gridView;

	private boolean canSelect;

	private List<String> history;

	/**
	 * Index into history of the directory being shown; change() moves it to the newest entry.
	 */
	private int current;

	/**
	 * Loaded once per class load from the classpath resource, then from what finalize() wrote to
	 * app-private storage, if anything, when a service is made.
	 */
	private static Properties settings = null;

	/**
	 * The constructor always overwrites this from settings.
	 */
	private ListStyle listStyle = ListStyle.LIST;

	public FileListService(FileList fileList, GridView gridView) {
		this.fileList = fileList;
		this.gridView = gridView;
		this.history = new ArrayList<String>();
		this.current = 0;
		// What finalize() saved in app-private storage overrides the packaged settings.
		try {
			InputStream saved = fileList.openFileInput("set.properties");
			// Loading into the same static Properties replaces only the keys that were saved;
			// packaged keys that were not saved keep their values.
			settings.load(saved);
			saved.close();
		} catch (IOException e) {
			// Nothing saved yet: the packaged settings stay.
		}
		// Any stored value other than TITLE's name falls back to LIST.
		if (settings.getProperty("listStyle").equals(ListStyle.TITLE.toString())) {
			this.listStyle = ListStyle.TITLE;
		} else {
			this.listStyle = ListStyle.LIST;
		}
	}

	static {
		// An IOException is only logged, which leaves settings holding whatever was read before the
		// failure.
		InputStream in = FileListService.class.getClassLoader()
				.getResourceAsStream("set.properties");
		settings = new Properties();
		try {
			settings.load(in);
		} catch (IOException e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// This runs only when the collector finalizes the object, so when settings are saved is
		// not fixed.
		FileOutputStream out = fileList.openFileOutput("set.properties", Context.MODE_PRIVATE);
		// Writes every setting, including a listStyle changed by setListStyle(), with an empty
		// comment header.
		settings.save(out, "");
	}

	/**
	 * Adapter positions, not paths, so they only mean something for the listing that was on screen
	 * when they were chosen.
	 */
	private Set<Integer> selected = new HashSet<Integer>();

	public Set<Integer> getSelected() {
		return selected;
	}

	public void setSelected(Set<Integer> selected) {
		this.selected = selected;
	}

	public boolean isCanSelect() {
		return canSelect;
	}

	public void setCanSelect(boolean canSelect) {
		this.canSelect = canSelect;
		// Leaving select mode clears the highlights but keeps the positions, and entering it
		// empties them. With first visible position 10, selected position 12 maps to child 2.
		if (!canSelect) {
			for (Integer position : selected) {
				Log.i(TAG, position.toString());
				// Only items on screen have a child view, at their position less the first shown.
				View child = gridView.getChildAt(position - gridView.getFirstVisiblePosition());
				if (child != null)
					child.setBackgroundColor(Color.TRANSPARENT);
			}
		} else {
			selected.clear();
		}
	}

	public ListStyle getListStyle() {
		return listStyle;
	}

	/**
	 * Storing the style in the shared settings lets finalize() persist it. refresh() then redraws
	 * with the new layout, so current must be valid.
	 */
	public void setListStyle(ListStyle listStyle) {
		this.listStyle = listStyle;
		settings.setProperty("listStyle", listStyle.toString());
		refresh();
	}

	public GridView getGridView() {
		return gridView;
	}

	public void setGridView(GridView gridView) {
		this.gridView = gridView;
	}

	public FileList getFileList() {
		return fileList;
	}

	public void setFileList(FileList fileList) {
		this.fileList = fileList;
	}

	/**
	 * Each call pushes rootPath onto history, even when the root is already shown.
	 */
	public void home() {
		String rootPath = settings.getProperty("rootPath");
		fileList.setSelectState(false);
		fill(rootPath);
		change(rootPath);
	}

	/**
	 * A path that does not exist is ignored. A file is opened, and a directory is listed without
	 * change(), so history and refresh() still point at the previous entry.
	 */
	public void go(String filePath) {
		File file = new File(filePath);
		if (file != null && file.exists()) {
			fileList.setSelectState(false);
			if (file.isFile()) {
				open(filePath);
			} else {
				fill(filePath);
			}
		}
	}

	public void up() {
		// Stops when the parent is null or "/", so /sdcard/DCIM goes up to /sdcard but /sdcard
		// stays put. The parent is appended to history.
		if (history.size() > 0 && current >= 0 && current < history.size()) {
			File dir = new File(history.get(current));
			File root = new File("/");
			File parent = dir.getParentFile();
			if (parent == null || parent.equals(root)) {
				return;
			}
			fileList.setSelectState(false);
			fill(parent.getPath());
			change(parent.getPath());
		}
	}

	public void back() {
		// With history [A,B,C] and current 2, this gives 1 and B is listed. From 0 it gives -1,
		// which is reset to 0 with no redraw.
		current = current - 1;
		if (history.size() > 0 && current >= 0) {
			if (current >= history.size()) {
				current = history.size() - 1;
			} else {
				fileList.setSelectState(false);
				refresh();
			}
		} else {
			current = 0;
		}
	}

	public void forward() {
		// With history [A,B,C] and current 1, this gives 2 and C is listed. From 2 it gives 3,
		// which is clamped back to 2 with no redraw.
		current = current + 1;
		if (current >= history.size()) {
			current = history.size() - 1;
		} else if (history.size() <= 0) {
			current = 0;
		} else {
			fileList.setSelectState(false);
			refresh();
		}
	}

	public void change(String filePath) {
		// Entries after current are not dropped. With history [A,B,C] and current 0, change(D)
		// gives [A,B,C,D] with current 3.
		history.add(filePath);
		current = history.size() - 1;
	}

	public String getCurrentPath() {
		// An out-of-range current falls back to the configured rootPath.
		if (history == null || current < 0 || current >= history.size()) {
			return settings.getProperty("rootPath");
		}
		return history.get(current);
	}

	public void open(String filePath) {
		File file = new File(filePath);
		if (file != null && file.exists()) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri uri = Uri.fromFile(file);
			// The MIME type comes from the path through FSFileUtils.getFileType(). A missing file
			// throws RuntimeException instead.
			intent.setDataAndType(uri, FSFileUtils.getFileType(file.getPath()));
			fileList.startActivity(intent);
		} else {
			throw new RuntimeException("file not found!");
		}
	}

	/**
	 * current must be a valid index into history.
	 */
	public void refresh() {
		fill(history.get(current));
	}

	/**
	 * Sets the title, builds one map per entry under the keys image, file and size, and swaps in a
	 * new adapter. History is never touched. A missing directory, or a null result from
	 * listFiles(), leaves the grid as it was.
	 */
	public void fill(String dir) {
		List<HashMap<String, Object>> infoList = new ArrayList<HashMap<String, Object>>();
		ListAdapter adapter = null;
		File pathFile = new File(dir);
		if (pathFile != null && pathFile.exists()) {
			
			fileList.setTitle(dir);
			File subFiles[] = pathFile.listFiles();
			if (subFiles != null) {
				for (File f : subFiles) {
					HashMap<String, Object> item = new HashMap<String, Object>();
					// Files get an icon from FSFileUtils.getIco(), directories get the folder
					// drawable, and anything else gets the generic file drawable.
					if (f.isFile()) {
						item.put("image", FSFileUtils.getIco(f.getPath()));
					} else if (f.isDirectory()) {
						item.put("image", R.drawable.folder);
					} else {
						item.put("image", R.drawable.file);
					}
					item.put("file", f.getName());
					if (listStyle == ListStyle.LIST) {
						// A FileNotFoundException from getSize() is only printed, and that entry
						// has no size value.
						try {
							if (f.isFile()) {
								item.put("size",
										FSFileUtils.getSize(f.getPath()));
							} else {
								item.put("size", "");
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
					infoList.add(item);
				}
				if (listStyle == ListStyle.LIST) {
					adapter = new SimpleAdapter(this.fileList, infoList,
							R.layout.file_grid_list, new String[] { "image",
									"file", "size" }, new int[] {
									R.id.dirl_list_iv_img,
									R.id.dirl_list_tv_text,
									R.id.dirl_list_tv_size });
					gridView.setNumColumns(0);
				} else if (listStyle == ListStyle.TITLE) {
					adapter = new SimpleAdapter(this.fileList, infoList,
							R.layout.file_grid_title, new String[] { "image",
									"file" }, new int[] {
									R.id.dirl_title_iv_img,
									R.id.dirl_title_tv_text });
					gridView.setNumColumns(GridView.AUTO_FIT);
				}
				gridView.setAdapter(adapter);
			}
		}
	}

	/**
	 * Joins the current directory with each selected item's name, so /sdcard and "a.txt" give
	 * /sdcard/a.txt. Positions are read through the grid's current adapter.
	 */
	private Set<String> getSelectedFiles() {
		Set<String> files = new HashSet<String>();
		for (Integer itemPos : selected) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> item = (HashMap<String, Object>) gridView
					.getItemAtPosition(itemPos);
			files.add(history.get(current) + "/" + (String) item.get("file"));
		}
		return files;
	}

	/**
	 * A null name from the dialog means it was cancelled. An existing name is only logged. After a
	 * create, fill() redraws the directory without changing history.
	 */
	public void mkDir() throws Exception {
		final FSCreateFileDialog cfDialog = new FSCreateFileDialog(
				getFileList(), getFileList().getString(
						R.string.dialog_createdir_title));
		cfDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (cfDialog.getName() == null) return;
				try {
					String path = history.get(current);
					File file = new File(path + "/" + cfDialog.getName());
					if (file != null && !file.exists()) {
						file.mkdir();
					} else {
						throw new Exception("file is exists!");
					}
					fill(path);
				} catch (Exception e) {
					Log.e(TAG, e.toString());
					e.printStackTrace();
				}
			}
		});
		cfDialog.show();
	}

	public void rename() {
		final FSRenameDialog fsrDialog = new FSRenameDialog(fileList,
				fileList.getString(R.string.dialog_reanme_title));
		fsrDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (fsrDialog.getNewName() == null) return;
				// The single new name is applied to every selected path at once.
				FSFileUtils.rename(getSelectedFiles(), fsrDialog.getNewName());
				refresh();
			}
		});
		fsrDialog.show();
	}

	public void cut() {
		// cut and copy only record paths; paste() later uses history.get(current) as the target.
		FSFileUtils.cut(getSelectedFiles());
	}

	public void copy() throws FileNotFoundException {
		FSFileUtils.copy(getSelectedFiles());
	}

	public void paste() throws IOException {
		// The listing has changed, so onEnd() redraws it and drops the now-stale positions.
		FSFileUtils.paste(this.fileList, history.get(current), new OnThreadEnd() {
			@Override
			public void onEnd() {
				refresh();
				selected.clear();
			}
		});
	}

	public void delete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(fileList);
		builder.setMessage(fileList.getString(R.string.edit_delete_alert))
				.setCancelable(true)
				.setPositiveButton(fileList.getString(R.string.bt_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								try {
									// Selected paths are collected when OK is pressed, not when
									// the dialog opens.
									FSFileUtils.delete(fileList,
											getSelectedFiles(),
											new OnThreadEnd() {
												@Override
												public void onEnd() {
													refresh();
													selected.clear();
												}
											});
								} catch (IOException e) {
									Log.e(TAG, e.toString());
									e.printStackTrace();
								}
							}
						})
				.setNegativeButton(fileList.getString(R.string.bt_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		builder.create().show();
	}
}
