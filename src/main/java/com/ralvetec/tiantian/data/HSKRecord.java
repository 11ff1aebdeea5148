/*
 * Extends SearchRecord with an audio file name, cn text for two sentences and a user sentence, and
 * three audio ids, each behind a getter and setter; the members match those of BCTRecord.
 */
package com.ralvetec.tiantian.data;

public class HSKRecord extends SearchRecord {
	private String audio_file;
	private String cn_s1;
	private String cn_s2;
	private String cn_user_sentence;
	/**
	 * The ids are Strings, whereas HSKBean stores them as int, so values moving between the two
	 * need conversion.
	 */
	private String audio_id;
	private String audio_id_s1;
	private String audio_id_s2;
	/**
	 * Same serialVersionUID value as BCTRecord.
	 */
	private static final long serialVersionUID = -1101410036531517565L;

	public String getAudio_file() {
		return audio_file;
	}

	public void setAudio_file(String audio_file) {
		this.audio_file = audio_file;
	}

	public String getCn_s1() {
		return cn_s1;
	}

	public String getCn_s2() {
		return cn_s2;
	}

	public String getCn_user_sentence() {
		return cn_user_sentence;
	}

	public void setCn_s1(String cn_s1) {
		this.cn_s1 = cn_s1;
	}

	public void setCn_s2(String cn_s2) {
		this.cn_s2 = cn_s2;
	}

	public void setCn_user_sentence(String cn_user_sentence) {
		this.cn_user_sentence = cn_user_sentence;
	}

	public String getAudio_id() {
		return audio_id;
	}

	public void setAudio_id(String audio_id) {
		this.audio_id = audio_id;
	}

	public String getAudio_id_s1() {
		return audio_id_s1;
	}

	public String getAudio_id_s2() {
		return audio_id_s2;
	}

	public void setAudio_id_s1(String audio_id_s1) {
		this.audio_id_s1 = audio_id_s1;
	}

	public void setAudio_id_s2(String audio_id_s2) {
		this.audio_id_s2 = audio_id_s2;
	}
}
