/*
 * Dialog built from the file_create_dri_dialog layout that asks for a name and keeps it for the
 * caller. OK copies the text field into name and dismisses the dialog. Cancel calls cancel(),
 * which leaves name unchanged, so it stays null unless OK was pressed or setName was called.
 */
package com.ralvetec.tiantian;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class FSCreateFileDialog extends Dialog {
	
	private static final String TAG = FSCreateFileDialog.class.getSimpleName();
	
	private String name;
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	

	public FSCreateFileDialog(Context context,final String title) {
		super(context);
		
		this.setContentView(R.layout.file_create_dri_dialog);
		this.setCancelable(true);
		this.setTitle(title);
		final Button btCancel = findViewById(R.id.file_bt_create_dir_cancel);
		btCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FSCreateFileDialog.this.cancel();
			}
		});
		
		final Button btOK = findViewById(R.id.file_bt_create_dir_ok);
		btOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText et = findViewById(R.id.file_et_create_name);
				// The text is stored as typed, so a blank field gives an empty string.
				name = et.getText().toString();
				FSCreateFileDialog.this.dismiss();
			}
		});
	}

}
