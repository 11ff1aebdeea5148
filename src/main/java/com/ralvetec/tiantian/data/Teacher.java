/*
 * Holds a teacher's id, name, profile, photo, points and price, with points and price kept as
 * strings for callers to parse.
 */
package com.ralvetec.tiantian.data;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure, and adding or
 * changing fields makes earlier serialized Teacher objects unreadable.
 */
public class Teacher implements Serializable{
	private int teacher_id;
	private String teacher_name;
	private String teacher_profile;
	private String teacher_photo;
	private String teacher_points;
	private String teacher_price;
	public int getTeacher_id() {
		return teacher_id;
	}
	public void setTeacher_id(int teacher_id) {
		this.teacher_id = teacher_id;
	}
	public String getTeacher_name() {
		return teacher_name;
	}
	public void setTeacher_name(String teacher_name) {
		this.teacher_name = teacher_name;
	}
	public String getTeacher_profile() {
		return teacher_profile;
	}
	public void setTeacher_profile(String teacher_profile) {
		this.teacher_profile = teacher_profile;
	}
	public String getTeacher_photo() {
		return teacher_photo;
	}
	public void setTeacher_photo(String teacher_photo) {
		this.teacher_photo = teacher_photo;
	}
	public String getTeacher_points() {
		return teacher_points;
	}
	public void setTeacher_points(String teacher_points) {
		this.teacher_points = teacher_points;
	}
	public String getTeacher_price() {
		return teacher_price;
	}
	public void setTeacher_price(String teacher_price) {
		this.teacher_price = teacher_price;
	}
	
	
}
