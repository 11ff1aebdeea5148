/*
 * Holds a pinyin string with its PronScore and RecTone values, all as strings, so any numeric use
 * needs parsing by the caller.
 */
package com.ralvetec.tiantian.data;

import java.io.Serializable;

public class Grade implements Serializable{
	private String pinyin;
	private String PronScore;
	private String RecTone;
	private static final long serialVersionUID = -3056098683276732817L;
	
	public String getPinyin() {
		return pinyin;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	public String getPronScore() {
		return PronScore;
	}
	/**
	 * Assigns the capitalised field directly; the lowercase parameter name keeps the two apart.
	 */
	public void setPronScore(String pronScore) {
		PronScore = pronScore;
	}
	public String getRecTone() {
		return RecTone;
	}
	public void setRecTone(String recTone) {
		RecTone = recTone;
	}
	
	
}
