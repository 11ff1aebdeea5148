/*
 * Holds one parsed sentence in three forms, filled by SearchResultHandler; a field stays null
 * until its text arrives.
 */
package com.ralvetec.tiantian;

public class SentenceXML {
	public String english;
	public String pinyin;
	public String chinese;
}
