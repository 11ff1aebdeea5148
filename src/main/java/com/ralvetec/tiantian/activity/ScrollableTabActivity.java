/*
 * Hosts several activities as tabs in one window. addTab queues a title, two background drawables
 * and an intent in three parallel lists; commit turns them into radio buttons on the bottom bar;
 * setCurrentTab runs the chosen activity through the LocalActivityManager and puts its decor view
 * in the content area. onCreate must run before commit, because it finds the bar and content
 * layouts. commit needs at least one added tab, because it opens tab 0.
 */
package com.ralvetec.tiantian.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralvetec.tiantian.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab host: a scrolling bar of tab buttons under the view of the embedded tab activity. Tabs are
 * added with addTab and shown once commit is called.
 */
public class ScrollableTabActivity extends ActivityGroup {

	/**
	 * contentViewLayout is emptied and refilled with one tab's view on every switch.
	 */
	private LinearLayout contentViewLayout;
	private RadioGroup navLayout;
	/**
	 * The three lists are parallel: entry i of each describes tab i.
	 */
	private List<String> titles = new ArrayList<String>();
	private List<int[]> drawables = new ArrayList<int[]>();
	private List<Intent> intents = new ArrayList<Intent>();
	private SliderBarActivityDelegate delegate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.customslidingtabhost);
		contentViewLayout = findViewById(R.id.contentViewLayout);
		LinearLayout bottomBar = findViewById(R.id.bottomBar);
		bottomBar.addView(getLayoutInflater().inflate(R.layout.scrollgroupradiobuttonview, bottomBar, false));
		navLayout = findViewById(R.id.scrolLNavLinearLayout);
	}

	public void setDelegate(SliderBarActivityDelegate delegate) {
		this.delegate = delegate;
	}

	public void addTab(String title, int normalDrawable, int checkedDrawable, Intent intent) {
		titles.add(title);
		drawables.add(new int[] { normalDrawable, checkedDrawable });
		intents.add(intent);
	}

	/** Puts one button a tab on the bar and opens the first tab. */
	public void commit() {
		// Clearing first means a second commit after more addTab calls rebuilds the bar instead of
		// doubling the buttons.
		navLayout.removeAllViews();
		for (int i = 0; i < intents.size(); i++) {
			final int index = i;
			// The checked state goes in first because a StateListDrawable uses the first state set
			// that matches. The empty set matches every state, so placed first it would hide the
			// checked image.
			StateListDrawable background = new StateListDrawable();
			background.addState(new int[] { android.R.attr.state_checked },
					getResources().getDrawable(drawables.get(i)[1]));
			background.addState(new int[] {}, getResources().getDrawable(drawables.get(i)[0]));
			RadioButton button = new RadioButton(this);
			// Button ids are index + 1, so setCurrentTab can check a tab's button by adding 1 to
			// its index; index is copied into a final local for the listener.
			button.setId(i + 1);
			// A transparent button drawable hides the radio circle, so the tab shows only its
			// state-dependent background.
			button.setButtonDrawable(android.R.color.transparent);
			button.setBackgroundDrawable(background);
			button.setContentDescription(titles.get(i));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentTab(index);
				}
			});
			// Width 0 with weight 1 gives every tab an equal share of the bar's width.
			navLayout.addView(button, new RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		setCurrentTab(0);
	}

	/**
	 * Shows the embedded activity of tab index, started anew so that it shows what is current, and
	 * checks its button.
	 */
	public void setCurrentTab(int index) {
		navLayout.check(index + 1);
		contentViewLayout.removeAllViews();
		// The id "tab" + index keeps one local activity record per tab; addFlags changes the
		// stored intent itself and returns it.
		View view = getLocalActivityManager().startActivity("tab" + index,
				intents.get(index).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		contentViewLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The delegate is optional and is told of the change only after the new view is in place.
		if (delegate != null) {
			delegate.onTabChanged(index);
		}
	}

	/**
	 * A class with an empty hook, so a subclass overrides only onTabChanged; a host without a
	 * delegate skips the call.
	 */
	public static class SliderBarActivityDelegate {
		protected void onTabChanged(int tabIndex) {
		}
	}
}
