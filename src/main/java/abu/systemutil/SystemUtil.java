/*
 * Static helpers for making ID and random digit strings, formatting and parsing dates and times,
 * packing a date-time into 8 bytes, converting integers to and from big-endian byte arrays,
 * converting between hex text, strings and bytes, and creating, copying and deleting files. The
 * class keeps no fields, so no call depends on an earlier one. Most overloads only fill in
 * defaults and delegate to the fullest form: "/" between date parts, ":" between time parts, UTF-8
 * text, year base 2000, and reduced output when a caller passes its own array. A value written by
 * a reduced *2Bin call reads back through bin2* when the returned count is passed as the length.
 */
package abu.systemutil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ThreadLocalRandom;

public class SystemUtil {

    /**
     * Builds the ID from a zero-padded three-digit random number (0 to 999) followed by the
     * current epoch milliseconds. For example, random 7 and time 12345 give "00712345".
     */
    public static synchronized String getUID() {

        long time = Calendar.getInstance().getTimeInMillis();

        return String.format("%03d%d", getRandomNum() ,time);
    }

    /**
     * The prefix is joined as given, so a null prefix becomes the text "null" in front of the ID.
     */
    public static synchronized String getUID( String prefix ) {

        return  prefix + getUID();
    }

    /**
     * Uses a total length of 8 characters, counting the prefix.
     */
    public static synchronized String getRandomStr( String prefix ) {

        return getRandomStr( prefix , 8 );
    }

    /**
     * Uses no postfix and no separator, so the digits fill whatever is left after the prefix.
     */
    public static synchronized String getRandomStr( String prefix , int len ) {

        return getRandomStr( prefix , null , null , len );
    }

    /**
     * len is the length of the whole result, not of the random part. Prefix, postfix and
     * separators are taken off first, and the remainder is filled with zero-padded random digits.
     * Example: prefix "AB", postfix "Z", separator "-", len 10 gives leftLen 10-2-1-2 = 5 and a
     * result such as "AB-04817-Z". When nothing is left, no digits are produced, and the result
     * can be longer than len.
     */
    public static synchronized String getRandomStr( String prefix , String postfix , String seperator , int len ) {

        // A null prefix, postfix or separator counts as empty text with length 0.
        int prefixLen = 0;
        if ( prefix != null ) {
            prefixLen = prefix.length();
        } else {
            prefix = "";
        }

        int postfixLen = 0;
        if ( postfix != null ) {
            postfixLen = postfix.length();
        } else {
            postfix = "";
        }

        int sepLen = 0;
        if ( seperator != null ) {
            sepLen = seperator.length();
        } else {
            seperator = "";
        }

        String fmt = null;
        String out =  null;
        BigInteger randNum = BigInteger.ZERO;
        // Number of random digits still to place, which can be zero or negative when the fixed
        // parts already fill len.
        int leftLen = len - prefixLen - postfixLen;
        // A separator is counted once for each side that is actually present. When neither prefix
        // nor postfix is given, it is not counted at all.
        if ( sepLen > 0 ) {
            if ( prefixLen > 0 && postfixLen > 0 ) {
                leftLen -= ( sepLen * 2 );
            } else if ( prefixLen > 0 || postfixLen > 0 ){
                leftLen -= sepLen;
            }
        }

        if ( leftLen > 0 ) {

            BigInteger base = BigInteger.ONE;
            // base is 10^leftLen, so the random number has at most leftLen digits, and the %0Nd
            // format below pads it to exactly leftLen. It is a BigInteger, so ten or more digits
            // do not overflow.
            for (int i = 0; i < leftLen; i++) {

                base = base.multiply( BigInteger.TEN );
            }

            // Draws 32 more random bits than base needs before taking the remainder, so the value
            // in [0, base) comes out close to uniform. With leftLen 5 it is 0 to 99999.
            randNum = new BigInteger( base.bitLength() + 32 , ThreadLocalRandom.current() ).mod( base );
        }

        if ( prefixLen > 0 && postfixLen > 0 ) {

            if ( leftLen > 0 ) {

                 // The doubled %% survives this first format, which builds for example
                 // "%s%s%05d%s%s" as the pattern for the call below.
                 fmt = String.format( "%%s%%s%%0%dd%%s%%s" , leftLen );

                 out = String.format( fmt , prefix , seperator , randNum , seperator , postfix );
            } else {

                // No room for digits, so prefix and postfix are joined with a single separator.
                out = String.format( "%s%s%s", prefix , seperator , postfix );
            }

        } else if ( prefixLen > 0 ) {

            if ( leftLen > 0 ) {

                fmt = String.format( "%%s%%s%%0%dd" , leftLen );

                out = String.format( fmt , prefix , seperator , randNum );
            } else {

                // With no room for digits, the prefix is returned alone, without a separator.
                out = prefix;
            }

        } else {


            // Also taken when neither prefix nor postfix is present. For example, a len of 6 with
            // no separator gives six zero-padded digits.
            if ( leftLen > 0 ) {

                fmt = String.format( "%%0%dd%%s%%s" , leftLen );
                out = String.format( fmt , randNum , seperator , postfix );
            } else {

                // Returns the postfix alone, or an empty string if no postfix was given either.
                out = postfix;
            }
        }


        return out;
    }

    /**
     * Prints the 8-byte big-endian form of 6, which is "0000000000000006".
     */
    public static void main( String[] args ) {

        byte[] data = long2Bin( 6 );



        System.out.println( bin2Hex(data) );

    }

    /**
     * Math.random() is in [0, 1), so for a positive base the truncated product lies from 0 to
     * base-1.
     */
    public static synchronized int getRandomNum( int base ) {

        return (int) ( Math.random() * base );
    }

    public static synchronized int getRandomNum() {

        return getRandomNum(1000);
    }

    /**
     * Parses the text as a compact year-month-day string, for example "yyyyMMdd".
     */
    public static long getSpecifiedTimeInMillis( String s ) {

        return getSpecifiedTimeInMillis( s, "yyyyMMdd" );
    }

    /**
     * Returns -1 whenever parsing fails for any reason, because the exception is swallowed.
     * Otherwise it returns the parsed instant in epoch milliseconds, read in the default time
     * zone.
     */
    public static long getSpecifiedTimeInMillis( String s , String format ) {

        long millis = -1;

        Calendar c = Calendar.getInstance();

        try {

            Date d = getSpecifiedDate( s , format );

            c.setTime(d);

            millis = c.getTimeInMillis();

        } catch (Exception e) {}


        return millis;
    }

    public static Date getSpecifiedDate( String s , String format ) throws Exception {

        // A new formatter is made on each call, so no formatter instance is shared between
        // threads. Parsing starts at the beginning of s and need not use all of it, and the
        // formatter is lenient by default.
        return new SimpleDateFormat(format).parse(s);
    }

    /**
     * Moves to the locale's first day of the same week, for example Sunday or Monday. The time of
     * day from d is kept.
     */
    public static synchronized Date getFirstWeekDay( Date d ) {

        Calendar theDay = Calendar.getInstance();
        theDay.setTime( d );

		/*
		 *   得到当前区域设置下一周的第一天
		 */
        int dayOfWeek = theDay.getFirstDayOfWeek();

        theDay.set(Calendar.DAY_OF_WEEK, dayOfWeek );

        return theDay.getTime();
    }


    /**
     * Takes the locale's first day of the week and adds 6 days, giving the last day of that week.
     * The time of day is unchanged.
     */
    public static synchronized Date getLastWeekDay( Date d ) {

        Calendar theDay = Calendar.getInstance();
        theDay.setTime( d );

		/*
		 *   得到当前区域设置下一周的第一天
		 */
        int dayOfWeek = theDay.getFirstDayOfWeek();

        theDay.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        theDay.add(Calendar.DATE, 6);

        return theDay.getTime();
    }

    /**
     * field is a Calendar constant such as Calendar.HOUR_OF_DAY, read from the current moment.
     */
    public static synchronized int getTimeField( int field ) {

        Calendar now = Calendar.getInstance();

        return now.get( field );
    }

    public static String getClassRootPath( Class<?> c ) {

        return getClassPath( c , "/" );
    }

    public static String getClassPath( Class<?> c ) {

        return getClassPath( c , "" );
    }

    /**
     * Looks up resName relative to the class first. If resName is null or not found, it falls back
     * to the directory of the class's package. Returns null when both lookups fail. The "/" used
     * by getClassRootPath resolves to the classpath root.
     */
    public static String getClassPath( Class<?> c , String resName ) {

        URL url = null;

        String path = null;
        if ( resName != null && ( url = c.getResource(resName) ) != null ) {

            path = decodePath( url );

        } else if ( (url = c.getResource("")) != null ) {

            path = decodePath( url );
        }

        return path;
    }

    // The URL's path with its %XX escapes decoded, so spaces and non-ASCII names read as on disk;
    // a '+' in the path stays a '+'.
    private static String decodePath( URL url ) {

        try {
            // URLDecoder would turn '+' into a space, so each '+' is first escaped to %2B.
            return URLDecoder.decode( url.getPath().replace( "+" , "%2B" ) , "UTF-8" );
        } catch ( Exception e ) {
            // If decoding fails, the raw, still-escaped URL path is returned instead.
            return url.getPath();
        }
    }

    public static String getCurrentDate() {

        return getCurrentDate( "/" );
    }
    public static String getCurrentDate( String seperator ) {

        Calendar now = Calendar.getInstance();

        return getTheDate( now , seperator );
    }

    public static String getTheDate( Calendar c ) {

        return getTheDate( c , "/" );
    }

    public static String getTheDate( long t ) {

        return getTheDate( t , "/" );
    }

    public static synchronized String getTheDate( long t , String seperator ) {

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis( t );

        return getTheDate( c , seperator );
    }

    /**
     * Calendar.MONTH counts from 0, hence the +1. The result is a four-digit year and a two-digit
     * month and day joined by the separator.
     */
    public static synchronized String getTheDate( Calendar c , String seperator ) {

        int year = c.get( Calendar.YEAR );
        int month = c.get( Calendar.MONTH ) + 1;
        int day = c.get( Calendar.DATE );

        return String.format("%1$04d%2$s%3$02d%4$s%5$02d" , year , seperator , month , seperator , day );
    }

    public static String getCurrentTime() {

        return getCurrentTime( ":" );
    }
    public static String getCurrentTime( String seperator ) {

        Calendar now = Calendar.getInstance();

        return getTheTime( now , seperator );
    }

    public static String getTheTime( Calendar c ) {

        return getTheTime( c , ":" );
    }

    public static String getTheTime( long t ) {

        return getTheTime( t , ":" );
    }

    public static synchronized String getTheTime( long t , String seperator ) {

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis( t );

        return getTheTime( c , seperator );
    }

    /**
     * Uses a 24-hour clock with milliseconds after a fixed '.'. For example, 9 h 5 min 3 s 7 ms
     * gives "09:05:03.007".
     */
    public static synchronized String getTheTime( Calendar c , String seperator ) {


        int hour = c.get( Calendar.HOUR_OF_DAY );					// 小时
        int minute = c.get( Calendar.MINUTE );						// 分钟
        int second = c.get( Calendar.SECOND );						// 秒
        int millsec = c.get( Calendar.MILLISECOND );

        return String.format( "%1$02d%2$s%3$02d%4$s%5$02d.%6$03d" , hour, seperator, minute ,seperator, second ,millsec );
    }

    public static String getCurrentDateTime() {

        return getCurrentDateTime( "/" , " " , ":" );
    }

    public static String getCurrentY4MDHMS() {

        return getCurrentDateTime( "" , "" , "" );
    }

    public static String getCurrentDateTime( String dateSeperator , String timeSeperator ) {

        return getCurrentDateTime( dateSeperator , " " , timeSeperator );
    }

    public static String getCurrentDateTime(String dateSeperator, String between , String timeSeperator ) {

        Calendar now = Calendar.getInstance();

        return getTheDateTime( now , dateSeperator , between , timeSeperator );
    }

    public static String getTheDateTime( Calendar c ) {

        return getTheDateTime( c , "/" , " " , ":" );
    }

    public static String getTheDateTime( long t ) {

        return getTheDateTime( t , "/" , " " , ":" );
    }

    public static synchronized String getTheDateTime( long t , String dateSeperator , String between , String timeSeperator ) {

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis( t );

        return getTheDateTime( c , dateSeperator , between , timeSeperator );
    }

    /**
     * 已过目标时刻或距离目标分钟不足 3 分钟时，取次日的该时刻
     * */
    public static long getTheNextTimeInMillis(int theHour , int theMinute , int theSecond ) {

        Calendar now = Calendar.getInstance();

        int hour = now.get( Calendar.HOUR_OF_DAY );
        int minute  = now.get( Calendar.MINUTE );

        // Only hour and minute are compared; seconds are ignored. For a target of 8:30, a current
        // time of 8:27 gives 27 >= 27 and moves to the next day, while 8:26 stays on today. If
        // theMinute is below 3, any minute within theHour rolls over.
        if ( hour > theHour ||
                (hour == theHour && minute >= (theMinute - 3)) ) {

            now.add( Calendar.DATE , 1 );
        }

        // Milliseconds are not reset, so the result carries the current millisecond value.
        now.set( Calendar.HOUR_OF_DAY , theHour );
        now.set( Calendar.MINUTE , theMinute );
        now.set( Calendar.SECOND , theSecond );

        return now.getTimeInMillis();
    }

    /**
     * Gives the date part, then between, then the time part with milliseconds. With the defaults
     * the shape is "yyyy/MM/dd HH:mm:ss.SSS".
     */
    public static synchronized String getTheDateTime( Calendar c , String dateSeperator , String between , String timeSeperator ) {

        int year = c.get( Calendar.YEAR );
        int month = c.get( Calendar.MONTH ) + 1;
        int day = c.get( Calendar.DATE );

        int hour = c.get( Calendar.HOUR_OF_DAY );					// 小时
        int minute = c.get( Calendar.MINUTE );						// 分钟
        int second = c.get( Calendar.SECOND );						// 秒
        int millsec = c.get( Calendar.MILLISECOND );

        return String.format("%1$04d%2$s%3$02d%4$s%5$02d%6$s%7$02d%8$s%9$02d%10$s%11$02d.%12$03d"
                , year , dateSeperator , month , dateSeperator , day , between , hour ,timeSeperator , minute , timeSeperator, second ,millsec);
    }

    /**
     * day is not used. February depends on the leap-year test, and a month outside 1 to 12 returns
     * 0.
     */
    public static int getValidMaxDayOfMonth(int year, int month, int day ) {

        if ( 2 == month ) {

            if ( true == isLeapYear(year) ) {

                return 29;
            } else {

                return 28;
            }
        } else {

            switch ( month ) {

                case 1:
                case 3:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12:
                    return 31;

                case 4:
                case 6:
                case 9:
                case 11:
                    return 30;

                default:
                    return 0;
            }
        }
    }

    public static boolean isValidDate( int year , int month , int day ) {

        if ( year <= 0 || month <= 0 || day <= 0 ) {

            return false;
        }

        // Day 31 is already the ceiling here, so months with 31 days need no case of their own
        // below.
        if ( month > 12 || day > 31 ) {

            return false;
        }


        switch ( month ) {

            case 2:	 // 2月，平年按28天，闰年按29天
                if ( true == isLeapYear( year ) ) {

                    if ( day > 29 ) {

                        return false;
                    }
                } else {

                    if ( day > 28 ) {

                        return false;
                    }
                }
                break;

            case 4: // 4.6.9.11月只有30天
            case 6:
            case 9:
            case 11:

                if ( 31 == day ) {

                    return false;
                }
                break;

            default: break;
        }

        return true;
    }

    /**
     * 判断闰年
     */
    public static boolean isLeapYear( int year ) {

        if ( year <= 0 ) {

            return false;
        }

        // Gregorian rule: a year is leap if divisible by 400, or by 4 but not by 100. So 1900 is
        // not a leap year and 2000 is.
        if ( year % 400 != 0 && !(year % 4 == 0 && year % 100 != 0) ) {

            return false;
        }

        return true;
    }

    public static byte[] getDateTimeBin() {

        return getDateTimeBin( 2000 );
    }

    /**
     * yearBase 基准年
     * */
    public static byte[] getDateTimeBin( int yearBase ) {

        Calendar now = Calendar.getInstance();

        return getDateTimeBin( now , yearBase );
    }

    public static byte[] getDateTimeBin( Calendar c ) {

        return getDateTimeBin( c , 2000 );
    }

    /**
     * Layout: byte 0 is year minus yearBase, bytes 1 to 5 are month (1 to 12), day, hour, minute
     * and second, and bytes 6 and 7 hold the milliseconds big-endian. getTimeByDateTimeBin reads
     * byte 0 unsigned, so the year must lie between yearBase and yearBase+255 to come back
     * unchanged.
     */
    public static byte[] getDateTimeBin( Calendar c , int yearBase ) {

        int year = c.get( Calendar.YEAR );
        int month = c.get( Calendar.MONTH ) + 1;
        int day = c.get( Calendar.DATE );

        int hour = c.get( Calendar.HOUR_OF_DAY );					// 小时
        int minute = c.get( Calendar.MINUTE );						// 分钟
        int second = c.get( Calendar.SECOND );						// 秒
        int milsec = c.get( Calendar.MILLISECOND );						// 毫秒

        byte[] dateBin = new byte[8];

        dateBin[0] = (byte) (year - yearBase );
        dateBin[1] = (byte) month;
        dateBin[2] = (byte) day;
        dateBin[3] = (byte) hour;
        dateBin[4] = (byte) minute;
        dateBin[5] = (byte) second;

        /*
         *  毫秒部分用了两个字节的空间
         * */
        dateBin[6] = (byte) ( ( milsec & 0xFF00 ) >>> 8 );
        dateBin[7] = (byte) ( milsec & 0xFF );


        return dateBin;
    }


    public static long getTimeMillsByDateTimeBin( byte[] dateTimeBin ) {

        return getTimeByDateTimeBin(dateTimeBin).getTimeInMillis();
    }

    public static long getTimeMillsByDateTimeBin( byte[] dateTimeBin , int yearBase ) {

        return getTimeByDateTimeBin(dateTimeBin , yearBase ).getTimeInMillis();
    }

    public static Calendar getTimeByDateTimeBin( byte[] dateTimeBin ) {

        return getTimeByDateTimeBin( dateTimeBin , 2000 );
    }

    public static Calendar getTimeByDateTimeBin( byte[] dateTimeBin , int yearBase ) {

        // Masking with 0xFF reads every byte as 0 to 255 rather than as a signed value.
        int year = (dateTimeBin[0] & 0xFF) + yearBase;
        int month = (dateTimeBin[1] & 0xFF);
        int day = (dateTimeBin[2] & 0xFF);

        int hour = (dateTimeBin[3] & 0xFF);					// 小时
        int minute = (dateTimeBin[4] & 0xFF);						// 分钟
        int second = (dateTimeBin[5] & 0xFF);						// 秒

        int milsec = (dateTimeBin[6] & 0xFF) << 8;
        milsec += (dateTimeBin[7] & 0xFF);

        // Every field from year to millisecond is set below, so nothing from the current time
        // remains except the default time zone.
        Calendar c = Calendar.getInstance();

        c.set( Calendar.YEAR , year );
        c.set( Calendar.MONTH , month - 1 );
        c.set( Calendar.DATE , day );
        c.set( Calendar.HOUR_OF_DAY , hour );
        c.set( Calendar.MINUTE , minute );
        c.set( Calendar.SECOND , second );
        c.set( Calendar.MILLISECOND, milsec );

        return c;
    }

    /**
     * 作用：
     *     0x3712
     *     低地址存放高字节，高地址存放低字节名，这就是网络字节序。
     * */
    public static short bin2Short( byte[] data ) {

        return bin2Short( data , 0 );
    }

    public static short bin2Short( byte[] data , int offset ) {

        return bin2Short( data , offset , 2 );
    }

    /**
     * 从数据流中取出阶段数据转换为短整型
     * 网络字节顺序是在低地址存放高字节，高地址存放低字节名，这就是网络字节序。
     *
     * */
    public static short bin2Short( byte[] data , int offset , int len ) {

        // Reads at most 2 bytes, and never past the end of data, most significant first. Bytes
        // {0x37, 0x12} give 0x3712, and a single byte 0x12 gives 0x0012. The sum is narrowed back
        // to short, so 0xFF 0xFF gives -1.
        short r = 0;
        int loops = len > 2 ? 2 : len;

        int maxLen = data.length - offset;
        if ( loops > maxLen ) {

            loops = maxLen;
        }

        for ( int i = loops - 1 ; i >= 0 ; -- i ) {

            r += ( (data[offset ++] & 0xFF) << (i * 8) );
        }

        return r;
    }

    /**
     * Not reduced, so the array always holds both bytes, even for 0.
     */
    public static byte[] short2Bin( short value ) {

        byte[] data = new byte[2];

        short2Bin( value , data , 0 , false );

        return data;
    }

    /**
     * Overloads that take an output array default to reduced mode, and return how many bytes were
     * written.
     */
    public static int short2Bin( short value , byte[] out ) {

        return short2Bin( value , out , 0 , true );
    }

    public static int short2Bin( short value , byte[] out , boolean reduced ) {

        return short2Bin( value , out , 0 , reduced );
    }

    public static int short2Bin( short value , byte[] out , int offset ) {

        return short2Bin( value , out , offset , true );
    }

    public static int short2Bin( short value , byte[] out , int offset , boolean reduced ) {

        byte b = 0x00;
        int r = 0;

        int start = offset;

        // With reduced set, leading zero bytes are skipped, so 0x0012 writes the single byte 0x12
        // and 0x0000 writes nothing. The return value is the number of bytes actually written.
        for ( int i = 1 ; i >= 0 ; -- i ) {

            b = (byte) ((value >>> ( i * 8 ) ) & 0xFF);

            if ( b ==0x00 && true == reduced && offset == start ) {

                continue;
            }

            out[offset++] = b;
        }

        r = offset - start;

        return r;
    }

    public static int bin2Int( byte[] data ) {

        return bin2Int( data , 0 , 4 );
    }

    public static int bin2Int( byte[] data , int offset ) {

        return bin2Int( data , offset , 4 );
    }

    /**
     * Reads up to 4 bytes, limited by what remains after offset, and right-aligns them. For
     * example, {0x12, 0x34} with len 2 gives 0x1234. This is the reader for a reduced int2Bin
     * write.
     */
    public static int bin2Int( byte[] data , int offset , int len ) {

        int r = 0;
        int loops = len > 4 ? 4 : len;

        int maxLen = data.length - offset;
        if ( loops > maxLen ) {

            loops = maxLen;
        }

        for ( int i = loops - 1 ; i >= 0 ; -- i ) {

            r += ( (data[offset ++] & 0xFF) << (i * 8) );
        }


        return r;
    }

    /**
     * Counts the bytes from the highest non-zero byte down. 0x00120034 gives 3, 0 gives 0, and any
     * negative value gives 4. This equals the count a reduced int2Bin writes.
     */
    public static int getValidSize( int value ) {

        int size = 0;
        int offset = 0xFF000000;

        for ( int i = 0; i < 4 ; ++ i ) {

            if ( (value & offset ) != 0 ) {

                size = 4 - i;
                break;
            }

            // The mask starts negative, so the unsigned shift is needed to move 0xFF000000 to
            // 0x00FF0000. A signed shift would keep the top bits set.
            offset >>>= 8;
        }

        return  size;
    }

    public static int getValidSize( long value ) {

        int size = 0;
        long offset = 0xFF00000000000000l;

        for ( int i = 0; i < 8 ; ++ i ) {

            if ( (value & offset ) != 0 ) {

                size = 8 - i;
                break;
            }

            offset >>>= 8;
        }

        return  size;
    }

    /**
     * The short is sign-extended before the mask, so any negative value gives 2.
     */
    public static int getValidSize( short value ) {

        int size = 0;
        int offset = 0xFF00;

        for ( int i = 0; i < 2 ; ++ i ) {

            if ( (value & offset ) != 0 ) {

                size = 2 - i;
                break;
            }

            offset >>>= 8;
        }

        return  size;
    }

    /**
     * 作用：
     *     0x12345678
     *     低地址存放高字节，高地址存放低字节名，这就是网络字节序。
     * */
    public static byte[] int2Bin( int value ) {

        byte[] data = new byte[4];

        int2Bin( value , data , 0 , false );

        return data;
    }

    public static int int2Bin( int value , byte[] out ) {

        return int2Bin( value , out , 0 , true );
    }

    public static int int2Bin( int value , byte[] out , boolean reduced ) {

        return int2Bin( value , out , 0 , reduced );
    }

    public static int int2Bin( int value , byte[] out , int offset ) {

        return int2Bin( value , out , offset , true );
    }

    public static int int2Bin( int value , byte[] out , int offset , boolean reduced ) {

        byte b = 0x00;
        int r = 0;

        int start = offset;

        // Writes big-endian, and with reduced skips the leading zero bytes: 0x00120034 gives 0x12,
        // 0x00, 0x34 and returns 3. The output array needs room for up to 4 bytes from offset.
        for ( int i = 3 ; i >= 0 ; -- i ) {

            b = (byte) ((value >>> ( i * 8 ) ) & 0xFF);

            if ( b ==0x00 && true == reduced && offset == start ) {

                continue;
            }

            out[offset++] = b;
        }

        r = offset - start;

        return r;
    }

    public static long bin2Long( byte[] data ) {
        return bin2Long( data , 0 );
    }

    public static long bin2Long( byte[] data , int offset ) {

        return bin2Long( data , offset , 8 );
    }

    /**
     * Reads up to 8 bytes, limited by what remains after offset, big-endian and right-aligned in
     * the long.
     */
    public static long bin2Long( byte[] data , int offset , int len ) {

        long r = 0l;
        int loops = len > 8 ? 8 : len;

        int maxLen = data.length - offset;
        if ( loops > maxLen ) {

            loops = maxLen;
        }

        for ( int i = loops - 1 ; i >= 0 ; -- i ) {

            // The long mask 0xFFl keeps the shift in 64 bits. With an int, shifts of 32 or more
            // would wrap around modulo 32.
            r += ( (data[offset ++] & 0xFFl) << (i * 8) );
        }

        return r;
    }

    /**
     * Always returns 8 bytes. 6 becomes seven zero bytes followed by 0x06.
     */
    public static byte[] long2Bin( long value ) {

        byte[] data = new byte[8];

        long2Bin( value , data , 0 , false );

        return data;
    }

    public static int long2Bin( long value , byte[] out ) {

        return long2Bin( value , out , 0 , true );
    }

    public static int long2Bin( long value , byte[] out , boolean reduced ) {

        return long2Bin( value , out , 0 , reduced );
    }

    public static int long2Bin( long value , byte[] out , int offset ) {

        return long2Bin( value , out , offset , true );
    }

    public static int long2Bin( long value , byte[] out , int offset , boolean reduced ) {

        byte b = 0x00;
        int r = 0;

        int start = offset;

        // Writes big-endian, most significant byte first. With reduced set, leading zero bytes
        // are dropped, and the return value is the count written, from 0 to 8.
        for ( int i = 7 ; i >= 0 ; -- i ) {

            b = (byte) ( (value >>> ( i * 8 ) ) & 0xFF);

            if ( b ==0x00 && true == reduced && offset == start ) {

                continue;
            }

            out[offset++] = b;
        }

        r = offset - start;

        return r;
    }

    /**
     * 二进制到字符串的转换
     * */
    public static String bin2String( byte[] data ) {

        return bin2String( data , "UTF-8" );
    }

    /**
     * 二进制到字符串的转换
     * */
    public static String bin2String( byte[] data , String charset ) {

        // If the charset name is not supported, this falls back to the platform default charset
        // instead of throwing.
        String str = null;

        try {
            str = new String( data , charset  );
        } catch ( Exception e ) {

            str = new String( data );
        }

        return str;
    }

    /**
     * 二进制到字符串的转换
     * */
    public static String bin2String( byte[] data , int offset , int len ) {

        return bin2String( data , offset , len , "UTF-8" );

    }

    /**
     * 二进制到字符串的转换
     * */
    public static String bin2String( byte[] data , int offset , int len , String charset ) {

        // Decodes only len bytes starting at offset. An unknown charset falls back to the platform
        // default.
        String str = null;
        try {
            str = new String( data , offset , len , charset  );
        } catch ( Exception e ) {

            str = new String( data , offset , len );
        }

        return str;
    }

    /**
     * 字符串到二进制的转换
     * */
    public static byte[] string2Bin( String str ) {

        return string2Bin( str , "UTF-8" );
    }

    /**
     * 字符串到二进制的转换
     * */
    public static byte[] string2Bin( String str , String charset ) {

        // If the charset name is rejected, the platform default encoding is used instead.
        byte[] data = null;
        try {
            data = str.getBytes(charset );
        } catch ( Exception e ) {

            data = str.getBytes();
        }

        return data;
    }

    /**
     * 字符串到二进制的转换
     * */
    public static byte[] string2Bin( String str , int offset , int len ) {

        return string2Bin( str , offset , len , "UTF-8" );
    }

    /**
     * 字符串到二进制的转换
     * */
    public static byte[] string2Bin( String str , int offset , int len , String charset  ) {

        byte[] data = null;
        try {

            // offset and len count characters of str, not bytes. The bytes are those of the
            // substring from offset to offset+len.
            data = str.substring( offset , offset + len ).getBytes(charset);
        } catch ( Exception e ) {

            data = str.substring( offset , offset + len ).getBytes();
        }

        return data;
    }

    public static String bin2Hex( byte[] data ) {

        return bin2Hex( data , false );
    }

    public static String bin2Hex( byte[] data , boolean breakLine ) {

        return bin2Hex( data , 0 , data.length , "" , breakLine );
    }

    public static String bin2Hex( byte[] data , String separator ) {

        return bin2Hex( data , 0 , data.length , separator , false );
    }

    public static String bin2Hex( byte[] data , String separator , boolean breakLine ) {

        return bin2Hex( data , 0 , data.length , separator , breakLine );
    }

    public static String bin2Hex( byte[] data , int offset , int len ) {

        return bin2Hex( data , offset , len , "" , false );
    }

    public static String bin2Hex( byte[] data , int offset , int len , boolean breakLine ) {

        return bin2Hex( data , offset , len , "" , breakLine );
    }

    public static String bin2Hex( byte[] data , int offset , int len , String separator ) {

        return bin2Hex( data , offset , len , separator , false );
    }

    /**
     * len is cut down to what remains after offset. Each byte becomes two uppercase hex digits
     * followed by the separator, including after the last one. With breakLine, CRLF follows every
     * 8th byte. For example, {0x0A, 0xFF} with ":" gives "0A:FF:".
     */
    public static String bin2Hex( byte[] data , int offset , int len , String separator , boolean breakLine ) {


        int size = data.length - offset;

        if ( len < size ) {

            size = len;
        }

        int end = size + offset;
        // count starts at 1, so the 8th byte written, not the 9th, triggers the line break.
        int count = 1;

        // Estimates the builder size: 2 hex digits plus the separator per byte, and 2 characters
        // per possible line break.
        int capacity = size * ( 2 + separator.length() ) + ( size/8 + 1 ) * 2;
        StringBuilder sb = new StringBuilder( capacity );
        for ( int start = offset ; start < end; ++ start , ++ count ) {

            sb.append(String.format("%02X", (data[start] & 0xFF))).append(separator);

            if ( true == breakLine ) {

                if ( 0 == ( count % 8 ) ) {

                    sb.append("\r\n");
                }
            }
        }

        String hexStr = sb.toString();
        sb = null;

        return hexStr;
    }

    /**
     * Reads two hex digits per byte, most significant first. "ABC" is padded to "0ABC" and gives
     * 2748. Each step shifts earlier bytes left, so only the last 16 hex digits affect the result.
     */
    public static long hex2Long( String hexStr ) {

        long out = 0;
        int len = hexStr.length();

        // 奇数位，需要填充
        if( ( len & 1 ) == 1 ) {

            len ++;
            hexStr = "0" + hexStr;
        }


        char[] hexChars = hexStr.toCharArray();

        for (int i = 0; i < len ; i += 2) {

            out = (out << 8) + (((Character.digit( hexChars[i], 16) << 4) + Character.digit(hexChars[i + 1], 16)));
        }

        return out;
    }

    /**
     * Same as hex2Long, but in 32 bits, so only the last 8 hex digits count. "1F" gives 31.
     */
    public static int hex2Int( String hexStr ) {

        int out = 0;
        int len = hexStr.length();

        // 奇数位，需要填充
        if( ( len & 1 ) == 1 ) {

            len ++;
            hexStr = "0" + hexStr;
        }


        char[] hexChars = hexStr.toCharArray();

        for (int i = 0; i < len ; i += 2) {

            out = (out << 8) + (((Character.digit( hexChars[i], 16) << 4) + Character.digit(hexChars[i + 1], 16)));
        }

        return out;
    }

    /**
     * 16 进制（Hex）数据字符串转换成二进制数组，支持奇数位字符
     * */
    public static byte[] hex2Bin( String hexStr ) {

        byte[] out = new byte[0];

        if ( null == hexStr || hexStr.isEmpty() ) {

            return out;
        }

        int len = hexStr.length();

        // 奇数位，需要填充
        if( ( len & 1 ) == 1 ) {

            len ++;
            hexStr = "0" + hexStr;
        }

        hexStr = hexStr.toUpperCase();

        char[] hexChars = hexStr.toCharArray();

        out = new byte[len/2];
        int offset = 0;

        for (int i = 0; i < len ; i += 2) {

            out[offset++] = (byte) ((Character.digit( hexChars[i], 16) << 4) + Character.digit(hexChars[i + 1], 16));
        }

        return out;
    }

    public static byte[] byte2Bin( byte b ) {

        byte[] data = new byte[1];
        data[0] = b;

        return data;
    }

    /**
     * Returns 1, the number of bytes written, to match the counts the other *2Bin writers return.
     */
    public static int byte2Bin( byte b , byte[] out , int offset ) {

        out[offset] = b;

        return 1;
    }

    /**
     * 将字符串转为 int 值的方法
     * */
    public static int string2Int( String s ) {

        return string2Int( s , 10 , 0 );
    }

    public static int string2Int( String s , int defaultValue ) {

        return string2Int( s , 10 , defaultValue );
    }

    /**
     * Any parse failure, including null, surrounding spaces or digits outside the radix, returns
     * defaultValue. For example, "12a" in radix 10 gives the default, while "ff" in radix 16 gives
     * 255.
     */
    public static int string2Int( String s , int radix , int defaultValue ) {


        int n = defaultValue;

        try {

            n = Integer.parseInt( s , radix );
        } catch ( Exception e ) {
        }

        return n;
    }

    /**
     * Only File.separatorChar is searched for. A name with no separator creates nothing, and
     * "a/b/c.txt" on a '/' system creates "a/b".
     */
    public static void createFileDir( String fileName ) throws Exception {

        String dir = "";

        int index = fileName.lastIndexOf( File.separatorChar );
        if ( index >= 0 ) {

            dir = fileName.substring( 0 , index );
            createDir( dir );
        }
    }

    public static void createDir( String path ) throws Exception {

        createDir( new File(path) );
    }

    /**
     * An existing directory is accepted as it is. An existing plain file at that path throws. The
     * result of mkdirs is not checked.
     */
    public static void createDir( File dir ) throws Exception {

        if ( true == dir.exists() ) {

            if ( true == dir.isDirectory() ) {

                return;
            }

            throw new Exception( dir + " has exist as file" );
        }

        dir.mkdirs();
    }

    /**
     * Returns false for a null or empty path, a missing file, or a directory. Otherwise it returns
     * the result of File.delete.
     */
    public static boolean deleteFile( String filePath ) {

        boolean result = false;

        if ( null == filePath || filePath.isEmpty() ) {

            return  result;
        }

        File f = new File(filePath);
        if ( null != f && f.exists() ) {

            if ( true == f.isDirectory() ) {

                return  result;
            }

            result = f.delete();
        }

        return result;
    }

    public static void deleteDir( String path ) {

        deleteDir( new File ( path ) );
    }

    /**
     * Deletes depth-first, removing files and subdirectories before the directory itself, because
     * File.delete removes only empty directories. A plain file passed in is deleted directly.
     */
    public static void deleteDir( File dir ) {

        if ( null == dir || false == dir.exists() ) {

            return;
        }

        if ( false == dir.isDirectory() ) {

            dir.delete();
            return;
        }

        File[] files = dir.listFiles();
        for ( File f : files ) {

            if ( false == f.isDirectory() ) {

                f.delete();
            } else {

                deleteDir( f );
            }
        }

        dir.delete();
    }

    public static String[] listFile( String path ) {

        File dir = new File ( path );

        return listFile( dir );
    }

    /**
     * File.list returns null when dir is not a directory, so callers get an empty array they can
     * iterate instead.
     */
    public static String[] listFile( File dir ) {

        String[] list = dir.list();
        if ( null == list ) {

            return new String[0];
        }
        return list;
    }

    /**
     * Returns the total number of bytes copied. newDir is created first. If oldDir is a directory,
     * its entries are copied recursively under the same names; if it is a file, it is copied into
     * newDir under its own name.
     */
    public static int copyDir( String oldDir , String newDir ) {

        int byteSize = 0;

        File fOld	= new File ( oldDir );
        File fNew	= new File ( newDir );

        if ( !fNew.exists() ) {

            fNew.mkdirs();
        }

        if ( fOld.isDirectory() ) {

            File fTmp = null;

            for ( String s : listFile(fOld) ) {

                String oldFileName = oldDir + File.separator + s;
                String newFileName = newDir + File.separator + s;

                fTmp = new File( oldFileName );

                if ( fTmp.isDirectory() ) {

                    byteSize += copyDir( oldFileName , newFileName );
                } else {

                    byteSize += copyFile( oldFileName , newFileName );
                }
            }

            return byteSize;
        }

        // Takes the last path segment after File.separatorChar, so a source of "x/y.txt" lands as
        // newDir/y.txt.
        int index = oldDir.lastIndexOf( File.separatorChar );
        String fileName = null;

        if ( index < 0 ) {

            fileName = oldDir;
        } else {

            fileName = oldDir.substring( index + 1 );
        }

        String newFileName = newDir + File.separator + fileName;
        byteSize += copyFile( oldDir , newFileName );

        return byteSize;
    }

    /**
     * 复制文件
     * */
    public static int copyFile( String oldFile , String newFile ) {

        InputStream inStream = null;
        FileOutputStream fs = null;

        boolean opened = false;
        int bytesum = 0;
        int byteread = 0;

        try {

            File oldfile = new File( oldFile );
            if ( oldfile.exists() ) {

                inStream = new FileInputStream( oldFile );
                opened = true;

                fs = new FileOutputStream( newFile );

                // Copies through a 2 MiB buffer, writing exactly the number of bytes each read
                // returns.
                byte[] buffer = new byte [ 1024 * 1024 * 2];

                while( (byteread = inStream.read( buffer )) != -1 ) {

                    bytesum += byteread;

                    fs.write( buffer , 0 , byteread );
                }
            }

        } catch ( Exception e ) {

            e.printStackTrace();
        } finally {

            // Both streams are closed only if the input was opened. Each close has its own try, so
            // a failing close does not skip the other.
            if ( true == opened ) {

                try {
                    inStream.close();
                } catch ( Exception e ) {
                }

                try {
                    fs.close();
                } catch ( Exception e ) {
                }
            }
        }

        return bytesum;
    }

    public static boolean isEmptyString( String str ) {

        if ( str == null || str.isEmpty() ) {

            return true;
        }

        return false;
    }

    public static String truncateFileName( String source ) {

        return truncateFileName( source , 8 );
    }

    /**
     * 将文件名的名字部分截断为 trunLen 个字符，后缀名在 trunLen 之后时保留后缀名部分，比如 app_name.txt 被处理为 app_name.txt
     * */
    public static String truncateFileName( String source , int trunLen ) {

        int postfixIndex = source.lastIndexOf( '.' );

        String filename;
        if ( postfixIndex >= trunLen ) {

            if ( postfixIndex > trunLen ) {

                String postfix = source.substring( postfixIndex );
                filename = source.substring( 0 , trunLen ) + postfix;
            } else {

                filename = source;
            }

        } else {

            if ( source.length() > trunLen ) {

                filename = source.substring( 0 , trunLen );
            } else {

                filename = source;
            }
        }
        return filename;
    }
}
