/*
 * Helpers that build and reorder date strings and turn millisecond spans into whole units or
 * HH:mm:ss text. ConvertDateFormat splits an input date, puts the parts in day, month, year order
 * and hands them to GetFormattedDate, which joins them in the requested layout. Unknown patterns
 * give an empty string.
 */
package PrileFen;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class DateFuctions {

	/**
	 * Zero-padding formats, so 7 prints as "07" and 24 as "0024"; GetCurrentDate and
	 * ConvertMillisecToTime share them.
	 */
	NumberFormat df2 = new DecimalFormat("00");
	NumberFormat df4 = new DecimalFormat("0000");

	/**
	 * Only the lowercase patterns dd/mm/yyyy and mm/dd/yyyy are recognised, and any other pattern
	 * returns an empty string; the date parts come from the local time zone.
	 */
	public String GetCurrentDate(String datePattern) {
		
		int[]	currDtArr = new int[3];
		
		Date date = new Date();
		String currDt = "";
		currDtArr[0] = date.getDate();
		currDtArr[1] = date.getMonth() + 1;
		currDtArr[2] = date.getYear() + 1900;

		if ("dd/mm/yyyy".equals(datePattern))
			currDt = df2.format(currDtArr[0]) + "/" + df2.format(currDtArr[1]) + "/" + df4.format(currDtArr[2]);
		else if ("mm/dd/yyyy".equals(datePattern))
			currDt = df2.format(currDtArr[1]) + "/" + df2.format(currDtArr[0]) + "/" + df4.format(currDtArr[2]);

		return currDt;
	}

	/**
	 * spltchr is a regular expression, so "." or "|" must be escaped. The parts are put in day,
	 * month, year order as datePattern names them. Errors and empty input give an empty string.
	 */
	public String ConvertDateFormat(String strDate, String datePattern, String spltchr, String ConvPattern) {
		String[]	ArrstrDate;
		Pattern		p = Pattern.compile(spltchr);
		String		tempDt = "";
		
		try {
			if (!strDate.equals("")) {
				ArrstrDate = p.split(strDate);
				// For example, "2024-03-07" split on "-" with pattern yyyy-mm-dd becomes
				// {07,03,2024}, and ConvPattern dd/mm/yyyy then yields 07/03/2024.
				if (datePattern.equals("dd/mm/yyyy"))
					tempDt = GetFormattedDate(ArrstrDate, ConvPattern);
				else if (datePattern.equals("mm/dd/yyyy"))
					tempDt = GetFormattedDate(new String[] {ArrstrDate[1], ArrstrDate[0], ArrstrDate[2]}, ConvPattern);
				else
					if (datePattern.equals("dd-mm-yyyy"))
					tempDt = GetFormattedDate(ArrstrDate, ConvPattern);
				else
					if (datePattern.equals("mm-dd-yyyy"))
					tempDt = GetFormattedDate(new String[] {ArrstrDate[1], ArrstrDate[0], ArrstrDate[2]}, ConvPattern);
				else
					if (datePattern.equals("yyyy-mm-dd"))
					tempDt = GetFormattedDate(new String[] {ArrstrDate[2], ArrstrDate[1], ArrstrDate[0]}, ConvPattern);
			}
			
		} catch (Exception e) {
		}
		return tempDt;
	}

	/**
	 * ArrstrDate must be in day, month, year order with at least three elements; fewer throws
	 * ArrayIndexOutOfBoundsException, which ConvertDateFormat catches but direct callers do not.
	 */
	public String GetFormattedDate(String[] ArrstrDate, String ConvPattern ) {
		String	tempDt = "";
		
		if ( ConvPattern.equals("yyyy-mm-dd") )
			tempDt = ArrstrDate[2] + "-" + ArrstrDate[1] + "-" + ArrstrDate[0];
		else if ( ConvPattern.equals("dd-mm-yyyy") )
			tempDt = ArrstrDate[0] + "-" + ArrstrDate[1] + "-" + ArrstrDate[2];
		else if ( ConvPattern.equals("mm-dd-yyyy") )
			tempDt = ArrstrDate[1] + "-" + ArrstrDate[0] + "-" + ArrstrDate[2];
		else if ( ConvPattern.equals("yyyy/mm/dd") )
			tempDt = ArrstrDate[2] + "/" + ArrstrDate[1] + "/" + ArrstrDate[0];
		else if ( ConvPattern.equals("dd/mm/yyyy") )
			tempDt = ArrstrDate[0] + "/" + ArrstrDate[1] + "/" + ArrstrDate[2];
		else if ( ConvPattern.equals("mm/dd/yyyy") )
			tempDt = ArrstrDate[1] + "/" + ArrstrDate[0] + "/" + ArrstrDate[2];
		
		return tempDt;
	}
	
	// Returns the difference in milliseconds between two "yyyy-MM-dd HH:mm:ss" timestamps
	public String GetTimeDifferenceInSeconds(String strStartTime, String strEndTime)
	{
		// An unparsable timestamp leaves 0, so errors return "0"; an end time before the start
		// time gives a negative value.
		long difference = 0;
		
		try 
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date startTime = sdf.parse(strStartTime);
			Date endTime = sdf.parse(strEndTime);
			difference = endTime.getTime() - startTime.getTime();
			
		} 
		catch (Exception e) 
		{
		}
		
		return difference + "";

	}
	
	public String ConvertMillisecToSeconds(long lmillisec)
	{
		long seconds = 0;
		
		try 
		{
			// Integer division truncates toward zero, so 1999 ms gives 1 and -1500 ms gives -1.
			seconds = lmillisec/1000;
		} 
		catch (Exception e) 
		{
		}
		
		return seconds + "";

	}

	public String ConvertMillisecToMinutes(long lmillisec)
	{
		long minutes = 0;
		
		try 
		{
			// Truncates, so 119999 ms gives 1 minute.
			minutes = lmillisec/(1000*60);
		} 
		catch (Exception e) 
		{
		}
		
		return minutes + "";

	}
	
	public String ConvertMillisecToHours(long lmillisec)
	{
		long hours = 0;
		
		try 
		{
			// Truncates, so 7199999 ms gives 1 hour.
			hours = lmillisec/(1000*60*60);
		} 
		catch (Exception e) 
		{
		}
		
		return hours + "";

	}

	// Formats a millisecond duration as HH:mm:ss
	public String ConvertMillisecToTime(long lmillisec)
	{
		long hours = 0;
		long minutes = 0;
		long seconds = 0;
		long timeInSeconds = 0;
		
		
		try 
		{
			// For example, 3725000 ms is 3725 s, which is 1 hour with 125 s left, then 2 minutes
			// and 5 seconds, printed as 01:02:05; hours above 99 print with more digits.
			timeInSeconds = lmillisec/1000;
			hours = timeInSeconds / 3600;
	        timeInSeconds = timeInSeconds - (hours * 3600);
	        minutes = timeInSeconds / 60;
	        timeInSeconds = timeInSeconds - (minutes * 60);
	        seconds = timeInSeconds;
		} 
		catch (Exception e) 
		{
		}
		
		return df2.format(hours) + ":" + df2.format(minutes) + ":" + df2.format(seconds);

	}

}
