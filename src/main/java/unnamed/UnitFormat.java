/*
 * Static helpers that turn numbers into display text and back. They cover coordinates in three
 * notations, dates, distances, altitudes, pace and speed, durations, tick counts, URL escapes and
 * stripped HTML. The mutable static fields coordinateFormat, distanceUnit and altitudeUnit hold
 * the current unit choices. The Default and unit-name methods read these fields, while the
 * explicit variants take the unit as a parameter. Clock-style output from the pace and duration
 * helpers all ends in formatSeconds or formatElapsed with twoDigits padding.
 */
package unnamed;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class UnitFormat
{
    /**
     * Uses English symbols so the decimal separator is always '.', while the other three formats
     * follow the default locale and may print ','.
     */
    static final DecimalFormat precise9Format = new DecimalFormat("0.000000000", new DecimalFormatSymbols(Locale.ENGLISH));
    static final DecimalFormat sixDecimalFormat = new DecimalFormat("0.000000");
    static final DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");
    static final DecimalFormat oneDecimalFormat = new DecimalFormat("0.0");

    /**
     * Current unit choices, read by every Default and unit-name method; changing them alters all
     * later output.
     */
    public static CoordinateFormat coordinateFormat = CoordinateFormat.DECIMAL;
    public static DistanceUnit distanceUnit = DistanceUnit.METERS;
    public static AltitudeUnit altitudeUnit = AltitudeUnit.METERS;

    public static byte[] encodedBlockA = {0, 0, 0, 0, 0, 0, 0, 0};
    public static byte[] encodedBlockB = {0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Pads only values below 10; for example, 7 gives "07" and 12 gives "12".
     */
    public static String twoDigits(int num)
    {
        if(num < 10) return "0" + String.valueOf(num);
        return String.valueOf(num);
    }

    /**
     * Writes the day, abbreviated month name and four-digit year joined by '-', using the default
     * locale and time zone.
     */
    public static String formatDate(long time)
    {
        Date date = new Date(time);

        return String.format("%1$td-%1$tb-%1$tY", date);
    }


    /**
     * %tT adds hours, minutes and seconds, while %tR adds only hours and minutes; both use the
     * 24-hour clock.
     */
    public static String formatDateTime(long time, boolean withSeconds)
    {
        Date date = new Date(time);
        if(withSeconds)
        {
            return String.format("%1$td-%1$tb-%1$tY %1$tT", date);
        }
        else
        {
            return String.format("%1$td-%1$tb-%1$tY %1$tR", date);
        }
    }

    /**
     * Any parse failure, including null input, yields 0.
     */
    public static double parseDoubleOrZero(String value)
    {
        try
        {
            return Double.parseDouble(value);
        }
        catch(Exception exc)
        {
            return 0;
        }
    }

    /**
     * Uses uppercase E, W, S and N as hemisphere letters; lowercase letters are not removed and
     * make the number parse fail.
     */
    public static double parseCoordinate(String coord)
    {
        return parseDmsCoordinate(coord, 'E', 'W', 'S', 'N');
    }

    /**
     * Accepts decimal degrees or degree, minute and second text with hemisphere letters; w or s,
     * or a leading '-', makes the result negative. For example, "12°30'36\"W" gives degrees 12,
     * minutes 30 and seconds 36, so 12 + 0.5 + 0.01 = 12.51, then -12.51. coord must not be null,
     * since the first indexOf runs outside the try.
     */
    public static double parseDmsCoordinate(String coord, char e, char w, char s, char n)
    {
        String degrees = null;
        String minutes = null;
        String seconds = null;
        boolean sign = coord.indexOf(w) >= 0 || coord.indexOf(s) >= 0 || coord.startsWith("-");

        // Remove all variants of hemisphere indicators
        coord = coord.replace(e + "", "");
        coord = coord.replace(n + "", "");
        coord = coord.replace(w + "", "");
        coord = coord.replace(s + "", "");
        coord = coord.replace("-", "");
        // Commas become decimal points and spaces are dropped, so locale-formatted output from
        // formatCoordinateAs, with ',' or space-padded minutes, still parses.
        coord = coord.replace(',', '.');
        coord = coord.replace(" ", "");
        int pos1 = coord.indexOf('°');
        if(pos1 >= 0)
        {
            degrees = coord.substring(0, pos1);
            pos1++;
            String coord2 = coord.substring(pos1);
            pos1 = coord2.indexOf('\'');
            if(pos1 >= 0)
            {
                minutes = coord2.substring(0, pos1);
                pos1++;
                String coord3 = coord2.substring(pos1);
                if(coord3.length() > 0) seconds = coord3;
                if(seconds != null)
                {
                    // Seconds end at '"' or at the first of two single quotes, matching the ''
                    // mark written by formatCoordinateAs.
                    pos1 = seconds.indexOf('\"');
                    if(pos1 >= 0) seconds = seconds.substring(0, pos1);
                    pos1 = seconds.indexOf('\'');
                    if(pos1 >= 0) seconds = seconds.substring(0, pos1);
                }
            }
            else
            {
                // No minute mark: everything after the degree sign is minutes
                minutes = coord2;
            }
        }
        else
        {
            degrees = coord;
        }

        try
        {
            double l1 = 0;
            if(degrees != null && degrees.length() > 0) l1 += Double.parseDouble(degrees);
            double l2 = 0;
            if(minutes != null && minutes.length() > 0) l2 = Double.parseDouble(minutes);
            double l3 = 0;
            if(seconds != null && seconds.length() > 0) l3 = Double.parseDouble(seconds);
            // Minutes and seconds are added as fractions of a degree; without a degree sign the
            // whole text is parsed as decimal degrees.
            double result = l1 + (l2 / 60.0) + (l3 / 3600.0);
            if(sign) result = -result;

            double lim;
            // Results are clamped to the range -180 to 180; unparseable parts fall through to the
            // catch and yield POSITIVE_INFINITY.
            lim = -180.0;
            if(result < lim) result = lim;
            lim = 180.0;
            if(result > lim) result = lim;

            return result;
        }
        catch(Exception ex)
        {
        }

        return Double.POSITIVE_INFINITY;
    }

    public static String coordinateFormatName()
    {
        String locstring;
        // Labels come from the translation table; an unlisted format gives an empty string.
        if(coordinateFormat == CoordinateFormat.DECIMAL) locstring = Translations.getString(20);
        else if(coordinateFormat == CoordinateFormat.DEGMINSEC) locstring = Translations.getString(21);
        else if(coordinateFormat == CoordinateFormat.DEGMIN) locstring = Translations.getString(540);
        else locstring = "";

        return locstring;
    }

    public static String formatCoordinate(double coordinate)
    {
        return formatCoordinateAs(coordinate, coordinateFormat, false);
    }

    /**
     * Passes true, so DEGMINSEC and DEGMIN output ends in E or W instead of N or S; DECIMAL output
     * keeps its sign either way.
     */
    public static String formatCoordinateSigned(double coordinate)
    {
        return formatCoordinateAs(coordinate, coordinateFormat, true);
    }

    public static String formatCoordinateAs(double coordinate, CoordinateFormat format, boolean longitude)
    {
        String str;
        switch(format)
        {
            case DECIMAL:
            {
                // Decimal output keeps the sign and six places; for example, -12.5 gives
                // "-12.500000°" in a locale that uses '.'.
                str = formatSixDecimals(coordinate) + '°';
                break;
            }
            case DEGMINSEC:
            {
                boolean positive = coordinate >= 0;
                coordinate = Math.abs(coordinate);
                int deg = (int) coordinate;
                coordinate -= deg;
                coordinate *= 60;
                int min = (int) coordinate;
                coordinate -= min;
                coordinate *= 60;
                char nsew;
                if(longitude)
                {
                    if(positive)
                    	nsew = 'E';
                    else
                    	nsew = 'W';
                }
                else
                {
                    if(positive)
                    	nsew = 'N';
                    else
                    	nsew = 'S';
                }
                // Seconds are rounded to hundredths, and a value that would print as 60.00 carries
                // into minutes and possibly degrees. For example, 10.9999999 gives 10°, 59 minutes
                // and 59.99964 seconds; that rounds to 6000 hundredths, so it becomes 11°, 0
                // minutes, 0 seconds.
                if(Math.round(coordinate * 100) >= 6000)
                {
                    coordinate = 0;
                    min++;
                    if(min == 60)
                    {
                        min = 0;
                        deg++;
                    }
                }
                // %2d pads minutes to two characters with a space, and seconds carry two decimals;
                // the example above prints "11° 0'0.00''N".
                str = String.format("%d°%2d'%2.2f''", deg, min, coordinate) + nsew;
                break;
            }
            case DEGMIN:
            {
                boolean positive = coordinate >= 0;
                coordinate = Math.abs(coordinate);
                int deg = (int) coordinate;
                coordinate -= deg;
                coordinate *= 60;
                char nsew;
                if(longitude)
                {
                    if(positive) nsew = 'E';
                    else nsew = 'W';
                }
                else
                {
                    if(positive) nsew = 'N';
                    else nsew = 'S';
                }
                // Minutes are rounded to four decimals, and 60.0000 carries into the degrees. The
                // output has no minute mark, so parseDmsCoordinate reads everything after '°' as
                // minutes.
                if(Math.round(coordinate * 10000) >= 600000)
                {
                    coordinate = 0;
                    deg++;
                }
                str = String.format("%d°%2.4f", deg, coordinate) + nsew;
                break;
            }
            default:
            {
                str = null;
                break;
            }
        }
        
        return str;
    }

    public static String distanceUnitName()
    {
        return distanceUnitLabel(distanceUnit);
    }
    
    public static String heartRateUnit()
    {
    	return "bpm";
    }

    public static double distanceScale()
    {
        return distanceFactor();
    }

    /**
     * Metres give 1 and miles 0.621371; any other unit gives 0.
     */
    public static double distanceFactor()
    {
    	double factor;
        switch(distanceUnit)
        {
            case METERS:
                factor = 1;
                break;
            case MILES:
                factor = 0.621371;
                break;
            default:
                factor = 0;
                break;
        }
        
        return factor;
    }

    public static String formatDistanceDefault(double value)
    {
        return formatDistance(value, distanceUnit);
    }
 
    /**
     * METERS prints the value unchanged with two decimals and is labelled "km"; MILES first scales
     * by 0.621371, so 10 gives "6.21".
     */
    public static String formatDistance(double value, DistanceUnit unit)
    {
    	String str;
        switch(unit)
        {
            case METERS:
                str = formatTwoDecimals(value);
                break;
            case MILES:
                str = formatTwoDecimals(0.621371 * value);
                break;
            default:
                str = "";
                break;
        }
        
        return str;
    }

    public static String formatDistanceShortDefault(double value)
    {
        return formatDistanceShort(value, distanceUnit);
    }

    public static String distanceUnitLabel(DistanceUnit unit)
    {
    	String str;
        switch(unit)
        {
            case METERS:
                str = "km";
                break;
            case MILES:
                str = "mi";
                break;
            default:
                str = "";
                break;
        }
        
        return str;
    }

    /**
     * Same scaling as formatDistance, but with one decimal.
     */
    public static String formatDistanceShort(double value, DistanceUnit unit)
    {
    	String str;
        switch(unit)
        {
            case METERS:
                str = formatOneDecimal(value);
                break;
            case MILES:
                str = formatOneDecimal(0.621371 * value);
                break;
            default:
                str = "";
                break;
        }
        
        return str;
    }

    public static String altitudeUnitName()
    {
        return altitudeUnitLabel(altitudeUnit);
    }

    /**
     * FEET converts metres at 3.28084 per metre; an unknown unit gives 0.
     */
    public static double altitudeScale()
    {
    	double scale;
        switch(altitudeUnit)
        {
            case METERS:
                scale = 1;
                break;
            case FEET:
                scale = 3.28084;
                break;
            default:
                scale = 0;
                break;
        }
        
        return scale;
    }

    public static String formatAltitudeDefault(double value)
    {
        return formatAltitude(value, altitudeUnit);
    }

    public static String altitudeUnitLabel(AltitudeUnit unit)
    {
    	String str;
        switch(unit)
        {
            case METERS:
                str = "m";
                break;
            case FEET:
                str = "ft";
                break;
            default:
                str = "";
                break;
        }
        
        return str;
    }

    /**
     * The int cast truncates toward zero: 12.9 in METERS gives "12", and 10 in FEET becomes
     * 32.8084, then "32".
     */
    public static String formatAltitude(double value, AltitudeUnit unit)
    {
    	String str;
        switch(unit)
        {
            case METERS:
                str = String.valueOf((int) value);
                break;
            case FEET:
                str = String.valueOf((int) (value * 3.28084));
                break;
            default:
                str = "";
                break;
        }
        
        return str;
    }
    
    /**
     * Pace is in minutes and is turned into whole seconds; units other than METERS divide by
     * 0.621371. For example, 5.5 gives 330 seconds, shown as "5:30"; an infinite pace gives
     * "--:--".
     */
    public static String formatPace(double pace)
    {
        if(Double.isInfinite(pace)) return "--:--";
        int lengthInSeconds;
        if(distanceUnit == DistanceUnit.METERS)
        {
            lengthInSeconds = (int) Math.round(pace * 60);
        }
        else
        {
            lengthInSeconds = (int) Math.round((pace * 60) / 0.621371);
        }
        
        return formatSeconds(lengthInSeconds);
    }
    
    public static String paceUnitName()
    {
        return "min/" + distanceUnitName();
    }

    public static String speedUnitName()
    {
        return speedUnitLabel(distanceUnit);
    }
    
    public static String speedUnitLabel(DistanceUnit distanceUnit)
    {
    	String str;
        switch(distanceUnit)
        {
            case METERS:
                str = "km/h";
                break;
            case MILES:
                str = "mph";
                break;
            default:
                str = "";
                break;
        }
        
        return str;
    }

    public static String temperatureUnit()
    {
    	return "°C";
    }
    
    public static String formatPrecise(double d)
    {
    	return precise9Format.format(d);
    }

    public static String formatSixDecimals(double d)
    {
    	return sixDecimalFormat.format(d);
    }

    public static String formatTwoDecimals(double d)
    {
    	return twoDecimalFormat.format(d);
    }

    public static String formatOneDecimal(double d)
    {
    	return oneDecimalFormat.format(d);
    }

    /**
     * Always returns at least one element: "a,,b" gives "a", "" and "b"; a trailing separator
     * gives a trailing ""; and "" gives one empty string.
     */
    public static String[] splitOn(String input, char sep)
    {
        Vector ret = new Vector<String>();

        String str = input;

        while(true)
        {
            int pos = str.indexOf(sep);
            if(pos < 0)
            {
                ret.add(str);

                break;
            }

            ret.add(str.substring(0, pos));
            pos++;
            str = str.substring(pos);
        }

        return (String[]) ret.toArray(new String[0]);
    }

    /**
     * Negative input prints with a leading '-', and hours appear only when non-zero; for example,
     * 3725 gives "1:02:05" and -65 gives "-1:05".
     */
    public static String formatSeconds(int seconds)
    {
        String sign = "";

        if(seconds < 0)
        {
            sign = "-";
            seconds = -seconds;
        }

        int hours = seconds / 3600;
        seconds -= hours * 3600;
        int minutes = seconds / 60;
        seconds -= minutes * 60;

        if(hours > 0)
        {
            return sign + hours + ':' + twoDigits(Math.abs(minutes)) + ':' + twoDigits(Math.abs(seconds));
        }

        return sign + minutes + ':' + twoDigits(Math.abs(seconds));
    }
    
    /**
     * Milliseconds are truncated to whole seconds. A days prefix followed by '.' appears only from
     * one day on, and hours are not padded; for example, 90061000 gives "1.1:01:01".
     */
    public static String formatElapsed(long elapsed)
    {
    	int seconds = (int)(elapsed / 1000);
        int days = seconds / 86400;
        seconds -= days * 86400;
        int hours = seconds / 3600;
        seconds -= hours * 3600;
        int minutes = seconds / 60;
        seconds -= minutes * 60;
        
        return "" + (days > 0 ? days + "." : "") + hours + ":" + twoDigits(Math.abs(minutes)) + ":" + twoDigits(Math.abs(seconds));
    }

    /**
     * Every character other than a letter, digit or '-' becomes '_', including '.' and spaces; for
     * example, "my run.gpx" gives "my_run_gpx".
     */
    public static String sanitizeFileName(String name)
    {
        String ret = "";

        for(int n = 0; n < name.length(); n++)
        {
            char c = name.charAt(n);

            if(Character.isLetterOrDigit(c) || c == '-') ret += c;
            else ret += "_";
        }

        return ret;
    }

    /**
     * Convert DateTime from current universal Z-LocalTime to Ticks
     */
    public static long toTicks(long time)
    {
        // Shifts the UTC milliseconds by the default zone's offset at that instant, then scales by
        // 10000 per millisecond and adds a fixed offset.
        long dt2 = time + TimeZone.getDefault().getOffset(time);

        return dt2 * 10000L + 621355968000000000L;
    }

    /**
     * Convert from DateTime value of Ticks to current universal Z-LocalTime
     */
    public static long fromTicks(long ticks)
    {
        // Reverses toTicks, but looks up the zone offset at the shifted value dt.
        long dt = (ticks - 621355968000000000L) / 10000L;
        return dt - TimeZone.getDefault().getOffset(dt);
    }

    public static String formatPaceFromSpeed(double speed)
    {
        // 60 / speed gives the pace in minutes; speed 12 gives 5, shown as "5:00", and speed 0
        // gives infinity, shown as "--:--". No unit conversion is applied here.
        double pace = 60 / speed;
        if(Double.isInfinite(pace)) return "--:--";
        int seconds = (int) Math.round(pace * 60);

        return formatSeconds(seconds);
    }

    /**
     * Spaces become "%20", and letters and digits are kept. Anything else becomes '%' plus hex,
     * so '/' gives "%2f". Null gives "".
     */
    public static String urlEncode(String str)
    {
        String ret = "";

        if(str == null) return ret;

        for(int n = 0; n < str.length(); n++)
        {
            char ch = str.charAt(n);

            if(ch == ' ')
            {
                ret += "%20";
            }
            else if(!(ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z' || ch >= '0' && ch <= '9'))
            {
                // %02x pads to at least two hex digits, and characters above 0xff give more; for
                // example, '€' (0x20ac) gives "%20ac".
                ret = ret + "%" + String.format("%02x", (int) ch);
            }
            else
            {
                ret = ret + ch;
            }
        }

        return ret;
    }

    public static String unescapeHtml(String html)
    {
        if(html == null) return "";

        // "&amp;" is decoded last, so "&amp;lt;" ends as "&lt;" rather than "<". Decoded '<' and
        // '>' are then treated as tag marks below.
        html = html.replace("&lt;", "<");
        html = html.replace("&gt;", ">");
        html = html.replace("&#39;", "'");
        html = html.replace("&quot;", "\"");
        html = html.replace("&amp;", "&");

        while(true)
        {
            // Each '<' through the next '>' is cut out, so "a<b>c" gives "ac"; an unmatched '<'
            // stops the loop and stays in the text.
            int pos = html.indexOf('<');
            if(pos < 0) break;

            int pos2 = html.indexOf('>', pos);
            if(pos2 < 0) break;

            html = html.substring(0, pos) + html.substring(pos2 + 1);
        }

        // Any remaining entity, such as "&nbsp;", is dropped up to its ';'.
        while(true)
        {
            int pos = html.indexOf('&');
            if(pos < 0) break;

            // An '&' with no later ';' ends the loop and remains in the text.
            int pos2 = html.indexOf(';', pos);
            if(pos2 < 0) break;

            html = html.substring(0, pos) + html.substring(pos2 + 1);
        }

        return html;
    }
}
