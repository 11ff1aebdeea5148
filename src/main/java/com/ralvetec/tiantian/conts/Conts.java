/*
 * Holds the server endpoints as URL strings, plus a few mutable settings and counters. Most
 * endpoints are complete strings. Those ending in an equals sign are prefixes that a caller
 * completes by appending a value such as a user id or device code. Question and feedback uploads
 * each have an id request, plus separate audio, two-picture and text posts. Fields without final,
 * such as the timeout, version strings and file counters, are shared state that any class can
 * change.
 */
package com.ralvetec.tiantian.conts;

public class Conts {

	public static final String searchUrl = "http://dev2.tutor.example/index.php?option=com_jbook&task=searchxmldata";
	public static final String getAudioUrl = "http://dev2.tutor.example/audiodata/";
	public static final String getQuestionUrl = "http://dev2.tutor.example/data/question/";
	public static final String getAudioMSUrl = "http://dev2.tutor.example/index.php?option=com_jbook&task=get_mp3&cn=";
	/**
	 * 30 * 1000 evaluates to 30000; it is not final, so code elsewhere may replace it.
	 */
	public static int TIMEOUT = 30 * 1000;
	// upload getQuestionID
	public static final String getQuestionId = "http://dev2.tutor.example/index.php?option=com_jbook&task=getquestionid";

	// Question upload url
	public static final String POSTQUESTIONAUDIOURL = "http://dev2.tutor.example/index.php?option=com_jbook&task=question_audio_post";
	public static final String POSTQUESTIONPICTURE1URL = "http://dev2.tutor.example/index.php?option=com_jbook&task=question_picture1_post";
	public static final String POSTQUESTIONPICTURE2URL = "http://dev2.tutor.example/index.php?option=com_jbook&task=question_picture2_post";
	public static final String POSTQUESTIONTEXTURL = "http://dev2.tutor.example/index.php?option=com_jbook&task=question_text_post";
	/**
	 * Ends in uid=, so the user id must be appended: UPDATEQUESTIONURL + 42 yields a URL ending in
	 * uid=42.
	 */
	public static final String UPDATEQUESTIONURL = "http://dev2.tutor.example/index.php?option=com_jbook&task=update_question&uid=";
	public static final String UPDATEFeaturedQUESTIONURL = "http://dev2.tutor.example/index.php?option=com_jbook&task=update_feature_question&uid=";
	public static final int answerMaxNumber = 5;

	// Feedback upload url
	public static final String GETFEEDBACKID = "http://dev2.tutor.example/index.php?option=com_jbook&task=getfeedbackid";
	public static final String POSTFEEDBACKAUDIO_URL = "http://dev2.tutor.example/index.php?option=com_jbook&task=feedback_audio_post";
	public static final String POSTFEEDBACKPICTURE1_URL = "http://dev2.tutor.example/index.php?option=com_jbook&task=feedback_picture1_post";
	public static final String POSTFEEDBACKPICTURE2_URL = "http://dev2.tutor.example/index.php?option=com_jbook&task=feedback_picture2_post";
	public static final String POSTFEEDBACKTEXT_URL = "http://dev2.tutor.example/index.php?option=com_jbook&task=feedback_text_post";

	public static final String submitQuestion = "http://dev2.tutor.example/index.php?option=com_jbook&task=submitquestion";
	public static final String userinfoUrl = "http://dev2.tutor.example/uploader/index.php?option=com_jbook&task=userinfo&uid=";
	/**
	 * Login and register use https, whereas every other endpoint here uses plain http.
	 */
	public static final String loginUrl = "https://dev2.tutor.example/uploader/index.php?option=com_jbook&task=login";
	public static final String registerUrl = "https://dev2.tutor.example/uploader/index.php?option=com_jbook&task=register";
	public static final String getUIDbyDeviceCode = "http://dev2.tutor.example/index.php?option=com_jbook&task=getuidbydevicecode&devicecode=";
	public static final String paymentURL = "http://dev2.tutor.example/payment-from-phone?uid=";
	/**
	 * These two point at a different host from all the other endpoints.
	 */
	public static final String getGradeUrl = "http://dev1.tutor.example/evaluate/android_evaluate";
	public static final String postVoiceUrl = "http://dev1.tutor.example/uploader_v2/android_post_test";

	public static String Function = "full";
	public static String version = "1.0.0";
	public static String db_version = "0";

	/**
	 * Both start at 0 and are not final, so they act as counters shared by whatever code
	 * increments them.
	 */
	public static int fileNum = 0;
	public static int fileNum_feedback = 0;
	public static int TEXT_MAX = 140;

	public static int SampleRate = 16000;
}
