/*
 * Holds one file for a multipart upload; HttpClient reads its name, bytes, field and content type
 * when it builds the body.
 */
package com.ralvetec.tiantian.net;

/**
 * One file part of a multipart upload: the bytes, the form field that carries them and their
 * content type. A null field name or content type takes HttpClient's default.
 */
public class FormFile {
	private String filePath;
	private byte[] data;
	private String fieldName;
	private String contentType;

	public FormFile(String filePath, byte[] data, String fieldName, String contentType) {
		this.filePath = filePath;
		this.data = data;
		this.fieldName = fieldName;
		this.contentType = contentType;
	}

	public String getFileName() {
		// Keeps only the part after the last '/', so "a/b.amr" gives "b.amr". With no '/',
		// lastIndexOf gives -1 and the whole path is kept.
		return filePath.substring(filePath.lastIndexOf('/') + 1);
	}

	public byte[] getData() {
		return data;
	}

	public String getFieldName() {
		return fieldName == null ? "file" : fieldName;
	}

	public String getContentType() {
		return contentType == null ? "application/octet-stream" : contentType;
	}
}
