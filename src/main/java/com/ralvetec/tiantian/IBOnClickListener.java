/*
 * Routes toolbar ImageButton clicks by view id to the FileListService, which is fetched from the
 * FileList activity on each click. The navigation buttons call home, up, back and forward, and the
 * operations button opens the options menu. The view button shows a single-choice dialog that sets
 * the list style, and the select button toggles select mode through FileList.setSelectState().
 */
package com.ralvetec.tiantian;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageButton;

public class IBOnClickListener implements View.OnClickListener {

	private static final String TAG = "IBOnClickListener";

	private FileList fileList;

	/**
	 * This flag lives only here and changes only on the select button; it is separate from the
	 * service's own canSelect.
	 */
	private boolean canSelect = false;

	public IBOnClickListener(FileList fileList) {
		this.fileList = fileList;
	}

	@Override
	public void onClick(View v) {
		ImageButton ib = (ImageButton) v;
		final FileListService fileListService = fileList.getFileListService();
		switch (ib.getId()) {
		case R.id.dirl_ib_home:
			fileListService.home();
			break;
		case R.id.dirl_ib_up:
			fileListService.up();
			break;
		case R.id.dirl_ib_back:
			fileListService.back();
			break;
		case R.id.dirl_ib_forward:
			fileListService.forward();
			break;
		case R.id.dirl_ib_operations:
			fileListService.getFileList().openOptionsMenu();
			break;
		case R.id.dirl_ib_view:
			final CharSequence[] items = {
					fileListService.getFileList()
							.getString(R.string.view_list),
					fileListService.getFileList().getString(
							R.string.view_title) };
			AlertDialog.Builder builder = new AlertDialog.Builder(
					fileListService.getFileList());
			builder.setTitle(fileListService.getFileList().getString(
					R.string.view));
			// Index 0 matches view_list and 1 matches view_title, in the order of items; -1 checks
			// nothing.
			int currentStyle = -1;
			if (fileListService.getListStyle() == ListStyle.LIST) {
				currentStyle = 0;
			} else if (fileListService.getListStyle() == ListStyle.TITLE) {
				currentStyle = 1;
			}
			builder.setSingleChoiceItems(items, currentStyle,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							// The choice is identified by comparing its label with the string
							// resources, not by index.
							if (items[item].equals(fileListService
									.getFileList().getString(
											R.string.view_list))) {
								fileListService.setListStyle(ListStyle.LIST);
							} else if (items[item].equals(fileListService
									.getFileList().getString(
											R.string.view_title))) {
								fileListService.setListStyle(ListStyle.TITLE);
							}
							dialog.dismiss();
						}
					});
			builder.create().show();
			break;
		case R.id.dirl_ib_select:
			if (!canSelect) {
				fileList.setSelectState(true);
				canSelect = true;
			} else {
				fileList.setSelectState(false);
				canSelect = false;
			}
			break;
		default:
			break;
		}

	}
}
