/*
 * A vertical widget that stacks a pinyin line, a Chinese character line and a tone image, all
 * centred. Callers fill it through the setters. setTone looks its key up in CSFactory.toneMap, so
 * CSFactory.init must have run first, and setPronounciation turns the pinyin red for a low score.
 */
package com.ralvetec.tiantian.control;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CharacterView extends LinearLayout {

    private TextView pinyin;
    private TextView cn;
    private ImageView tone;

    /**
     * Passes null attributes, so the view uses only the defaults set in code.
     */
    public CharacterView(Context context) {
        this(context, null);
    }

    /**
     * Builds the pinyin, character and tone children; the one-argument constructor comes here too.
     */
    public CharacterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPadding(5, 5, 5, 5);
        setGravity(Gravity.CENTER);
        // With vertical orientation the children follow the order they are added: pinyin on top,
        // the character in the middle and the tone image below.
        setOrientation(VERTICAL);

        LayoutParams pinyinParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pinyin = new TextView(context);
        pinyin.setTextSize(13f);
        pinyin.setGravity(Gravity.CENTER_HORIZONTAL);
        pinyin.setTextColor(Color.BLACK);
        addView(pinyin, pinyinParams);

        cn = new TextView(context);
        LayoutParams cnParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cn.setTextSize(20f);
        cn.setGravity(Gravity.CENTER_HORIZONTAL);
        cn.setTextColor(Color.BLACK);
        addView(cn, cnParams);

        tone = new ImageView(context);
        LayoutParams toneParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Adds a 10-pixel gap above the tone image.
        toneParams.topMargin = 10;
        tone.setLayoutParams(toneParams);
        addView(tone);
    }

    public void setPinYin(String text) {
        pinyin.setText(text);
    }

    public void setChinese(String chinese) {
        cn.setText(chinese);

    }

    public void setTone(String resourceId) {
        Log.e("===resourceId===", resourceId);
        // An empty key leaves the previous image in place. Any other key must exist in the map,
        // because a missing key yields null and unboxing it to the int resource throws
        // NullPointerException.
        if (!"".equals(resourceId)) tone.setBackgroundResource(CSFactory.toneMap.get(resourceId));
    }

    public void setPinYinSize(float size) {
        pinyin.setTextSize(size);
    }

    public void setChineseSize(int size) {
        cn.setTextSize(size);

    }

    public void setPinYinColor(int color) {
        pinyin.setTextColor(color);
    }

    public void setChineseColor(int color) {
        cn.setTextColor(color);
    }

    public void setPronounciation(String score) {
        // An empty score is skipped; otherwise it must parse as an integer, or
        // NumberFormatException is thrown. A score below 60 turns the pinyin red, so "59" turns it
        // red and "60" leaves it unchanged. A higher score never restores the colour; only
        // setPinYinColor does that.
        if (!"".equals(score) && Integer.valueOf(score) < 60) pinyin.setTextColor(Color.RED);
    }
}
