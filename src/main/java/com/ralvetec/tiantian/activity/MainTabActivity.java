/*
 * Builds the main four-tab screen, with featured, answers, resources and profile, each tab an
 * activity given by an Intent with normal and checked icons. After the tabs are added and
 * committed, it registers itself in CSFactory.mainTabActivity and starts the service through
 * CSFactory. Back is intercepted with an exit prompt whose OK button calls CSFactory.release().
 */
package com.ralvetec.tiantian.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.ralvetec.tiantian.R;
import com.ralvetec.tiantian.control.CSFactory;

public class MainTabActivity extends ScrollableTabActivity {
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The delegate receives tab-change callbacks; this one only logs the new index.
        setDelegate(new SliderBarActivityDelegateImpl());

        Intent intent_featured = new Intent(this, FeaturedActivity.class);
        Intent intent_answer = new Intent(this, AnswerActivity.class);
        Intent intent_resource = new Intent(this, ResourceActivity.class);
        Intent intent_profile = new Intent(this, AccountActivity.class);

        addTab("title", R.drawable.tab_featured_normal, R.drawable.tab_featured_checked, intent_featured);
        addTab("title", R.drawable.tab_answers_normal, R.drawable.tab_answers_checked, intent_answer);
        addTab("title", R.drawable.tab_resources_normal, R.drawable.tab_resources_checked, intent_resource);
        addTab("title", R.drawable.tab_profile_normal, R.drawable.tab_profile_checked, intent_profile);

        // Don't forget to commit
        commit();
        // Set after commit(), so code reading CSFactory.mainTabActivity sees a screen whose tabs
        // are already built.
        CSFactory.mainTabActivity = this;
        CSFactory.startService(this);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret = false;

		// Returning true for Back consumes the key, so the activity stays open until the dialog is
		// answered; other keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.exit_hits));
			builder.setPositiveButton(getString(R.string.button_ok), new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					CSFactory.release();
				}
			});

			// Cancel only closes the dialog and leaves the app running.
			builder.setNegativeButton(getString(R.string.cancelText), new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});

			builder.create().show();

			ret = true;
		}

		return ret;
	}

    private class SliderBarActivityDelegateImpl extends ScrollableTabActivity.SliderBarActivityDelegate {
        protected void onTabChanged(int tabIndex) {
            Log.d("onTabChanged", "" + tabIndex);
        }
    }
}
