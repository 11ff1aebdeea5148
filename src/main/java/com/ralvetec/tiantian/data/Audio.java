/*
 * Holds one audio entry as a Serializable bean, so a SearchRecord, which keeps a list of these,
 * can be serialized whole.
 */
package com.ralvetec.tiantian.data;

import java.io.Serializable;

/**
 * One audio entry of a record. file may hold several names joined by '$'.
 */
public class Audio implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String file;

	public void setId(int id) {
		this.id = id;
	}
	public String getFile() {
		return file;
	}
	public void setFile(String file) {
		this.file = file;
	}
}
