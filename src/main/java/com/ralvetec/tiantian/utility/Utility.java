/*
 * Helpers for answer-time strings: one replaces the single space in a time with %20, the
 * percent-encoded space, and the other finds the smallest answer time among answered questions.
 */
package com.ralvetec.tiantian.utility;

import com.ralvetec.tiantian.data.Question;

import java.util.List;

public class Utility {
	
	/*
	 * 去除时间中的空格 
	 */
	public static String removeAnswerTimeSpace(String time){
		String[] parts = time.split(" ");
		// Only text with exactly one space is changed; text with no spaces or with several is
		// returned as given.
		if(parts.length==2){
			return parts[0]+"%20"+parts[1];
		}else{
			return time;
		}
	}


	/**
	 * 提交的时间要小于被批改的最小的时间，如果还没被批改就传递来的就是0
	 * @param list
	 * @return
	 */
	public static String getMinAnswerTime(List<Question> list){
		String minAnswerTime = "0";
		int i=0;
		// The first answered question seeds the minimum, and later answered ones replace it when
		// they compare lower as strings; "0" is returned when no question is answered.
		for(i=0 ; i<list.size(); i++){
				if(list.get(i).getQuestion_process_flag()==Question.STATUS_ANSWERED){
					minAnswerTime = list.get(i).getAnswer_time();
					break;
				}
		}
		if(!minAnswerTime.equals("0")){
			for(;i < list.size(); i++){
				if(list.get(i).getQuestion_process_flag()==Question.STATUS_ANSWERED){
					if(minAnswerTime.compareTo(list.get(i).getAnswer_time())>0)
						minAnswerTime = list.get(i).getAnswer_time();
				}
			}
		}
		return minAnswerTime;
	}
}
