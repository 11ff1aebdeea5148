/*
 * Holds one parsed sentence's pinyin, English and Chinese text; null until filled.
 */
package com.ralvetec.tiantian.search;

public class SentenceXML {
	public String pinyin;
	public String english;
	public String chinese;
}
