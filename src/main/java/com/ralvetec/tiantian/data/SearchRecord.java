/*
 * Serializable bean for one dictionary entry: its two pinyin forms, its list of Audio entries and
 * the name of the user's own recording. Every field is set and read through plain accessors with
 * no checks.
 */
package com.ralvetec.tiantian.data;

import java.io.Serializable;
import java.util.List;

/**
 * One dictionary entry from a search, a bookmark or the word tables. Pinyin strings hold one
 * syllable per "$"-separated piece. user_audio stays null until the user records.
 */
public class SearchRecord implements Serializable {
	/**
	 * Kept fixed so that serialized records stay readable after fields change; changing it makes
	 * earlier serialized forms fail to load.
	 */
	private static final long serialVersionUID = 4211653870923458183L;

	private int id;
	private String source;
	private String chinese;
	private String pinyin_w_number;
	private String pinyin_w_tonemark;
	private String english;
	/**
	 * Every Audio in this list must be Serializable too, or writing the record fails; a null list
	 * is kept as null.
	 */
	private List<Audio> audios;
	private String user_audio;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getChinese() {
		return chinese;
	}

	public void setChinese(String chinese) {
		this.chinese = chinese;
	}

	public String getPinyin_w_number() {
		return pinyin_w_number;
	}

	public void setPinyin_w_number(String pinyin_w_number) {
		this.pinyin_w_number = pinyin_w_number;
	}

	public String getPinyin_w_tonemark() {
		return pinyin_w_tonemark;
	}

	public void setPinyin_w_tonemark(String pinyin_w_tonemark) {
		this.pinyin_w_tonemark = pinyin_w_tonemark;
	}

	public String getEnglish() {
		return english;
	}

	public void setEnglish(String english) {
		this.english = english;
	}

	public List<Audio> getAudios() {
		return audios;
	}

	public void setAudios(List<Audio> audios) {
		this.audios = audios;
	}

	public String getUser_audio() {
		return user_audio;
	}

	public void setUser_audio(String user_audio) {
		this.user_audio = user_audio;
	}
}
