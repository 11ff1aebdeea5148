/*
 * Turns the app's server responses into objects and strings. Three methods step a pull parser
 * through the stream one event at a time. They keep the element being filled (a record, an audio,
 * a word grade, a question) in locals: a start tag opens it, and an end tag hands it to its parent
 * list. The other methods read the whole stream into one string and cut out the text between the
 * first opening tag and the last closing tag of each wanted element. getInstance hands out one
 * shared instance, and each call builds its own parser, so calls share no parse state.
 */
package com.ralvetec.tiantian.control;

import android.util.Log;
import android.util.Xml;

import com.ralvetec.tiantian.data.Audio;
import com.ralvetec.tiantian.data.Grade;
import com.ralvetec.tiantian.data.GradeResult;
import com.ralvetec.tiantian.data.Question;
import com.ralvetec.tiantian.data.SearchRecord;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PullXmlParse {
	
	private static PullXmlParse instance = null;


	/**
	 * Creates the single instance lazily; synchronized so that two threads calling at once both
	 * get the same object.
	 */
	public synchronized static PullXmlParse getInstance() {
		if (instance == null) {
			instance = new PullXmlParse();
		}
		return instance;
	}
	
	/**
	 * Parses a list of record elements into SearchRecords, each with its audio list. The list is
	 * created on START_DOCUMENT, so a stream that starts parsing gives a list, which is empty when
	 * no record closes. On an XmlPullParserException or IOException, the records closed so far are
	 * returned.
	 */
	@SuppressWarnings("null")
	public List<SearchRecord> getSearchRecords(InputStream is){
		
		
		SearchRecord record = null;
		List<SearchRecord> records = null;
		List<Audio> audios=null;
		Audio tmpaudio = null;
		XmlPullParser xpp = Xml.newPullParser();
		try {
			xpp.setInput(is,"UTF-8");
			// 开始解析
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					records = new ArrayList<SearchRecord>();
					break;
				case XmlPullParser.START_TAG:
					String nodeName = xpp.getName();
					// A record start tag opens a new SearchRecord; the null check below ignores
					// field tags seen while no record is open.
					if ("record".equals(nodeName)) {
						record = new SearchRecord();
					}	
					if(record != null){
						if("id".equals(nodeName)){
							record.setId(Integer.parseInt(xpp.nextText()));
						}else if ("source".equals(nodeName)) {
							record.setSource(xpp.nextText());
						}else if ("chinese".equals(nodeName)) {
							record.setChinese(xpp.nextText());
						}else if ("pinyin_w_number".equals(nodeName)) {
							record.setPinyin_w_number(xpp.nextText());
						}else if ("pinyin_w_tonemark".equals(nodeName)) {
							record.setPinyin_w_tonemark(xpp.nextText());
						}else if ("english".equals(nodeName)) {
							record.setEnglish(xpp.nextText());
						}else if("audio_list".equals(nodeName)){
							// Starts the list that the audio_list end tag attaches to the current
							// record.
							audios = new ArrayList<Audio>();
						}else if("audio_id".equals(nodeName)){
							String id = xpp.nextText();
							// An empty audio_id creates no Audio, so the audio_file after it is
							// skipped too: for an empty audio_id followed by audio_file x.mp3,
							// tmpaudio stays null and nothing is added.
							if(id != null && !"".equals(id)){
								tmpaudio = new Audio();
								tmpaudio.setId(Integer.parseInt(id));
							}	
						}else if("audio_file".equals(nodeName)){
							if(tmpaudio != null){
								tmpaudio.setFile(xpp.nextText());
								// Clearing tmpaudio here stops the END_TAG branch below from
								// adding the same Audio a second time.
								audios.add(tmpaudio);
								tmpaudio = null;
							}
						}
					}
					
					break;
				case XmlPullParser.END_TAG:
					String tagName =	xpp.getName();
					// nextText() above leaves the parser on the end of audio_file, which the loop steps
					// over, so an Audio is added where its file is read; audio_id must come before it.
					if("audio_file".equals(tagName)){
						if(tmpaudio != null){
							audios.add(tmpaudio);
							tmpaudio = null;
						}
					}else if("audio_list".equals(tagName)){
						// Hands the finished list to the record; audios is reset so that a later
						// audio_list starts fresh.
						record.setAudios(audios);
						audios = null;
					}else if("record".equals(tagName)){
						// A record is added only when its end tag is reached; a record still open
						// when the stream ends is not returned.
						records.add(record);
						record = null;
					}
					break;
				}					
				eventType = xpp.next();
			}
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return records;
	}

	
	/**
	 * Parses an evaluation response into one GradeResult that holds an id, a source and one Grade
	 * per word element. The result is created on START_DOCUMENT, so it is non-null once parsing
	 * starts, and on a parse or read error it keeps the fields filled so far.
	 */
	public GradeResult getGradeResult(InputStream is){
		
		GradeResult result = null;
		Grade grade = null;
		List<Grade> grades = null;
		XmlPullParser xpp = Xml.newPullParser();
		try {
			xpp.setInput(is,"UTF-8");
			// 开始解析
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
						result = new GradeResult();
					break;
				case XmlPullParser.START_TAG:
					String nodeName = xpp.getName();
					if(result != null){
						if ("id".equals(nodeName)) {
							result.setId(Integer.parseInt(xpp.nextText()));
						}else 	if ("source".equals(nodeName)) {
							result.setSource(xpp.nextText());
						}else if("words".equals(nodeName)){
							grades = new ArrayList<Grade>();
						}else if("word".equals(nodeName)){
							// Each word tag opens a Grade; pinyin, PronScore and RecTone must
							// appear inside a word, because they write into this Grade.
							grade = new Grade();
						}else if("pinyin".equals(nodeName)){
							grade.setPinyin(xpp.nextText());
						}else if ("WordScore".equals(nodeName)) {
							
						}else if("PronScore".equals(nodeName)){
							grade.setPronScore(xpp.nextText());
						}else if("VolScore".equals(nodeName)){
			 
						}else if("DurScore".equals(nodeName)){
		 
						}else if("ToneScore\t".equals(nodeName)){

						}else if("RecTone".equals(nodeName)){
							grade.setRecTone(xpp.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					String tagName =	xpp.getName();
					 // A finished Grade joins the list opened by the words tag; that list reaches
					 // the result only when words closes.
					 if ("word".equals(tagName)) {
						 if(grade != null){
						 grades.add(grade);
						 grade = null;
						 }
					} else if("words".equals(tagName)){
						result.setGrades(grades);
						grades = null;
					}
					break;
				}					
				eventType = xpp.next();
			}
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads the whole response as text and returns the dollar-separated ids between the questions
	 * tags. For example, <questions>3$7$12</questions> gives start 0, so the cut runs from index
	 * 11 up to the closing tag and the result is {"3","7","12"}.
	 */
	public String[] getQuestionIDs(InputStream is){
		 StringBuffer sb = new StringBuffer();  
		    try {  
		        BufferedReader response = new BufferedReader(new InputStreamReader(is));  
		        String temp;  
		        while ( (temp = response.readLine()) != null ) {  
		        	sb.append(temp);  
		        }  
		        // Both the stream and the reader are closed here, so callers get the stream back
		        // closed; readLine also drops line breaks, so lines are joined with nothing
		        // between them.
		        is.close();  
		        response.close();  
		    }catch(IOException e) {  
		        e.printStackTrace();  
		    } 
		    String content = sb.toString();
		    int start = content.indexOf("<questions>");
		    int end =content.lastIndexOf("</questions>");
		    String doc = content.substring(start+"<questions>".length(), end);
		    // The dollar sign is escaped because split takes a regular expression, in which a bare
		    // $ matches the end of the input.
		    String ids[] = doc.split("\\$");
		
		return ids;
		
	}
	/**
	 * Returns the number between the first <id> and the last </id>. For example,
	 * <r><id>42</id></r> gives start 3, the text starts at 7 and the closing tag sits at 9, so the
	 * result is 42. Because the cut spans from the first opening tag to the last closing tag, the
	 * response must hold a single id element.
	 */
	public int getQuestionID(InputStream is){
		 StringBuffer sb = new StringBuffer();  
		    try {  
		        BufferedReader response = new BufferedReader(new InputStreamReader(is));  
		        String temp;  
		        while ( (temp = response.readLine()) != null ) {  
		        	sb.append(temp);  
		        }  
		        is.close();  
		        response.close();  
		    }catch(IOException e) {  
		        e.printStackTrace();  
		    } 
		    String content = sb.toString();
		    int start = content.indexOf("<id>");
		    int end =content.lastIndexOf("</id>");
		    String questionID = content.substring(start+"<id>".length(), end);
		return Integer.valueOf(questionID);	
	}
	/**
	 * Same extraction as getQuestionID, applied to the id element of this response.
	 */
	public int getFeedbackID(InputStream is){
		 StringBuffer sb = new StringBuffer();  
		    try {  
		        BufferedReader response = new BufferedReader(new InputStreamReader(is));  
		        String temp;  
		        while ( (temp = response.readLine()) != null ) {  
		        	sb.append(temp);  
		        }  
		        is.close();  
		        response.close();  
		    }catch(IOException e) {  
		        e.printStackTrace();  
		    } 
		    String content = sb.toString();
		    int start = content.indexOf("<id>");
		    int end =content.lastIndexOf("</id>");
		    // An answer without an id (an error page) gives -1, which FeedbackActivity retries.
		    if (start < 0 || end < 0) return -1;
		    String feedbackid = content.substring(start+"<id>".length(), end);
		return Integer.valueOf(feedbackid);	
	}
	/**
	 * Cuts the user fields out of a login response into a five-slot array: 0 uid, 1 name, 2
	 * username, 3 credit. Slot 4 is not filled and stays null. Each value is cut the same way as
	 * in getQuestionID.
	 */
	public String[] loginResponse(InputStream is){
		 StringBuffer sb = new StringBuffer();  
		    try {  
		        BufferedReader response = new BufferedReader(new InputStreamReader(is));  
		        String temp;  
		        while ( (temp = response.readLine()) != null ) {  
		        	sb.append(temp);  
		        }  
		        is.close();  
		        response.close();  
		    }catch(IOException e) {  
		        e.printStackTrace();  
		    } 
		    String results[] = new String[5];
		    String content = sb.toString();
		    int start = content.indexOf("<status>");
		    int end =content.lastIndexOf("</status>");
		    String status = content.substring(start+"<status>".length(), end);
		    start = content.indexOf("<uid>");
		    end =content.lastIndexOf("</uid>");
		    results[0] = content.substring(start+"<uid>".length(), end);
		    start = content.indexOf("<name>");
		    end =content.lastIndexOf("</name>");
		    results[1] = content.substring(start+"<name>".length(), end);
		    start = content.indexOf("<username>");
		    end =content.lastIndexOf("</username>");
		    results[2] = content.substring(start+"<username>".length(), end);
		    start = content.indexOf("<credit>");
		    end =content.lastIndexOf("</credit>");
		    results[3] = content.substring(start+"<credit>".length(), end);
	    
		return results;
		
	}
	/**
	 * Returns {status, uid, credit, msg} in that order, each cut from the text between its first
	 * opening and last closing tag.
	 */
	public String[] registerResponse(InputStream is){
		 StringBuffer sb = new StringBuffer();  
		    try {  
		        BufferedReader response = new BufferedReader(new InputStreamReader(is));  
		        String temp;  
		        while ( (temp = response.readLine()) != null ) {  
		        	sb.append(temp);  
		        }  
		        is.close();  
		        response.close();  
		    }catch(IOException e) {  
		        e.printStackTrace();  
		    } 
		    
		    String strs[] = new String[4];
		    String content = sb.toString();
		    int start = content.indexOf("<status>");
		    int end =content.lastIndexOf("</status>");
		    strs[0] = content.substring(start+"<status>".length(), end);
		    
		    start = content.indexOf("<uid>");
		    end =content.lastIndexOf("</uid>");
		    strs[1] = content.substring(start+"<uid>".length(), end);
		    
		    start = content.indexOf("<credit>");
		    end =content.lastIndexOf("</credit>");
		    strs[2] = content.substring(start+"<credit>".length(), end);
		    
		    start = content.indexOf("<msg>");
		    end =content.lastIndexOf("</msg>");
		    strs[3] = content.substring(start+"<msg>".length(), end);
		    
		return strs;
		
	}
	
	/**
	 * Returns status in slot 0 and credit in slot 1; slot 2 stays null.
	 */
	public String[] submitResponse(InputStream is){
		 StringBuffer sb = new StringBuffer();  
		    try {  
		        BufferedReader response = new BufferedReader(new InputStreamReader(is));  
		        String temp;  
		        while ( (temp = response.readLine()) != null ) {      
		        	sb.append(temp);   
		        }  
		        is.close();  
		        response.close();  
		    }catch(IOException e) {  
		        e.printStackTrace();  
		    } 
		    String strs[] = new String[3];
		    String content = sb.toString();
		    int start = content.indexOf("<status>");
		    int end =content.lastIndexOf("</status>");
		    strs[0] = content.substring(start+"<status>".length(), end);
		    
		    start = content.indexOf("<credit>");
		    end =content.lastIndexOf("</credit>");
		    strs[1] = content.substring(start+"<credit>".length(), end);
		    
		return strs;
		
	}

	/**
	 * Returns {status, uid, name, username, credit}. The slot order differs from loginResponse,
	 * which has no status slot and starts with uid.
	 */
	public String[] accountResponse(InputStream is){
		 StringBuffer sb = new StringBuffer();  
		    try {  
		        BufferedReader response = new BufferedReader(new InputStreamReader(is));  
		        String temp;  
		        while ( (temp = response.readLine()) != null ) {  
		        	sb.append(temp);  
		        }  
		        is.close();  
		        response.close();  
		    }catch(IOException e) {  
		        e.printStackTrace();  
		    } 
		    String strs[] = new String[5];
		    String content = sb.toString();
		    // Logs the full response text at error level before cutting it.
		    Log.e("content", content);
		    int start = content.indexOf("<status>");
		    int end =content.lastIndexOf("</status>");
		    strs[0] = content.substring(start+"<status>".length(), end);
		    
		    start = content.indexOf("<uid>");
		    end =content.lastIndexOf("</uid>");
		    strs[1] = content.substring(start+"<uid>".length(), end);
		    
		    start = content.indexOf("<name>");
		    end =content.lastIndexOf("</name>");
		    strs[2] = content.substring(start+"<name>".length(), end);
		    
		    start = content.indexOf("<username>");
		    end =content.lastIndexOf("</username>");
		    strs[3] = content.substring(start+"<username>".length(), end);
		    
		    start = content.indexOf("<credit>");
		    end =content.lastIndexOf("</credit>");
		    strs[4] = content.substring(start+"<credit>".length(), end);
		    
		return strs;
		
	}
	
	/**
	 * Fills one Question from the text of known tags and handles only START_TAG events. End tags
	 * need no work because every field is a flat text element read with nextText, and unknown tags
	 * are passed over. Both create_time and ask_time set the ask time, so whichever comes later in
	 * the document wins.
	 */
	public Question getQuestionAnswer(InputStream is){
		
		XmlPullParser xpp = Xml.newPullParser();
		Question question = null;
		try {
			xpp.setInput(is,"UTF-8");
			// 开始解析
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					question = new Question(false);
					break;
				case XmlPullParser.START_TAG:
					String nodeName = xpp.getName();
					if(question != null){
						if("cn".equals(nodeName)){
							question.setCn(xpp.nextText());
						}else if("en".equals(nodeName)){
							question.setEn(xpp.nextText());
						}else if("type".equals(nodeName)){
							question.type = xpp.nextText();
						}else if("create_time".equals(nodeName)){
							question.setAsk_time(xpp.nextText());
						}else if("pinyin".equals(nodeName)){
							question.setPinyin(xpp.nextText());
						}else if("pinyin_w_tonemark".equals(nodeName)){
							question.setPinyin_w_tonemark(xpp.nextText());
						}else if("teacher_name".equals(nodeName)){
							question.setTeacherName(xpp.nextText());
						}else if("user_name".equals(nodeName)){
							question.user_name = xpp.nextText();
						}else if("question_audio_file".equals(nodeName)){
							question.setQuestion_audio_file(xpp.nextText());
						}else if("question_text".equals(nodeName)){
							question.setQuestion_text_filename(xpp.nextText());
						}else
							if("question_picture1_file".equals(nodeName)){
							question.setQuestion_picture1_file(xpp.nextText());
						}else if("question_picture2_file".equals(nodeName)){
							question.setQuestion_picture2_file(xpp.nextText());
						}else if("question_picture1_descript".equals(nodeName) || "question_picture2_description".equals(nodeName)){
						}else if("answer_audio_file".equals(nodeName)){
							question.setAnswer_audio_file(xpp.nextText());
						}else if("answer_actions_file".equals(nodeName)){
							question.setAnswer_actions_file(xpp.nextText());
						}else if("question_process_flag".equals(nodeName)){
							question.setQuestion_process_flag(Integer.valueOf(xpp.nextText()));
						}else if("answer_time".equals(nodeName)){
							question.setAnswer_time(xpp.nextText());
						}else if("ask_time".equals(nodeName)){
							question.setAsk_time(xpp.nextText());
						}
					}
					
					break;
				}					
				eventType = xpp.next();
			}
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return question;
	}
}
