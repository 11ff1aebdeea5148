/*
 * An ImageView used as a tab strip that controls four content layouts, tabContent1 to tabContent4,
 * found under the same AbsoluteLayout parent. switchTab swaps the strip's own image for the chosen
 * tab. Through hideAllTabContent it then hides all four layouts before revealing the chosen one,
 * so exactly one stays visible after any recognised tab code.
 */
package com.calvelio.android.studychinese;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.ralvetec.tiantian.R;

public class TabBarView extends ImageView {
	public TabBarView(Context context) {
		super(context);
	}
	
	public TabBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TabBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 隐藏Tab页中的内容
	 */
	public void hideAllTabContent()
	{
		// The parent must be an AbsoluteLayout that holds all four ids; otherwise the cast throws
		// ClassCastException, or setVisibility is called on null.
		AbsoluteLayout tabContent1 = ((AbsoluteLayout)this.getParent()).findViewById(R.id.tabContent1);
		AbsoluteLayout tabContent2 = ((AbsoluteLayout)this.getParent()).findViewById(R.id.tabContent2);
		AbsoluteLayout tabContent3 = ((AbsoluteLayout)this.getParent()).findViewById(R.id.tabContent3);
		AbsoluteLayout tabContent4 = ((AbsoluteLayout)this.getParent()).findViewById(R.id.tabContent4);
		tabContent1.setVisibility(View.INVISIBLE);
		tabContent2.setVisibility(View.INVISIBLE);
		tabContent3.setVisibility(View.INVISIBLE);
		tabContent4.setVisibility(View.INVISIBLE);
	}

	/**
	 * 显示指定Tab页
	 * @param tab 要显示的Tab页
	 */
	public void switchTab(String tab)
	{
		// An unrecognised or null tab code leaves both the strip image and the content layouts
		// untouched.
		if (CMD.TAB_STUDENTSOUNDBTN.equals(tab))
		{
			setImageResource(R.drawable.tab1);
			hideAllTabContent();
			AbsoluteLayout tabContent1 = ((AbsoluteLayout)this.getParent()).findViewById(R.id.tabContent1);
			tabContent1.setVisibility(View.VISIBLE);
		}
		else if (CMD.TAB_REMARKBTN.equals(tab))
		{
			setImageResource(R.drawable.tab2);
			hideAllTabContent();
			AbsoluteLayout tabContent2 = ((AbsoluteLayout)this.getParent()).findViewById(R.id.tabContent2);
			tabContent2.setVisibility(View.VISIBLE);
		}
		else if (CMD.TAB_PICTURE1BTN.equals(tab))
		{
			setImageResource(R.drawable.tab3);
			hideAllTabContent();
			AbsoluteLayout tabContent3 = ((AbsoluteLayout)this.getParent()).findViewById(R.id.tabContent3);
			tabContent3.setVisibility(View.VISIBLE);
		}
		else if (CMD.TAB_PICTURE2BTN.equals(tab))
		{
			setImageResource(R.drawable.tab4);
			hideAllTabContent();
			AbsoluteLayout tabContent4 = ((AbsoluteLayout)this.getParent()).findViewById(R.id.tabContent4);
			tabContent4.setVisibility(View.VISIBLE);
		}
	}
}
