/*
 * Dispatches an options menu item to FileListService by comparing its title with the edit string
 * resources, so menu titles must equal those strings exactly. An unmatched title does nothing and
 * true is still returned. Exceptions from mkDir, copy or paste pass to the caller.
 */
package com.ralvetec.tiantian;

import android.view.MenuItem;

public class MenuEvent {

	private static final String TAG = "MenuEvent";

	public static boolean execute(FileListService fileListService, MenuItem item)
			throws Exception {
		CharSequence title = item.getTitle();
		if (title
				.equals(fileListService.getFileList().getString(
						R.string.edit_new_folder))) {
			fileListService.mkDir();
		} else if (title.equals(fileListService.getFileList().getString(
				R.string.edit_cut))) {
			fileListService.cut();
		} else if (title.equals(fileListService.getFileList().getString(
				R.string.edit_copy))) {
			fileListService.copy();
		} else if (title.equals(fileListService.getFileList().getString(
				R.string.edit_paste))) {
			fileListService.paste();
		} else if (title.equals(fileListService.getFileList().getString(
				R.string.edit_delete))) {
			fileListService.delete();
		} else if (title.equals(fileListService.getFileList().getString(
				R.string.edit_rename))) {
			fileListService.rename();
		}

		return true;
	}
}
