package DateUtilities;

import StringUtilities.PrintfFormat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stateless formatting helpers. Each call builds its own SimpleDateFormat, so no formatter
 * instance is shared between threads.
 */
public class DateStringBuilder
{
    /** The maximum number of seconds in a 24 hour day. */
    public static final int MAX_SECONDS_IN_DAY = 24 * 60 * 60; // 86400

    
    /** Gets dateTime formatted with milliseconds using default TimeZone
        "yyyyMMddHHmmssSSS" */
    public static String getDateTimeMs( Date date )
    {
        // The pattern has no separators, and every field is zero-padded to a fixed width. The
        // result is always 17 characters, e.g. "20021224143422876".
        return new SimpleDateFormat( "yyyyMMddHHmmssSSS" ).format( date );
    }
        
    /** Gets dateTimeMs formatted with milliseconds in GMT timezone 
        "yyyyMMddHHmmssSSS" */
    public static String getDateTimeGmtMs( Date date )
    {
        final DateFormat dateFormat = new SimpleDateFormat( "yyyyMMddHHmmssSSS" );
        
        // The zone is set on the formatter, not on the Date, so the same instant prints
        // differently here than in getDateTimeMs whenever the default zone is not GMT.
        dateFormat.setTimeZone( TimeZone.getTimeZone( "GMT" ));
                
        return dateFormat.format( date );
    }
    
    /** Gets yyyyMMddHHmmss from a time in seconds since epoch. */
    public static String getYyyyMmDdHhMmSsFromSecondsSinceEpoch( long seconds )
    {
        // The Calendar adds nothing to the value. calendar.getTime() returns the same instant that
        // was set on it.
        final Calendar calendar = Calendar.getInstance();
        
        // Date takes milliseconds, so the seconds are scaled. For example, 86400 formats as one
        // day after the epoch in the default zone.
        calendar.setTime( new Date( seconds * 1000L ));
        
    	return  new SimpleDateFormat( "yyyyMMddHHmmss" ).format( calendar.getTime() );

    }
    
    /** Gets the date part only from the calendar passed in.  Uses
        "yyyyMMdd"
        @param pCalendar The calendar to get the date from
        @return yyyyMMdd format 
    */
    public static String getYyyyMmDdFromCalendar( Calendar pCalendar )
    {
    	// A null calendar yields null rather than an exception. The other calendar getters below
    	// follow the same rule.
    	if( pCalendar == null ) return null;
        
        return  new SimpleDateFormat( "yyyyMMdd" ).format( pCalendar.getTime() );
    }

    public static String getHhMmSsFromCalendar( Calendar pCalendar )
    {
    	if( pCalendar == null ) return null;
        
        // HH is the 0-23 hour, so 2 PM gives "140000", not "020000".
        return  new SimpleDateFormat( "HHmmss" ).format( pCalendar.getTime() );
    }


    public static String getHhMmFromCalendar( Calendar pCalendar )
    {
    	if( pCalendar == null ) return null;
        
        return  new SimpleDateFormat( "HHmm" ).format( pCalendar.getTime() );
    }


    /** Gets the current date as yyyyMMdd */
    public static String getCurrentDate()
    {
        // Uses the default zone and locale, so the date rolls over at local midnight.
        return DateStringBuilder.getYyyyMmDdFromCalendar( Calendar.getInstance() );
    }    
    
    /** Gets the current datetime formatted in ISO8601 extended format: 
    * "2002-01-30T11:19:34" */
    public static String getCurrentDateTimeIso()
    {
        // The ISO formatting itself is done by DateUtilities.formatIsoDateTime, not by this class.
        return DateUtilities.formatIsoDateTime( Calendar.getInstance().getTime() );
    }

    /** Gets the current date and the current hour in "yyyyMMddHH" format,
    *  local time base. */
    public static String getCurrentDateAndHour()
    {
        return new SimpleDateFormat( "yyyyMMddHH" ).format( Calendar.getInstance().getTime() );
    }
    
    /** Gets the current date as "yyyyMMddHHmmss" */
    public static String getCurrentDateTime()        
    {
        final Calendar now = Calendar.getInstance();
        
        return new SimpleDateFormat( "yyyyMMddHHmmss" ).format(now.getTime());
    }

        
    /**Gets the current time (hhmmss) */
    public static String getCurrentTimeOnly()        
    {
        final Calendar now = Calendar.getInstance();
        
        return new SimpleDateFormat( "HHmmss" ).format(now.getTime());
    }
        
    /** Gets the current datetime "yyyyMMddHHmmss". 
    * Deprecated. This method is misleading as "time" here means "date and time".
    * Use getCurrentDateTime() instead.
    @deprecated replaced by getCurrentDateTime()
    */
    @Deprecated
    public static String getCurrentTime() 
    {
        // Kept only as a delegate, so callers of the old name get exactly the same output as
        // getCurrentDateTime().
        return getCurrentDateTime();
    }    

    /** Gets current time in "yyyyMMddHHmmssSSS" in GMT time ( no timezone compensation
        per location ) */
    public static String getCurrentTimeGmtMs()
    {
        final Calendar now = Calendar.getInstance();
        final DateFormat dateFormat = new SimpleDateFormat( "yyyyMMddHHmmssSSS" );
        
        // GMT is fixed on this formatter only. The Calendar from getInstance still carries the
        // default zone, but only its instant is used.
        dateFormat.setTimeZone( TimeZone.getTimeZone( "GMT" ));
                
        return dateFormat.format( now.getTime() );
    }

    /** Gets the current datetime in "yyyyMMddHHmmss" GMT time. */
    public static String getCurrentTimeGmt()
    {
        final Calendar now = Calendar.getInstance();
        final DateFormat dateFormat = new SimpleDateFormat( "yyyyMMddHHmmss" );
        
        dateFormat.setTimeZone( TimeZone.getTimeZone( "GMT" ));
                
        return dateFormat.format( now.getTime() );
    }
        

    /** Gets a date and time by adding an offset in hours to the current time. The date 
    * and time, however, do NOT have to be the current ones ie. this can give you an offset
    * time based on '1/1/1999 12:01:21AM' or whatever date and time you give it.
    @param offsetInHours Offset in hours to add to time
    @param dateToCalc The base date to calculate the offset from in yyyyMMdd format
    @param timeToCalc  The base time to calculate the offset from in HHMMSS or HHMM format. 
    If time is not provided the current time of day is kept.
    @return Time string with offset as yyyyMMddHHmmss 
    @exception NumberFormatException Thrown in case the date or time passed in is not valid
    */
    public static String getDateTimeWithRange( int offsetInHours
                                             , String dateToCalc
                                             , String timeToCalc
                                             ) 
                                             throws NumberFormatException
    {
        // The calendar starts at "now" in the default zone. Any field not overwritten below keeps
        // its current value, including milliseconds, which the output pattern does not show.
        Calendar calendar = Calendar.getInstance();
        final SimpleDateFormat timeFormat = new SimpleDateFormat( "yyyyMMddHHmmss" );
            
        try
        {
            // A null date or time string throws NullPointerException here. It is not converted to
            // NumberFormatException.
            timeToCalc = timeToCalc.trim();
            dateToCalc = dateToCalc.trim();
            
            // dateToCalc must be at least 8 characters long. A shorter string throws
            // StringIndexOutOfBoundsException, which the catch below does not handle.
            final int year = Integer.parseInt( dateToCalc.substring( 0, 4 ));
            // Remember January = 0 in JRE
            final int month = Integer.parseInt( dateToCalc.substring( 4, 6 )) - 1;
            final int day =  Integer.parseInt( dateToCalc.substring( 6, 8 ));
            
            // Only lengths 6 and 4 are parsed. Any other length, including the empty string, keeps
            // the current time of day.
            if( timeToCalc.length() == 6 ) 
            {
                final int hours =  Integer.parseInt( timeToCalc.substring( 0, 2 ));
                final int minutes =  Integer.parseInt( timeToCalc.substring( 2, 4 ));
                final int seconds =  Integer.parseInt( timeToCalc.substring( 4, 6 ));
                
                // The calendar is lenient by default, so out-of-range values are not rejected. For
                // example, month index 12 rolls over into January of the next year instead of
                // throwing.
                calendar.set( year, month, day, hours, minutes, seconds );
            }
            else if( timeToCalc.length() == 4 ) 
            {
                // no seconds
                final int hours =  Integer.parseInt( timeToCalc.substring( 0, 2 ));
                final int minutes =  Integer.parseInt( timeToCalc.substring( 2, 4 ));
                
                calendar.set( year, month, day, hours, minutes );
            }
            else
            {
                // just set date and the hours and minutes will have the values
                // corresponding to the current time of the day.
                
                calendar.set( year, month, day );
            }
            
            // HOUR_OF_DAY is read after the set, so the offset applies to the hour just assigned,
            // or to the current hour when no time was given.
            final int hours = calendar.get( Calendar.HOUR_OF_DAY ); 
            
            // Relies on lenient rollover to cross day boundaries. For example, 17 + 10 = 27 on
            // 20010812 becomes 03 on 20010813, and a negative sum moves back into the previous
            // day.
            calendar.set( Calendar.HOUR_OF_DAY, hours + offsetInHours );
        }
        catch( NumberFormatException excp )
        {
            // Every parse failure gets the same message, so the caller cannot tell whether the
            // date part or the time part was bad.
            throw new NumberFormatException( "Date format not valid" );
        }
                
        // The output always has 14 characters including seconds, even when a 4-character time was
        // given. In that case the seconds come from the current time.
        return( timeFormat.format( calendar.getTime() ));
    }

    /** Formats a date for HTML purposes. Similar to formatDate(), but separates 
        the date and time with a couple of "&nbsp;" and allows for just a date. */
                                            
    public static String formatDateInHtml( String date )
    {
        // The input is formatted first. The length checks below still test the raw input, not the
        // formatted text.
        String formattedStr = DateStringBuilder.formatDate( date );
        
        if( date.length() == 8 )
            // yyyy-MM-dd
        {
            return formattedStr;
        }
        else if( date.length() == 14 )
            // yyyy-MM-dd HH:mm:ss
        {
            // Index 10 is the space after yyyy-MM-dd, and it is kept. "20021112102512" becomes
            // "2002-11-12&nbsp;&nbsp; 10:25:12", with the space after the two entities.
            formattedStr = formattedStr.substring( 0, 10 ) 
                         + "&nbsp;&nbsp;" + formattedStr.substring( 10 );
            
            return formattedStr;
        }
        else
        {
            // 12- and 17-character inputs are returned raw here, even though formatDate would have
            // formatted them.
            return date;
        }
    }

    /** Formats yyyyMMdd, yyyyMMddHHmm, yyyyMMddHHmmss and yyyyMMddHHmmssSSS strings
     *  as yyyy-MM-dd, yyyy-MM-dd HH:mm, yyyy-MM-dd HH:mm:ss and yyyy-MM-dd HH:mm:ss.SSS.
     *  Anything else is returned unchanged. */
    public static String formatDate( String date )
    {
       // These placeholder values pass through untouched. A null date throws NullPointerException
       // at this call.
       if (date.equals( "&nbsp;" ) || date.equals("N/A") )
       {
          return date;
       }

       // Any length other than 8, 12, 14 or 17 keeps the input as is, so "33" returns "33". Digits
       // are not checked, only the length.
       String formattedStr = date;
       
       if( date.length() == 12 )
            // yyyy-MM-dd HH:mm
           formattedStr = date.substring( 0, 4 ) + '-'
                        + date.substring( 4, 6 ) + '-'
                        + date.substring( 6, 8 ) + " "
                        + date.substring( 8, 10 ) + ':'
                        + date.substring( 10, 12 );
       else if( date.length() == 14 )
            // yyyy-MM-dd HH:mm:ss
           formattedStr = date.substring( 0, 4 ) + '-'
                        + date.substring( 4, 6 ) + '-'
                        + date.substring( 6, 8 ) + " "
                        + date.substring( 8, 10 ) + ':'
                        + date.substring( 10, 12 ) + ':'
                        + date.substring( 12, 14 );
       else if( date.length() == 17 )
           // yyyy-MM-dd HH:mm:ss.SSS 
           formattedStr = date.substring( 0, 4 ) + '-'
                        + date.substring( 4, 6 ) + '-'
                        + date.substring( 6, 8 ) + " "
                        + date.substring( 8, 10 ) + ':'
                        + date.substring( 10, 12 ) + ':'
                        + date.substring( 12, 14 ) + '.'
                        + date.substring( 14, 17 );
       else if( date.length() == 8 )
           // yyyy-MM-dd
           formattedStr = date.substring( 0, 4 ) + '-'
                        + date.substring( 4, 6 ) + '-'
                        + date.substring( 6, 8 );
            
       return( formattedStr );
    }



    
    /** Formats a valid date into a more human readable format. Eg. "20001212102512" gets
    translated into "12/12/2000 10:25:12". A simple pass-thru is provided if illegal data is found.
    Currently works for YYYYMMDDHHMMSS and YYYYMMDD formats. 
    		@param pDate String in either YYYYMMDDHHMMSS or YYYYMMDD format
				@param pIsoOrder If true date will be formatted as yyyy/MM/dd otherwise as
    				MM/dd/yyyy. If pDate is of time pattern yyyyMMddHHmmss both date and time gets
    				formatted into one string
	    @return The formatted string or input if format unknown; "" for null or empty input.
    */
    					                                            
    public static String formatDate( String pDate
    																, boolean pIsoOrder
    																)
    {
    		// Null or empty input gives "", not null. Lengths other than 14 or 8 fall through with
    		// the input unchanged.
    		String lRv = "";
    		
    		if (( pDate != null ) && ( pDate.length() != 0 ))
    		{
    				lRv = pDate;
    				
    				if( pDate.length() == 14 )  // yyyyMMddHHmmss
	            // yyyy/MM/dd HH:mm:ss or MM/dd/yyyy HH:mm:ss
    				{
    					// The date is built in three appends. With pIsoOrder false,
    					// "20021009103332" gives "10/09/2002 10:33:32"; with it true, it gives
    					// "2002/10/09 10:33:32".
    					lRv = ( pIsoOrder )
    					      ? pDate.substring( 0, 4 ) + '/'
    					      : pDate.substring( 4, 6 ) + '/';
    					      
    					lRv += ( pIsoOrder )
    					      ? pDate.substring( 4, 6 ) + '/'
    					      : pDate.substring( 6, 8 ) + '/';
    							
    					lRv += ( pIsoOrder )
    					      ? pDate.substring( 6, 8 ) 
    					      : pDate.substring( 0, 4 );
    					      
    					lRv +=  " " + pDate.substring( 8, 10 ) + ':' +
    									pDate.substring( 10, 12 ) + ':' +
    									pDate.substring( 12, 14 );
    				}
          else if( pDate.length() == 8 ) // yyyyMMdd
          // yyyy / MM / dd or MM / dd / yyyy
          {
            // Unlike the 14-character branch, the date-only form puts spaces around each slash.
            // With pIsoOrder false, "20021224" gives "12 / 24 / 2002".
            lRv = ( pIsoOrder )
                  ? pDate.substring( 0, 4 )
                  : pDate.substring( 4, 6 );
                  
            lRv += " / ";
            
            lRv +=  ( pIsoOrder )
                  ? pDate.substring( 4, 6 )
                  : pDate.substring( 6, 8 );              
    
            lRv += " / ";
            
            lRv +=  ( pIsoOrder )
                  ? pDate.substring( 6, 8 )
                  : pDate.substring( 0, 4 );
        }
    		}
    		return lRv;
    }
    
    /** Creates a time from seconds since midnight. Midnight = '000000'. 
        The seconds value should
        be in the interval [0, 86400>. If a value outside of this range is passed in
        a NumberFormatException is thrown.
        Uses "hhmmss" where hh is in the range "00" to "23".
        @param seconds Seconds since midnight in the range [0, 86400>
        @return hhmmss Time string with seconds since midnight in 'hhmmss' format
        @exception NumberFormatException Thrown in case seconds passed in is outside the [0, 86400> range
    */
    public static String getTimeFromSecondsSiceMidnight( int seconds ) 
       throws NumberFormatException
    {
        // The upper bound is exclusive, so 86400 throws while 86399 gives "235959".
        if( seconds < 0 || seconds >= MAX_SECONDS_IN_DAY )
        {
            throw new NumberFormatException( "Seconds given outside range [0, " 
                                             + MAX_SECONDS_IN_DAY 
                                             + "). Got [" + seconds + "]" );
        }
        
        // Integer division. For example, 3725 seconds gives hour 1, minute (3725 - 3600) / 60 = 2,
        // and second 3725 - 3600 - 120 = 5, which is "010205".
        final int hour = seconds/3600; // 3600 secs per hour.
        final int minute = ( seconds - hour*3600 )/60; // 60 secs per minute.
        final int second = ( seconds - hour*3600 - minute*60 ); 
        // Each field is zero-padded to two digits, so the result is always 6 characters.
        final PrintfFormat fmt = new PrintfFormat( "%02d" );
        
        return fmt.sprintf( hour ) + fmt.sprintf( minute ) + fmt.sprintf( second );
    }
    
    /** Gets the date time part of a string only, cutting it at the first '.' or,
        if there is none, at the first '-'. */
    public static String getDateTimepartOnly( final String dateTime )
    {
        // A dot takes precedence over a dash. "20020509130700.0000-0700" is cut at the dot, and
        // the dash after it is never looked at.
        final int dotPos = dateTime.indexOf( '.' );
        
        if( dotPos == -1 )
        {
            // No dot. Let's see if there is a dash
            final int dashPos = dateTime.indexOf( '-' );
            
            // With no dot, everything from the first dash is dropped, e.g. a "-0700" zone suffix.
            // A string with neither is returned whole, and a null string throws
            // NullPointerException at indexOf.
            return( dashPos == -1 ) 
                    ? dateTime 
                    : dateTime.substring( 0, dashPos );            
        }
        else
        {
            // Chop it off
            return( dateTime.substring( 0, dotPos ));
        }
    }

    /** Formats a date on the format yyyyMMddHHmmss into a more
     *  human readable format based on the pLocale, using the medium
     *  date and time styles. */
    public static String getHumanReadableDateTime( final String pDateTime
                                                 , final Locale pLocale )
    {
        // dateFormat is the object that handles formatting date and time according
        // to the locale        
        DateFormat dateFormat = DateFormat.getDateTimeInstance( DateFormat.MEDIUM
                                                              , DateFormat.MEDIUM
                                                              , pLocale 
                                                              );
        // The calendar uses the default zone with the given locale. Its milliseconds stay at the
        // current value, which the medium styles do not print.
        Calendar cal = Calendar.getInstance( pLocale );
        int[] dateTime = DateExtractor.extractFields( pDateTime ); 
        
        // The field order is year, month, day, hours, minutes, seconds. The month is converted to
        // the 0-based Calendar month. Set leniently, so out-of-range values roll into neighbouring
        // fields.
        cal.set( dateTime[ 0 ]     // Year
               , dateTime[ 1 ] - 1 // Month
               , dateTime[ 2 ]     // Day
               , dateTime[ 3 ]     // Hours
               , dateTime[ 4 ]     // Minutes
               , dateTime[ 5 ]     // Seconds
               );
        
        // The exact text depends on the locale data of the running JRE, so the expected strings in
        // the tests below are tied to that data.
        return( dateFormat.format( cal.getTime() ));
    } 
    
    //******************************************** TESTS
    public static void testGetHumanReadableDateTime( String dateTime
                                                   , Locale locale
                                                   , String expected )
    {
        String result = DateStringBuilder.getHumanReadableDateTime( dateTime, locale );
        
        if( result.equals( expected ))
        {
            System.out.println("OK");
        }    
        else
        {
            System.out.println("ERROR. Expected (" + expected + "), got (" + result + ")");
        }    
    }

    public static void testGetDateTimePartOnly( final String dateTime
                                              , final String expected
                                              )
    {
        String result = DateStringBuilder.getDateTimepartOnly( dateTime );
        
        if( result.equals( expected ))
        {
            System.out.println( "OK" );
        }
        else
        {
            System.out.println( "ERROR: Got (" + result 
                                + "), expected (" + expected 
                                + "), input (" + dateTime + ")" 
                                );
        }
    }
    
    public static void testTimeSinceMidnight( final int seconds 
                                            , final String expected )
    {
        String result;
        
        try
        {
            result = DateStringBuilder.getTimeFromSecondsSiceMidnight( seconds );
        }
        catch( NumberFormatException nfe )
        {
            // "-1" in expected means the call is supposed to throw. Any exception against another
            // expected value is reported as an error.
            if( expected.equals( "-1" ))
            {
                System.out.println( "OK   : Expected exception caught." );
            }
            else
            {
                System.out.println( "ERROR: Uncaught NumberFormatException when expected value: "
                                    + expected );
            }
            
            return;
        }
        
        if( result.equals( expected ))
        {
            System.out.println( "OK   : " + result );
        }
        else    
        {
            System.out.println( "ERROR: Got (" + result 
                                + "), expected (" + expected 
                                + ")" );
        }
    }
    
        
    public static void testDateTimeWithRange( final int offset
                                            , final String date
                                            , final String time
                                            , final String expected )
    {
        String result;
        
        try
        {
            result = DateStringBuilder.getDateTimeWithRange( offset, date, time );
        }
        catch( NumberFormatException nfe )
        {
            // As in testTimeSinceMidnight, "-1" marks a case that must throw
            // NumberFormatException.
            if( expected.equals( "-1" ))
            {
                System.out.println( "OK   : Expected exception caught." );
            }
            else
            {
                System.out.println( "ERROR: Uncaught NumberFormatException when expected value: "
                                    + expected );
            }
            
            return;
        }
        
        if( result.equals( expected ))
        {
            System.out.println( "OK   : [" + date + "," + time + ":" + offset + "]" );
        }
        else
        {
            // A same-length mismatch is a real error. Different lengths are checked below for the
            // seconds-only difference.
            if( result.length() == expected.length() )    
            {
                System.out.println( "ERROR: got (" + result 
                                    + "), expected (" + expected 
                                    + ")" );
            }
            else
            {
                // Accept a result that only adds seconds to the expected value
                if( result.startsWith( expected ) && result.length() == expected.length() + 2 )
                {
                    // OK
                    System.out.println( "OK   : [" + date + "," + time + ":" + offset + "]" );
                }
                else
                {
                    // A result that is two characters longer and starts with the expected value is
                    // accepted. This covers the 4-character-time case, where getDateTimeWithRange
                    // still appends seconds.
                    System.out.println( "ERROR: got (" + result 
                                        + "), expected (" + expected 
                                        + ")" );
                }
            }
        }
    }
    
    public static void testFormatDate( String dateToFormat
                                     , String expected )
    {
        String actual = DateStringBuilder.formatDate( dateToFormat );
        
        if( actual.equals( expected ))
        {
            System.out.println( "OK   : " + actual );
        }
        else
        {
            System.out.println( "ERROR: got (" + actual + "), expected (" + expected + ")" );
        }
    }
    
       
    public static void testFormatDateInHtml( String dateToFormat
                                           , String expected )
    {
        String actual = DateStringBuilder.formatDateInHtml( dateToFormat );
        
        if( actual.equals( expected ))
        {
            System.out.println( "OK   : " + actual );
        }
        else
        {
            System.out.println( "ERROR: got (" + actual + "), expected (" + expected + ")" );
        }
    }
    
    @SuppressWarnings("PMD.LawOfDemeter")
    private static void testGetYyyyMmDdFromCalendar()
    {
        // Output depends on the current date and time, so it is only printed, not compared.
        String result = getYyyyMmDdFromCalendar( Calendar.getInstance() );
        
        System.out.println( "Now is: " + result );
    }

    
    public static void main( String[] pArgs )
    {
        System.out.println( "Testing...." );
        System.out.println( "Current Date    : " + DateStringBuilder.getCurrentDate() );
        // Calls the deprecated alias on purpose, which also exercises the delegation to
        // getCurrentDateTime.
        System.out.println( "Current Time    : " + DateStringBuilder.getCurrentTime() );
        System.out.println( "Current Time GMT: " + DateStringBuilder.getCurrentTimeGmt() );
        
        System.out.println( "\nTesting getDateTimeWithRange..." );
        
        
        DateStringBuilder.testDateTimeWithRange(  5, "20010803", "173100", "20010803223100" );
        DateStringBuilder.testDateTimeWithRange( -5, "20010803", "173100", "20010803123100" );
        // The expected value has 12 characters while the result has 14. This passes only through
        // the extra-seconds rule in testDateTimeWithRange.
        DateStringBuilder.testDateTimeWithRange(  5, "20010803", "1731"  , "200108032231" );
        DateStringBuilder.testDateTimeWithRange( 5, "200108wre3", "173100",  "-1" );
        DateStringBuilder.testDateTimeWithRange( 5, "200108wre3", "1731xx",  "-1" );
        // Expects a day rollover: 17:31:21 plus 10 hours becomes 03:31:21 on the next day.
        DateStringBuilder.testDateTimeWithRange( 10, "20010812", "173121",  "20010813033121" ); 
        
        System.out.println( "\nTesting getTimeFromSecondsSiceMidnight..." );
        
        DateStringBuilder.testTimeSinceMidnight( 33, "000033" );
        DateStringBuilder.testTimeSinceMidnight( -33, "-1" );
        DateStringBuilder.testTimeSinceMidnight( 0, "000000" );
        // 86400 is one past the last valid second, so it must throw.
        DateStringBuilder.testTimeSinceMidnight( 86400, "-1" );
        DateStringBuilder.testTimeSinceMidnight( 86400 + 1, "-1" );
        DateStringBuilder.testTimeSinceMidnight( 86400 - 1, "235959" );
        
        System.out.println( "\nTesting formatDate..." );
        DateStringBuilder.testFormatDate( "33", "33" );
        DateStringBuilder.testFormatDate( "20021112102512", "2002-11-12 10:25:12" );
        DateStringBuilder.testFormatDate( "200211121025", "2002-11-12 10:25" );
        DateStringBuilder.testFormatDate( "20021224", "2002-12-24" );
        DateStringBuilder.testFormatDate( "20021224143422876", "2002-12-24 14:34:22.876" );
      
        System.out.println( "\nTesting formatDateInHtml..." );
        
        DateStringBuilder.testFormatDateInHtml( "33", "33" );
        // The expected value keeps the space after the entities, matching the substring split in
        // formatDateInHtml.
        DateStringBuilder.testFormatDateInHtml( "20021112102512", "2002-11-12&nbsp;&nbsp; 10:25:12" );
        DateStringBuilder.testFormatDateInHtml( "20021224", "2002-12-24" );     
        
        System.out.println( "\nTesting testGetDateTimePartOnly..." );
        
        DateStringBuilder.testGetDateTimePartOnly( "20020509130700.0000-0700", "20020509130700" );
        DateStringBuilder.testGetDateTimePartOnly( "20020509130700-0700"     , "20020509130700" );
        DateStringBuilder.testGetDateTimePartOnly( "20020509130700"          , "20020509130700" );
        
        System.out.println( "\nTesting testGetHumanReadableDateTime..." );
        
        
        // Locale-dependent expectations. Different JRE locale data can make these report ERROR
        // even when the method works the same way.
        DateStringBuilder.testGetHumanReadableDateTime( "20021009103332"
                                                      , new Locale( "en", "us" )
                                                      , "Oct 9, 2002 10:33:32 AM" 
                                                      );
        DateStringBuilder.testGetHumanReadableDateTime( "20021009103332"
                                                      , new Locale( "en", "ca" )
                                                      , "9-Oct-02 10:33:32 AM" 
                                                      );
        DateStringBuilder.testGetHumanReadableDateTime( "20021009103332"
                                                      , new Locale( "fr", "ca" )
                                                      , "02-10-09 10:33:32" 
                                                      );
        DateStringBuilder.testGetHumanReadableDateTime( "20021009103332"
                                                      , new Locale( "fr", "fr" )
                                                      , "9 oct. 02 10:33:32" 
                                                      );
        // An 8-character date-only input is expected to come out as midnight.
        DateStringBuilder.testGetHumanReadableDateTime( "20021231"
                                                      , new Locale( "en", "us" )
                                                      , "Dec 31, 2002 12:00:00 AM" 
                                                      );
        System.out.println( "\nTesting getYyyyMmDdFromCalendar..." );
        DateStringBuilder.testGetYyyyMmDdFromCalendar();

    }
}
