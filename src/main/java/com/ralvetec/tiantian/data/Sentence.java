/*
 * Plain bean for one make-a-sentence task, an id and its content, each with a getter and a setter.
 */
package com.ralvetec.tiantian.data;

/**
 * One make-a-sentence task: content is the word or phrase the sentence must use.
 */
public class Sentence {
	private int id;
	private String content;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
