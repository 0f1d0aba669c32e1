/*
 * Adds timestamped event records to a single string kept in Prefs under "LogData". Each call
 * appends "|code;UTC time;event;".
 */
package com.dalrevex.aid220581;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Utils {


	
	public static void WriteLogData(Context context, String sCode, String sEvent) {
		
		try{

			// Reads and rewrites the whole string, so it grows with every entry.
			String s = Prefs.getKey(context,"LogData");
			s=s+"|"+sCode+";"+GetStringUTCTime()+";"+sEvent+";";
			Prefs.addKey(context,"LogData",s);
			
		} catch (Exception ex) 
		{
			Log.e("Utils","onStop  AsyncWriteToLog "+ex.getMessage()+" "+ex.getStackTrace().toString());
		}					

	}

	@SuppressLint("SimpleDateFormat")
	public static String GetStringUTCTime() {

		//UTC time format: yyyyMMddHHmmss

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		// Uses UTC so the stamp does not depend on the device's time zone.
		sdf.setTimeZone(TimeZone.getTimeZone("UTC") );
		return sdf.format(new Date());

	}
	
}
