/*
 * Activity that shows a grid of files for choosing one. It builds a FileListService over the grid
 * view and hands it to GVOnItemClickListener, which handles taps on items. Each toolbar image
 * button gets its own IBOnClickListener built with this activity. Menu items go through
 * MenuEvent.execute with the same service. The cancel button finishes the activity, and the OK
 * button asks the click listener for the selected file and shows an alert when it gets null.
 */
package com.ralvetec.tiantian;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;

import java.io.File;

public class FileList extends Activity {
	private static final String TAG = FileList.class.getSimpleName();

	private GridView gridView;
	private FileListService fileListService;
	private ImageButton ibSelect;
	private GVOnItemClickListener gvOnItemClickListener;
	private Button btnCancel;
	private Button btnOK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_chose_layout);
		gridView = this.findViewById(R.id.dir_gv_list);
		fileListService = new FileListService(this, gridView);
		gvOnItemClickListener = new GVOnItemClickListener(fileListService);
		gridView.setOnItemClickListener(gvOnItemClickListener);

		ImageButton ibHome = this.findViewById(R.id.dirl_ib_home);
		ImageButton ibUp = this.findViewById(R.id.dirl_ib_up);
		ImageButton ibBack = this.findViewById(R.id.dirl_ib_back);
		ImageButton ibForward = this
				.findViewById(R.id.dirl_ib_forward);
		ImageButton ibView = this.findViewById(R.id.dirl_ib_view);
		ImageButton ibOperations = this
				.findViewById(R.id.dirl_ib_operations);
		ibSelect = this.findViewById(R.id.dirl_ib_select);

		btnCancel = this
				.findViewById(R.id.workflow_image_postil_btnCancel);
		btnOK = this.findViewById(R.id.workflow_image_postil_btnOK);

		ibHome.setOnClickListener(new IBOnClickListener(this));
		ibUp.setOnClickListener(new IBOnClickListener(this));
		ibBack.setOnClickListener(new IBOnClickListener(this));
		ibForward.setOnClickListener(new IBOnClickListener(this));
		ibView.setOnClickListener(new IBOnClickListener(this));
		ibOperations.setOnClickListener(new IBOnClickListener(this));
		ibSelect.setOnClickListener(new IBOnClickListener(this));

		/* 取消 */
		btnCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				FileList.this.finish();
			}
		});

		/* 确定 */
		btnOK.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Only the null case has a visible effect here; a non-null file leaves the
				// activity open and shows nothing.
				File file = gvOnItemClickListener.selectImg();
				if(file == null) {
					Dialog alertDialog = new AlertDialog.Builder(FileList.this).
							setTitle("Info").
							setMessage("Error documnet format").
							setPositiveButton("confirm", null).
							create();
					alertDialog.show();
				}
			}
		});
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.file_options_menu, menu);
		return true;
	}

	/**
	 * Any exception from the menu handler is logged, and the item still counts as handled because
	 * the method returns true.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			return MenuEvent.execute(fileListService, item);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Keeps the select button's icon and the service's selection mode in step: true shows
	 * R.drawable.select and turns selection on. The null checks make a call that comes before
	 * onCreate assigns the fields do nothing.
	 */
	public void setSelectState(boolean state) {
		if (ibSelect != null) {
			if (state)
				ibSelect.setImageResource(R.drawable.select);
			else {
				ibSelect.setImageResource(R.drawable.unselect);
			}
		}
		if (fileListService != null) {
			fileListService.setCanSelect(state);
		}
	}

	public FileListService getFileListService() {
		return fileListService;
	}

	/**
	 * Replacing the service here does not change gvOnItemClickListener, which keeps the instance
	 * made in onCreate.
	 */
	public void setFileListService(FileListService fileListService) {
		this.fileListService = fileListService;
	}

}
