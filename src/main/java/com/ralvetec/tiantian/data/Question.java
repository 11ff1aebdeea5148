/*
 * Models one question and its answer, with file names for text, pictures and audio, and syncs it
 * with a server and the local store in CSFactory.appData. downloadDescription fetches the
 * question's XML by question_gid and copies the parsed fields onto this object. It then inserts or
 * updates the object in the featured or regular store, depending on isFeature, and fetches the
 * text file. downloadDetail belongs after it, since the file name fields it sets decide which
 * files downloadDetail fetches. setQuestion_process_flag writes to appData at once, keyed by
 * question_id.
 */
package com.ralvetec.tiantian.data;

import android.util.Log;

import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.control.FileUtils;
import com.ralvetec.tiantian.control.PullXmlParse;
import com.ralvetec.tiantian.net.HttpClient;
import com.ralvetec.tiantian.network.NetworkUtility;

import java.io.InputStream;
import java.io.Serializable;

/**
 * Question and answer data. The question text lives in a file under CSFactory.questionPath, and the
 * other fields are saved through CSFactory.appData.
 */
public class Question implements Serializable{
	private static final long serialVersionUID = -8130343762403812414L;
	
	/**
	 * Only the name is stored; getQuestion_text reads the file again on every call.
	 */
	private String question_text_filename;
	
	private String question_picture1_file;
	private String question_picture1_description;
	private String question_picture2_file;
	private String question_picture2_description;
	
	private String question_audio_file;
	
	private String answer_audio_file;
	
	private String use_sentence_file;
	private String user_audio_file;
	
	private String answer_actions_file;
	
	private String cn;
	private String en;
	private String pinyin;
	private String pinyin_w_tonemark;
	
	private int    record_id;
	private String source;
	
	/**
	 * Public fields; downloadDescription copies type and user_name from the parsed question by
	 * direct access.
	 */
	public String resource_id;
	public String type;
	public String user_name;
	private String ask_time;
	private String answer_time;
	private int    question_process_flag;
	/**
	 * question_gid builds the download URL and file names; question_id is the key that
	 * setQuestion_process_flag passes to appData.
	 */
	private int    question_gid;
    private long   question_id;
    private int    uid;
    private String teacher_name;
    
	/**
	 * Boolean objects, so they can be null. isFeature is assigned only by the constructor from a
	 * primitive, so the unboxing in downloadDescription sees a value.
	 */
	private Boolean isShared;
	private Boolean isFeature;
    
    public String getAsk_time() {
		return ask_time;
	}
	public void setAsk_time(String ask_time) {
		this.ask_time = ask_time;
	}
	/**
	 * The only constructor, so every Question is created as featured or not from the start.
	 */
	public Question(boolean isFeature){
    	this.isFeature = isFeature; 
    }
	public String getAnswer_time() {
		return answer_time;
	}
	public void setAnswer_time(String answer_time) {
		this.answer_time = answer_time;
	}
    public long getQuestion_id() {
		return question_id;
	}
	public void setQuestion_id(long questionid) {
		this.question_id = questionid;
	}
	public int getQuestion_gid() {
		return question_gid;
	}
	public void setQuestion_gid(int question_gid) {
		this.question_gid = question_gid;
	}
	
	public String getQuestion_text_filename() {
		return question_text_filename;
	}
	public void setQuestion_text_filename(String question_text) {
		this.question_text_filename = question_text;
	}
	/**
	 * The path is CSFactory.questionPath plus the filename. A null filename is concatenated as the
	 * text "null". A missing or unreadable file yields "", never null.
	 */
	public String getQuestion_text() {
		String question_text = FileUtils.readFileStr(CSFactory.questionPath+getQuestion_text_filename());
		if (question_text == null) 
			question_text = "";
		return question_text;
	}
	public void setQuestion_text(String question_text) {
		// Writes to the same path that getQuestion_text reads, so the filename must be set first.
		// A null text throws NullPointerException at getBytes, which uses the platform default
		// charset.
		FileUtils.saveFile(CSFactory.questionPath+getQuestion_text_filename(), question_text.getBytes());
	}
	
	public String getQuestion_picture1_file() {
		return question_picture1_file;
	}
	public String getQuestion_picture1_description() {
		return question_picture1_description;
	}
	public void setQuestion_picture1_description(
			String question_picture1_description) {
		this.question_picture1_description = question_picture1_description;
	}
	public String getQuestion_picture2_description() {
		return question_picture2_description;
	}
	public void setQuestion_picture2_description(
			String question_picture2_description) {
		this.question_picture2_description = question_picture2_description;
	}
	public void setQuestion_picture1_file(String question_picture1_file) {
		this.question_picture1_file = question_picture1_file;
	}
	public String getQuestion_picture2_file() {
		return question_picture2_file;
	}
	public void setQuestion_picture2_file(String question_picture2_file) {
		this.question_picture2_file = question_picture2_file;
	}
	
	public String getQuestion_audio_file() {
		return question_audio_file;
	}
	public void setQuestion_audio_file(String question_audio) {
		this.question_audio_file = question_audio;
	}
	
    public int getQuestion_process_flag() {
    	return this.question_process_flag;
    }
    
    public void setQuestion_process_flag(int process_flag) {
    	// appData is updated before the field, keyed by question_id, so question_id and
    	// CSFactory.appData must be set before calling.
    	CSFactory.appData.updateQuestionFlag(question_id, process_flag);
    	this.question_process_flag = process_flag;
    }
    /**
     * Status codes for question_process_flag: the negative ones name create, draft and submit, and
     * 0 to 2 run from uploaded through answering to answered.
     */
    public static int STATUS_CREATE    = -1;
    public static int STATUS_DRAFT     = -2;
    public static int STATUS_SUBMIT    = -3;
    public static int STATUS_UPLOADED  = 0;
    public static int STATUS_ANSWERING = 1;
    public static int STATUS_ANSWERED  = 2;
	

	public String getAnswer_audio_file() {
		return answer_audio_file;
	}
	public void setAnswer_audio_file(String answer_audio) {
		this.answer_audio_file = answer_audio;
	}
	public String getAnswer_actions_file() {
		return answer_actions_file;
	}
	
	public void setAnswer_actions_file(String answer_actions) {
		this.answer_actions_file = answer_actions;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public int getRecord_id() {
		return record_id;
	}
	public void setRecord_id(int record_id) {
		this.record_id = record_id;
	}
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public String getCn() {
		return cn;
	}
	public void setCn(String cn) {
		this.cn = cn;
	}
	public String getEn() {
		return en;
	}
	public void setEn(String en) {
		this.en = en;
	}
	public String getPinyin() {
		return pinyin;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	public String getPinyin_w_tonemark() {
		return pinyin_w_tonemark;
	}
	public void setPinyin_w_tonemark(String pinyin_w_tonemark) {
		this.pinyin_w_tonemark = pinyin_w_tonemark;
	}
	
	public void setTeacherName(String teacherName) {
		this.teacher_name = teacherName;
	}
	
	public String getTeacherName() {
		return this.teacher_name;
	}
	
	
	
	public String getUser_audio_file() {
		return user_audio_file;
	}
	public void setUser_audio_file(String user_audio_file) {
		this.user_audio_file = user_audio_file;
	}
	
	public String getUser_sentence_file() {
		return use_sentence_file;
	}
	public void setUser_sentence_file(String use_sentence_file) {
		this.use_sentence_file = use_sentence_file;
	}
	
	
	
    
    public Boolean getIsShared() {
		return isShared;
	}
	public void setIsShared(Boolean isShared) {
		this.isShared = isShared;
	}
	
	/**
	 * Returns 0 after the parse and store, or -1 when HttpClient.downLoad returns no stream; in
	 * the -1 case no field or store row changes.
	 */
	public int downloadDescription() {
    	int retCode = 0;
		String downloadUrl;
		
		int    question_gid  = getQuestion_gid();
        
    	// Example: question_gid 57 gives questionid=57, followed by the rand parameter added
    	// below.
    	downloadUrl = "http://dev2.example/index.php?option=com_jbook&task=getquestion" + 
                      "&questionid=" + question_gid;
    	// random parameter keeps responses from being cached
    	downloadUrl += "&rand=" + Math.random();
    	// Logs the full URL, random part included, at error level.
    	Log.e("===GETANSWERURL===", downloadUrl);
    	
    	InputStream inputStream = HttpClient.downLoad(downloadUrl);
    	
    	if (inputStream == null) {
    		retCode = -1;
    	} else {
    		Question question_new = PullXmlParse.getInstance().getQuestionAnswer(inputStream);
    		this.setAnswer_time(question_new.getAnswer_time());
    		this.setAsk_time(question_new.getAsk_time());
    		
    		// no answer time yet: fall back to the ask time
    		if (this.getAnswer_time() == null || this.getAnswer_time().equals("") ||
    				this.getAnswer_time().equals("0000-00-00 00:00:00"))
    			this.setAnswer_time(question_new.getAsk_time());
    		
    		this.type = question_new.type;
    		this.user_name = question_new.user_name;
    		
    		// Answer
    		this.setAnswer_audio_file(question_new.getAnswer_audio_file());
    		this.setAnswer_actions_file(question_new.getAnswer_actions_file());
    		
    		this.setQuestion_picture1_file(question_new.getQuestion_picture1_file());
    		this.setQuestion_picture2_file(question_new.getQuestion_picture2_file());
    		
    		// When picture1 is empty it takes picture2's name, so both fields can name the same
    		// file; downloadDetail then fetches picture1 under that stored name.
    		if (this.getQuestion_picture1_file() == null || this.getQuestion_picture1_file().equals("")) {
    			this.setQuestion_picture1_file(question_new.getQuestion_picture2_file());
    		}
    		
    		this.setTeacherName(question_new.getTeacherName());
    		// Goes through the setter, so this also writes the flag to appData by question_id,
    		// before the insert or update below.
    		this.setQuestion_process_flag(question_new.getQuestion_process_flag());
    		this.setQuestion_audio_file(question_new.getQuestion_audio_file());
    		this.setQuestion_text_filename(question_new.getQuestion_text_filename());
    		
    		// isFeature picks the featured or regular store. A missing row is inserted first, and
    		// the update then runs in both cases, even right after an insert.
    		if (this.isFeature) {
    			if (!CSFactory.appData.isQuestionFeaturedExist(question_gid)) 
        			CSFactory.appData.insertQuestionFeatured(this);
        		CSFactory.appData.updateQuestionFeatured(this);
    		}
    			
    		else {
    			if (!CSFactory.appData.isQuestionExist(question_gid)) 
        			CSFactory.appData.insertQuestion(this);
        		CSFactory.appData.updateQuestion(this);
    		}
    			
    		// The file name is built from question_gid rather than the stored filename. The
    		// boolean result is dropped, so a failed text download still returns 0.
    		if (this.getQuestion_text_filename() != null)
    			NetworkUtility.downloadFile(question_gid + "_question_text.txt");
    		
    	}
		
		
    	return retCode;
	}
	
	/**
	 * Fetches each file whose field is set, in this order: answer actions, answer audio, picture1,
	 * picture2, question audio. Returns -1 at the first failed download, leaving earlier files
	 * fetched and later ones skipped; otherwise returns 0. Names come from the question_gid field,
	 * except picture1, which uses the stored name; for example, gid 57 with answer audio set
	 * fetches 57_answer_audio.mp3.
	 */
	public int  downloadDetail() {
		int retCode = 0;
		// Unlike the checks below, only null is tested here, so an empty actions name still
		// triggers a download.
		if (this.getAnswer_actions_file() != null) {
			if (!NetworkUtility.downloadFile(question_gid + "_answer_actions.txt"))
    			return -1;
		}
		
		if (getAnswer_audio_file() != null && !getAnswer_audio_file().equals("")) {
			if (!NetworkUtility.downloadFile(question_gid + "_answer_audio.mp3"))
    			return -1;
		}
		
		if (getQuestion_picture1_file() != null && !getQuestion_picture1_file().equals("")) {
			if (!NetworkUtility.downloadFile(getQuestion_picture1_file()))
				return -1;
		}
				
		if (getQuestion_picture2_file() != null && !getQuestion_picture2_file().equals("")) {
			if (!NetworkUtility.downloadFile(question_gid + "_question_picture2.jpg"))
				return -1;
		}
		
		if (getQuestion_audio_file() != null && !getQuestion_audio_file().equals("")) {
			if (!NetworkUtility.downloadFile(question_gid + "_question_audio.mp3"))
				return -1;
		}
		
		return retCode;
	}
	
	
}
