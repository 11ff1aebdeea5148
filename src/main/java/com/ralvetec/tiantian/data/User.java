/*
 * Plain bean for the signed-in user, set and read through accessors with no checks. A fresh
 * instance has uid 0, so replacing the user with a new one is enough to mark that no one is signed
 * in.
 */
package com.ralvetec.tiantian.data;

/**
 * The signed-in user. uid and credit start at 0, which means no one is signed in.
 */
public class User {
	private int uid = 0;
	private String userName;
	private String nickName;
	private float credit = 0;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public float getCredit() {
		return credit;
	}

	public void setCredit(float credit) {
		this.credit = credit;
	}
}
