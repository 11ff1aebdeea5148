/*
 * Holds a grading answer whose id and source can only be set; the Grade list, kept as passed in,
 * is the only value that can be read back.
 */
package com.ralvetec.tiantian.data;

import java.util.List;

/**
 * Grading answer for one record: its id and source, and a Grade for each word.
 */
public class GradeResult {
	private int id;
	private String source;
	private List<Grade> grades;

	public void setId(int id) {
		this.id = id;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public List<Grade> getGrades() {
		return grades;
	}
	public void setGrades(List<Grade> grades) {
		this.grades = grades;
	}
}
