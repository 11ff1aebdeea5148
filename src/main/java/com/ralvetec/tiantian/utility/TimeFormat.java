/*
 * Reformats timestamp strings that mostly take the form yyyy-MM-dd HH:mm:ss. The two
 * formatTimeForReview methods parse that pattern with SimpleDateFormat and print a shorter one,
 * returning null if parsing fails. formatTime instead slices the text by position and compares its
 * date with CSFactory's current day, month and year.
 */
package com.ralvetec.tiantian.utility;

import com.ralvetec.tiantian.control.CSFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormat 
{
	/**
	 * 将时间戳转换时间格式2009-05-26 14:04:11 转换为14:04, 05/26
	 * @param time
	 * @return
	 */
	public static String formatTimeForReview(String time)
	{
		String newDateStr = null;
		try 
		{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date dateObj = formatter.parse(time);
			SimpleDateFormat postFormater = new SimpleDateFormat("HH:mm, MM/dd");
			newDateStr = postFormater.format(dateObj);
			
		} catch (ParseException e) 
		{
			e.printStackTrace();
		}
		
		return newDateStr;
	}
	
	/**
	 * 将时间戳转换时间格式2009-05-26 14:04:11 转换为2009-05-26 14:04
	 * @param time
	 * @return
	 */
	public static String formatTimeForReview2(String time)
	{
		String newDateStr = null;
		try 
		{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date dateObj = formatter.parse(time);
			SimpleDateFormat postFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			newDateStr = postFormater.format(dateObj);
			
		} catch (ParseException e) 
		{
			e.printStackTrace();
		}
		
		return newDateStr;
	}
	
	/**
	 * 格式化时间
	 * @param time
	 * @return
	 */
	public static String formatTime(String time)
	{
		int flag=1;
		//提交时间
		String formatTime_today=(String) time.subSequence(10, 16);
		String formatTime_before=(String) time.subSequence(0, 10);
		if(formatTime_today.trim().equals("00:00")){
			flag=0;
		}
		
		String  answerTime=time;
		String result=null;
		
		String answer_day=(String) answerTime.subSequence(8, 10);
		String answer_year=(String) answerTime.subSequence(0, 4);
		String answer_month=(String) answerTime.subSequence(5, 7);
		// A time of 08:30 today returns " 08:30" with its leading space, because only the midnight
		// test trims it; any other day returns the yyyy-MM-dd part. The single & evaluates all
		// three parses, so any non-numeric field throws NumberFormatException.
		if ((Integer.parseInt(CSFactory.getCurrentDay())==Integer.parseInt(answer_day.toString()))&
			(Integer.parseInt(CSFactory.getCurrentMonth())==Integer.parseInt(answer_month.toString()))&
			(Integer.parseInt(CSFactory.getCurrentYear())==Integer.parseInt(answer_year.toString()))) {
			result=formatTime_today;
		}else {
			result=formatTime_before;
		}
		
		// A time of 00:00 yields an empty string on any day.
		if (flag==0) {
			result="";
		}
		
		
		return result;
	}
	
	/**
	 * 按"HH:mm a MM-dd"格式解析并重新格式化时间
	 * @param input
	 * @return
	 */
	public static String String_to_date(String input) 
	{
		String temp = input.trim();
		// Parsing and printing use the same pattern, so the result is the trimmed input reprinted
		// with two-digit fields and the AM/PM marker of the default locale.
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm a MM-dd");
		Date date = null;
		try {
			date = formatter.parse(temp);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Like the methods above, input that does not parse gives null.
		return date == null ? null : formatter.format(date);
	}
}
