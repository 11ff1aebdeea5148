/*
 * Dialog built from the file_rename_dialog layout that collects a new name. OK stores the text
 * field in newName and dismisses the dialog. Cancel calls cancel(), which leaves newName as it
 * was, null unless OK was pressed or setNewName set it.
 */
package com.ralvetec.tiantian;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class FSRenameDialog extends Dialog {
	private String newName;
	public String getNewName() {
		return newName;
	}

	public void setNewName(String newName) {
		this.newName = newName;
	}

	public FSRenameDialog(Context context,String title) {
		super(context);
		this.setContentView(R.layout.file_rename_dialog);
		this.setCancelable(true);
		this.setTitle(title);
		
		final Button btCancel = findViewById(R.id.file_bt_rename_cancel);
		btCancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				FSRenameDialog.this.cancel();
			}
		});
		final Button btOK = findViewById(R.id.file_bt_rename_ok);
		btOK.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				EditText et = findViewById(R.id.file_et_rename_name);
				// The text is stored untrimmed and can be empty, and FSFileUtils.rename uses the
				// name as it is.
				newName = et.getText().toString();
				FSRenameDialog.this.dismiss();
			}
		});
	}
}
