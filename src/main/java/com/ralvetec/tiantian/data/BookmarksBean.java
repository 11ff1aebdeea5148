/*
 * Carries one bookmark row between Android components as a Parcelable. writeToParcel flattens the
 * six fields, and CREATOR rebuilds a bean from them in the same order. No field is checked or
 * defaulted, so any of the strings may be null.
 */
package com.ralvetec.tiantian.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One bookmark row. flag 0 is a search record, 1 a word and 2 a sentence the user made with the
 * word cn; user_sentence is set only for flag 2. time is "yyyy-MM-dd HH:mm:ss".
 */
public class BookmarksBean implements Parcelable {
	private int flag;
	private String cn;
	private String en;
	private String pinyin;
	private String user_sentence;
	private String time;

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getCn() {
		return cn;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	public String getEn() {
		return en;
	}

	public void setEn(String en) {
		this.en = en;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getUser_sentence() {
		return user_sentence;
	}

	public void setUser_sentence(String user_sentence) {
		this.user_sentence = user_sentence;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes one int and then five strings. createFromParcel must read them back in exactly this
	 * order, because a Parcel holds no field names and a swap would silently put, for example, en
	 * into cn.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.flag);
		dest.writeString(this.cn);
		dest.writeString(this.en);
		dest.writeString(this.pinyin);
		dest.writeString(this.user_sentence);
		dest.writeString(this.time);
	}

	public static final Creator<BookmarksBean> CREATOR = new Creator<BookmarksBean>() {

		@Override
		public BookmarksBean createFromParcel(Parcel source) {
			// Fields are set directly rather than through the setters, and a null string written
			// above comes back as null.
			BookmarksBean bean = new BookmarksBean();
			bean.flag = source.readInt();
			bean.cn = source.readString();
			bean.en = source.readString();
			bean.pinyin = source.readString();
			bean.user_sentence = source.readString();
			bean.time = source.readString();
			return bean;
		}

		@Override
		public BookmarksBean[] newArray(int size) {
			return new BookmarksBean[size];
		}
	};
}
