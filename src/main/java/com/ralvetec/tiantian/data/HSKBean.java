/*
 * Carries one vocabulary entry between Android components: a word with a category and a type, plus
 * two sentence groups (_s1, _s2), each with cn, en, pinyin, pinyin_m and an int audio id. It
 * mirrors BCTBean with an added category. Its writeToParcel and CREATOR.createFromParcel must move
 * the fields in one shared sequence.
 */
package com.ralvetec.tiantian.data;

import android.os.Parcel;
import android.os.Parcelable;

public class HSKBean implements Parcelable{
	/**
	 * String keys equal to field names, except TB_TIME, which names no field here; the sentence
	 * fields have no keys in this class.
	 */
	public static final String TB_TIME ="tb_time";
	public static final String TYPE = "type";
	public static final String CN = "cn";
	public static final String EN = "en";
	public static final String PINYIN = "pinyin";
	public static final String PINYIN_M = "pinyin_m";
	public static final String AUDIO_ID = "audio_id";
	public static final String CATEGORY = "category";
	
	
	/**
	 * Declaration order differs from parcel order, and only the parcel order decides how the
	 * fields are rebuilt.
	 */
	private String cn_s1;
	private String cn_s2;
	private String category;
	private String type;
	private String cn;
	private String en;
	private String pinyin;
	private String pinyin_m;
	/**
	 * Int audio ids read 0 until a setter runs.
	 */
	private int audio_id;
	private String en_s1;
	private String pinyin_s1;
	private String pinyin_m_s1;
	private int audio_id_s1;
	private String en_s2;
	private String pinyin_s2;
	private String pinyin_m_s2;
	private int audio_id_s2;
	
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public void setAudio_id_s2(int audio_id_s2) {
		this.audio_id_s2 = audio_id_s2;
	}
	public int getAudio_id_s2() {
		return audio_id_s2;
	}
	public String getType() {
		return type;
	}
	public String getCn() {
		return cn;
	}
	public String getEn() {
		return en;
	}
	public String getPinyin() {
		return pinyin;
	}
	public String getPinyin_m() {
		return pinyin_m;
	}
	public int getAudio_id() {
		return audio_id;
	}
	public String getCn_s1() {
		return cn_s1;
	}
	public String getEn_s1() {
		return en_s1;
	}
	public String getPinyin_s1() {
		return pinyin_s1;
	}
	public String getPinyin_m_s1() {
		return pinyin_m_s1;
	}
	public int getAudio_id_s1() {
		return audio_id_s1;
	}
	public String getCn_s2() {
		return cn_s2;
	}
	public String getEn_s2() {
		return en_s2;
	}
	public String getPinyin_s2() {
		return pinyin_s2;
	}
	public String getPinyin_m_s2() {
		return pinyin_m_s2;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setCn(String cn) {
		this.cn = cn;
	}
	public void setEn(String en) {
		this.en = en;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	public void setPinyin_m(String pinyin_m) {
		this.pinyin_m = pinyin_m;
	}
	public void setAudio_id(int audio_id) {
		this.audio_id = audio_id;
	}
	public void setCn_s1(String cn_s1) {
		this.cn_s1 = cn_s1;
	}
	public void setEn_s1(String en_s1) {
		this.en_s1 = en_s1;
	}
	public void setPinyin_s1(String pinyin_s1) {
		this.pinyin_s1 = pinyin_s1;
	}
	public void setPinyin_m_s1(String pinyin_m_s1) {
		this.pinyin_m_s1 = pinyin_m_s1;
	}
	public void setAudio_id_s1(int audio_id_s1) {
		this.audio_id_s1 = audio_id_s1;
	}
	public void setCn_s2(String cn_s2) {
		this.cn_s2 = cn_s2;
	}
	public void setEn_s2(String en_s2) {
		this.en_s2 = en_s2;
	}
	public void setPinyin_s2(String pinyin_s2) {
		this.pinyin_s2 = pinyin_s2;
	}
	public void setPinyin_m_s2(String pinyin_m_s2) {
		this.pinyin_m_s2 = pinyin_m_s2;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order: cn, en, pinyin, category, type, pinyin_m, audio_id, then cn, en, pinyin,
		// pinyin_m, audio_id for _s1 and again for _s2. Category sits fourth here, unlike BCTBean,
		// so the two parcel layouts are not interchangeable.
		dest.writeString(this.cn);
		dest.writeString(this.en);
		dest.writeString(this.pinyin);
		dest.writeString(this.category);
		dest.writeString(this.type);
		dest.writeString(this.pinyin_m);
		dest.writeInt(this.audio_id);
		dest.writeString(this.cn_s1);
		dest.writeString(this.en_s1);
		dest.writeString(this.pinyin_s1);
		dest.writeString(this.pinyin_m_s1);
		dest.writeInt(this.audio_id_s1);
		dest.writeString(this.cn_s2);
		dest.writeString(this.en_s2);
		dest.writeString(this.pinyin_s2);
		dest.writeString(this.pinyin_m_s2);
		dest.writeInt(this.audio_id_s2);
	}
	/**
	 * Public static CREATOR field that Android uses to recreate HSKBean instances from a parcel.
	 */
	public static final Creator<HSKBean> CREATOR = new Creator<HSKBean>() {

		@Override
		public HSKBean createFromParcel(Parcel source) {
			// Fields are set directly, bypassing setters, in exactly the write order. Moving one
			// read shifts every later value into the wrong field; for example, reading type before
			// category would swap the two.
			HSKBean hsk = new HSKBean();
			hsk.cn = source.readString();
			hsk.en = source.readString();
			hsk.pinyin = source.readString();
			hsk.category = source.readString();
			hsk.type = source.readString();
			hsk.pinyin_m = source.readString();
			hsk.audio_id = source.readInt();
			hsk.cn_s1 = source.readString();
			hsk.en_s1 = source.readString();
			hsk.pinyin_s1 = source.readString();
			hsk.pinyin_m_s1 = source.readString();
			hsk.audio_id_s1 = source.readInt();
			hsk.cn_s2 = source.readString();
			hsk.en_s2 = source.readString();
			hsk.pinyin_s2 = source.readString();
			hsk.pinyin_m_s2 = source.readString();
			hsk.audio_id_s2 = source.readInt();
			return hsk;
		}

		@Override
		public HSKBean[] newArray(int size) {
			return null;
		}
	};
}
