/*
 * Public static labels and flags with no final modifier, so any class can read or reassign them at
 * runtime as shared state.
 */
package com.ralvetec.tiantian.conts;

public class ConstStrings {
	public static String Loading = "";
	public static String Scoring = "Scoring";
	public static String Sending = "Sending";

	public static String sentenceFlag = "";

	public static String cameraFlag = "";

	public static Boolean OrientationFlag = true;

	public static String pictureFlag = "";

	public static String reviewFlag = "";
}
