/*
 * Plain bean for one poem row, filled through setters and read through getters with no checks.
 * Because ids start at 0, the default id of 0 cannot tell an unset poem from the first one.
 */
package com.ralvetec.tiantian.data;

/**
 * One poem from the poems table. Ids start at 0.
 */
public class Poem {
	private int id;
	private String title;
	private String author;
	private String content;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
