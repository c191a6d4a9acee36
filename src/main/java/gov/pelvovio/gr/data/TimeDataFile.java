/*
 * Reads and writes ASCII lines, each with a quoted UTC date in the form yyyy/MM/dd HH:mm followed
 * by delimited float values, one per series. readData collects the dates and one value list per
 * column, and detects gaps from the most frequent spacing of the dates. interleaveArrays then
 * turns the lists into TimeSeries whose x is a decimal day counted from a reference year.
 * writeData merges the series back by time and writes -999999 where a series has no point. The
 * static helpers convert between calendars and decimal days, and markMissingPoints and
 * interleaveArrays share one reference-year rule.
 */
package gov.pelvovio.gr.data;

import gov.pelvovio.gr.ObjectEffigy;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.ImageIcon;

/**
 *
 * <p>Title: TimeDataFile</p>
 *
 * <p>Description: An ascii file of time-indexed data with or without fixed periodicity.
 </p>
 *
 */



public class TimeDataFile extends DelimitedDataFile
{
    /**
     * Sets the cutoff for two-digit years: 75 becomes 1975, while 60 and anything below it become
     * 20xx.
     */
    protected static int m_pivotYear = 60;
    /**
     * Integer.MIN_VALUE means that no reference year has been set yet; readData replaces it with
     * the year of the first date.
     */
    protected int m_referenceYear = Integer.MIN_VALUE;
    /**
     * Replaced by a clone of the first parsed date in readData.
     */
    protected GregorianCalendar m_startDate = new GregorianCalendar(0, 0, 0);

    public static ImageIcon TREE_ICON = new ImageIcon(System.getProperty("gov.pelvovio.gr.grhome") + "/res/GrObject/TimeDataFile.gif");



    public TimeDataFile() {

        m_title = "Time Data File";
        m_numHeaderLines = 0;
    }



    public ImageIcon getTreeIcon() {

        return TREE_ICON;
    }





    /**
     * The list at index 0 holds the dates and index i+1 holds the values of column i, so
     * m_numChannels must be at least 1 for get(0) to succeed.
     */
    protected void readData(BufferedReader ascii_reader) throws IOException {

        clear();
        ArrayList series_array_list = new ArrayList();
        for (int i=0; i<m_numChannels; ++i)
            series_array_list.add(new ArrayList());

        ArrayList date_times = (ArrayList)series_array_list.get(0);

        String line = "";
        TimeZone tz = TimeZone.getTimeZone("UTC");
        Locale locale = Locale.getDefault();
        while ((line = ascii_reader.readLine()) != null) {

            // Extract the date.  Split at quoted part.
            int day_start = line.indexOf('\"');
            // Double quotes are tried first, then single quotes; a line with neither, or with no
            // closing quote, is skipped.
            int day_end = 0;
            if (day_start >= 0)
                day_end = line.indexOf('\"', day_start+1);
            else {
                day_start = line.indexOf('\'');
                if (day_start >= 0)
                    day_end = line.indexOf('\'', day_start+1);
            }

            if (day_start < 0 || day_end < 0)
                continue;

            String date_text = line.substring(day_start+1, day_end);

            // The date is read as UTC, the same zone that writeData formats with, so times
            // round-trip unchanged.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            sdf.setTimeZone(tz);
            GregorianCalendar date = new GregorianCalendar(tz, locale);
            date.clear();
            // An unparsable date makes parse return null, and such a line is skipped like an
            // unquoted one.
            Date parsed_date = sdf.parse(date_text, new java.text.ParsePosition(0));
            if (parsed_date == null)
                continue;
            date.setTime(parsed_date);

            date_times.add(date);

            // Only the text after the closing quote is split into values, using the input
            // delimiters.
            float[] series_value = AsciiIO.parseLineAsFloats(line.substring(day_end+1), m_inputDelimiters);

            for (int i=0; i<series_value.length; ++i) {
                ArrayList values;
                Float val = null;
                // Column i has no list yet. Because the current date was already appended, k
                // starts at 1: on the third line with a new second value, two nulls are added
                // before the value.
                if (series_array_list.size() < i + 2) {
                    values = new ArrayList();
                    // Earlier dates get null entries, so values stay aligned with their dates.
                    for (int k=1; k<date_times.size(); ++k)
                        values.add(null);
                    series_array_list.add(values);
                } else
                    values = (ArrayList)series_array_list.get(i+1);

                values.add(new Float(series_value[i]));
            }
            // Series with no value on this line get a null entry to keep alignment.
            for (int i=series_value.length+1; i<series_array_list.size(); ++i)
                ((ArrayList)series_array_list.get(i)).add(null);
        }

        // A gap is marked wherever the dates skip one or more steps of the most frequent spacing.
        // A file with no dated line makes get(0) throw IndexOutOfBoundsException here.
        List deleted = markMissingPoints(date_times, medianIncrement(date_times));

        m_startDate = (GregorianCalendar)((GregorianCalendar)date_times.get(0)).clone();
        GregorianCalendar last_date = (GregorianCalendar)((GregorianCalendar)date_times.get(date_times.size()-1)).clone();
        m_referenceYear = m_startDate.get(Calendar.YEAR);
        List series_list = interleaveArrays(series_array_list);

        // Series are titled "Series 1", "Series 2" and so on, with type numbers starting at 0.
        int stype = 0;
        for (Object obj : series_list) {
            TimeSeries ts = (TimeSeries)obj;

            ts.setType(stype);
            ts.setTitle("Series " + (stype+1));
            // Each series receives its own list of new Float objects, so changing the deleted
            // points of one series leaves the others untouched.
            ArrayList deleted_ff = new ArrayList();
            for (Object obj2 : deleted) {
                Float time = (Float)obj2;
                deleted_ff.add(new Float(time));
            }
            ts.setDeletedList(deleted_ff);
            // Remove missing-value markers at or beyond +/-999980.
            float[] dx = {-Float.MAX_VALUE, -Float.MAX_VALUE};
            float[] ux = {Float.MAX_VALUE, -999980.0f};
            ts.selectArea(dx,ux,true);
            dx[1] = 999980.0f;
            ux[0] = ux[1] = Float.MAX_VALUE;
            ts.selectArea(dx,ux,true);
            ts.deleteSelectedPoints();
            add(ts);
            ++stype;
        }
    }



    /**
     * Repeatedly takes the smallest pending x across all series as the time of the next output
     * line. Each series array alternates x and y, so its index advances by 2.
     */
    protected void writeData(BufferedWriter ascii_writer) throws IOException {

        String text;
        DecimalFormat frm = new DecimalFormat("0.#####");
        ArrayList arrays = new ArrayList();
        for (Iterator li = m_children.iterator(); li.hasNext(); ) {
            Object obj = li.next();
            while (obj instanceof ObjectEffigy)
                obj = ((ObjectEffigy)obj).getSubject();
            if (obj instanceof TimeSeries)
                arrays.add((TimeSeries)obj);
        }

        // Set up indices into each series array.
        int[] indices = new int[arrays.size()];
        for (int i=0; i<indices.length; ++i)
            indices[i] = 0;

        float[][] series_values = new float[arrays.size()][];
        int[] reference_years = new int[arrays.size()];
        for (int i=0; i<series_values.length; ++i) {
            TimeSeries ts = (TimeSeries)arrays.get(i);
            series_values[i] = ts.getArray();
            // The reference year of whichever series supplies the smallest time is used to turn
            // that time back into a date.
            reference_years[i] = ts.getReferenceYear();
        }

        TimeZone tz = TimeZone.getTimeZone("UTC");
        Locale locale = Locale.getDefault();

        while (true) {

            float next_time = Float.MAX_VALUE;
            int ref_year = 0;  // Initial value never used.
            for (int ac=0; ac<series_values.length; ++ac) {
                if (indices[ac] < series_values[ac].length) {
                    if (next_time > series_values[ac][indices[ac]]) {
                        next_time = series_values[ac][indices[ac]];
                        ref_year = reference_years[ac];
                    }
                }
            }

            // The loop ends only when every series is exhausted, because only then does no
            // candidate lower next_time below Float.MAX_VALUE.
            if (next_time == Float.MAX_VALUE)
                break;

            text = "\"";

            // Add half a minute to avoid round-off issues.
            next_time += (float)(0.5/60.0/24.0);

            GregorianCalendar entry_date = yearDayToGregCal(ref_year, next_time, new GregorianCalendar(tz, locale));

            // Write the date string.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            sdf.setTimeZone(tz);
            StringBuffer sb = sdf.format(entry_date.getTime(), new StringBuffer(), new FieldPosition(0));
            text += sb.toString();
            text += "\"";

            // Write each series value at the appropriate time, or a missing number
            // if this series does not have a point with this time.
            for (int ac=0; ac<series_values.length; ++ac) {

                TimeSeries ts = (TimeSeries)arrays.get(ac);

                // Because next_time was raised by 0.000347, this holds for the series that set the
                // time and for any series whose next x lies up to about 0.00055 day, roughly 47
                // seconds, later. Those points share the line.
                if (indices[ac] < series_values[ac].length &&
                        next_time > series_values[ac][indices[ac]] - 0.0002) {
                    text += ", " + series_values[ac][indices[ac] + 1];
                    indices[ac] += 2;
                } else
                    text += ", -999999";
            }
            text += "\n";
            ascii_writer.write(text, 0, text.length());
        }
    }



    /**
     * Element 0 of the input is the date list and each later element is one value list. The result
     * is one TimeSeries per value list, with x and y interleaved and x counted from the first
     * date's year.
     */
    public static List interleaveArrays (List series_array_list) {

        List XySeriesList = new ArrayList();
        List date_times = (List)series_array_list.get(0);
        int num_points = date_times.size();
        // Element 0 is the dates, so the series count is one less than the list size.
        int num_series = series_array_list.size() - 1;
        float[][] series_values = new float[num_series][];

        // Find reference year from first and last dates.
        GregorianCalendar first_date = (GregorianCalendar)((GregorianCalendar)date_times.get(0)).clone();
        GregorianCalendar last_date = (GregorianCalendar)((GregorianCalendar)date_times.get(num_points-1)).clone();
        int reference_year = first_date.get(Calendar.YEAR);

        // Initialize arrays to correct size.

        for (int s=0; s<num_series; ++s)
            series_values[s] = new float[num_points * 2];

        // Populate arrays.
        for (int idx=0; idx<num_points; ++idx) {

            // Every series gets the same x for a given date; it is the y values that differ.
            float day = (float)julianDecimal((GregorianCalendar)((GregorianCalendar)date_times.get(idx)).clone(), reference_year);

            for (int s=0; s<num_series; ++s) {

                float val = 0.0f;

                // If one series is shorter than another, its missing values are left as zero.
                try {
                    Float fval = ((Float)((List)series_array_list.get(s+1)).get(idx));
                    // A null left by the padding in readData also becomes 0 rather than being left
                    // out.
                    if (fval != null)
                        val = fval.floatValue();
                }
                catch (IndexOutOfBoundsException e) {
                }

                series_values[s][idx*2] = day;
                series_values[s][idx*2 + 1] = val;
            }
        }

        // Create list of series
        for (int s=0; s<num_series; ++s) {

            TimeSeries time_series = new TimeSeries(series_values[s]);
            time_series.setStartDate(first_date);
            // Shifts x to the chosen reference year. For 2020-11-15 through 2021-05-01 the year is
            // 2021, so the shift is -366 because 2020 is a leap year, and day 320 becomes -46.
            time_series.syncToReferenceYear(findAppropriateReferenceYear(first_date, last_date));
            XySeriesList.add(time_series);
        }

        return XySeriesList;
    }



    /**
     * Counts each spacing, in seconds, between consecutive times and returns the most frequent
     * one. For times 0:00, 1:00, 2:00 and 4:00, 3600 occurs twice and is returned. The first gap
     * is measured from the epoch and is counted once.
     */
    public static long medianIncrement (List times) {

        long previous_time = 0l;
        HashMap values = new HashMap();

        for (Object obj : times) {

            GregorianCalendar time = (GregorianCalendar)obj;
            long t = time.getTime().getTime();
            // Milliseconds are rounded to whole seconds, so jitter below half a second does not
            // split the counts.
            long increment = Math.round((t-previous_time)/1000d);
            Long inc = new Long(increment);
            Long count = (Long)values.get(inc);
            if (count == null)
                values.put(inc, new Long(1l));
            else
                values.put(inc, new Long(count.longValue() + 1l));

            previous_time = t;
        }

        // Starts below any real count so that the first spacing always wins the first comparison.
        // Which of several equally common spacings is returned depends on the HashMap's iteration
        // order.
        Long max_inc = new Long(-Long.MAX_VALUE);
        Long max_count = new Long(-Long.MAX_VALUE);
        for (Object obj : values.keySet()) {

            Long inc = (Long)obj;
            Long count = (Long)values.get(inc);
            if (count > max_count) {
                max_count = count;
                max_inc = inc;
            }
        }
        return max_inc.longValue();
    }



    /**
     * Returns a flat list of x, y pairs with y set to 0, one pair per expected time with no entry.
     * With a spacing of 3600 s and times 0:00, 1:00 and 4:00, it adds 2:00 and 3:00.
     */
    public static List markMissingPoints (List times, long increment) {

        GregorianCalendar first_date = (GregorianCalendar)((GregorianCalendar)times.get(0)).clone();
        GregorianCalendar last_date = (GregorianCalendar)((GregorianCalendar)times.get(times.size()-1)).clone();
        // Uses the same rule that interleaveArrays syncs the series to, so the gap x values line
        // up with the series x values.
        int reference_year = findAppropriateReferenceYear(first_date, last_date);

        increment *= 1000l;
        long last_time = 0l;
        long expected_next_time = 0l;
        ArrayList deleted = new ArrayList();
        long first_time = first_date.getTime().getTime();
        long range = last_date.getTime().getTime() - first_time;
        // A spacing that is not positive, for example when duplicate times are the most common,
        // yields no gaps.
        if (increment <= 0 || range/increment > Long.MAX_VALUE)
            return new ArrayList();

        TimeZone tz = TimeZone.getTimeZone("UTC");
        Locale locale = Locale.getDefault();
        for (Object obj : times) {

            GregorianCalendar g = (GregorianCalendar)obj;
            long t = g.getTime().getTime();
            // A value of zero marks the first pass; expected_next_time then starts at the first
            // time.
            if (expected_next_time == 0)
                expected_next_time = t;
            // Allows one second of slack, so a time that is slightly late is not reported as a
            // gap.
            while (expected_next_time < t - 1000) {

                // Convert next time to double;
                GregorianCalendar cal = new GregorianCalendar(tz, locale);
                cal.clear();
                cal.setTime(new Date(expected_next_time));
                float time_value = (float)julianDecimal(cal, reference_year);
                deleted.add(new Float(time_value));
                deleted.add(new Float(0.0f));
                expected_next_time += increment;
            }
            // Restarts the expected time from the actual entry, so drift never builds up across
            // points.
            expected_next_time = t + increment;
        }
        return deleted;
    }




    /**
     * Returns the year after the start year when the data starts on or after October 1, ends past
     * day 90 and ends in a later year. From November 2020 to May 2021 it returns 2021. Month 9 is
     * October because months count from zero.
     */
    public static int findAppropriateReferenceYear(GregorianCalendar start_date, GregorianCalendar end_date) {

        int reference_year = start_date.get(Calendar.YEAR);
        GregorianCalendar cal = new GregorianCalendar(reference_year, 9, 1);
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        if (start_date.get(Calendar.DAY_OF_YEAR) >= cal.get(Calendar.DAY_OF_YEAR) &&
                end_date.get(Calendar.DAY_OF_YEAR) > 90 &&
                end_date.get(Calendar.YEAR) > start_date.get(Calendar.YEAR))
            reference_year += 1;

        return reference_year;
    }




    /**
     * January 1 at 00:00 gives 1.0, and each whole year between the reference year and the date's
     * year adds 365 or 366 days. With reference 2020, 2021-01-01 12:00 gives 1 + 366 + 0.5 =
     * 367.5. A date before the reference year adds nothing, and milliseconds are ignored.
     */
    public static double julianDecimal (GregorianCalendar date, int reference_year) {

        int days_in_years = 0;

        for (int yr = reference_year; date.get(Calendar.YEAR) > yr; ++yr) {

            if (date.isLeapYear(yr))
                days_in_years += 366;
            else
                days_in_years += 365;
        }

        double day = date.get(Calendar.DAY_OF_YEAR) + days_in_years
                     + date.get(Calendar.HOUR_OF_DAY)/24.0
                     + date.get(Calendar.MINUTE)/(24.0*60.0)
                     + date.get(Calendar.SECOND)/(24.0*3600.0);

        return day;    // Julian Decimal day
    }




    /**
     * The inverse of julianDecimal: 367.5 with reference 2020 sets day 367 of 2020, which the
     * lenient calendar rolls over to 2021-01-01 12:00. Hours, minutes and seconds are truncated,
     * not rounded.
     */
    public static GregorianCalendar yearDayToGregCal (int reference_year, double next_time, GregorianCalendar cal) {

        cal.clear();

        int int_next_time = (int)next_time;
        double fractional_day = next_time - int_next_time;
        int hour = (int)(fractional_day * 24);
        int minute = (int)((fractional_day * 24 - hour) * 60);
        int second = (int)(((fractional_day * 24 - hour) * 60 - minute) * 60);


        cal.set(Calendar.YEAR, reference_year);
        cal.set(Calendar.DAY_OF_YEAR, int_next_time);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);

        return cal;
    }





    /*------------------------------------------------------------------------*/
    /*---------------------------- STATIC METHODS ----------------------------*/

    public static int fourDigitYear (int yr)
    {
        // Years of 100 or more are returned unchanged.
        if (yr < 100) {

            if (yr > m_pivotYear)
                yr += 1900;

            else
                yr += 2000;
        }

        return yr;
    }
}
