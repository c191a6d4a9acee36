package gov.pelvovio.gr.data;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 *
 *  <p>Title: TimeSeriesDataFile</p>
 *
 *  <p>Description: Abstract class defines methods and fields common to
 *  concrete classes implementing file formats containing data in the form
 *  of an xy series, one of which variables is time</p>
 *
 *  <p>TimeSeriesDataFile methods interpret the 'Time' as year day (number of
 *  days since the beginning of the year) plus a fraction.  For example,
 *  date and time 12:00 a.m. UTC time on January 1 is represented as 1.0.
 *  Time is recorded with relation
 *  to a REFERENCE YEAR.  For example, in a dataset for which the REFERENCE
 *  YEAR is 1965 and which spans the years 1965-1967, the 100th day of the year
 *  1966 would be represented as 465.0.  Dates in the 1967 portion of the data
 *  would be represented as numbers of at least 731. Using this format,
 *  datasets that are time or date dependent can be superposed.</p>
 *
 */



public abstract class TimeSeriesDataFile extends XyDataFile
{
    /**
     * Two-digit years above 60 go to the 1900s and the rest to the 2000s.
     */
    protected static int m_pivotYear = 60;
    protected int m_referenceYear = Integer.MIN_VALUE;
    protected GregorianCalendar m_startDate = new GregorianCalendar(0, 0, 0);



    /*------------------------------------------------------------------------*/
    /*---------------------------- STATIC METHODS ----------------------------*/
    /*------------------------------------------------------------------------*/

    /**
     Returns the given year as four digits.
     */
    public static int fourDigitYear (int yr)
    {
        if (yr < 100) {

            if (yr > m_pivotYear)
                yr += 1900;

            else
                yr += 2000;
        }

        return yr;
    }






    /**
     Returns a time value as a float representing the time elapsed
     from the beginning of the given reference_year to a given GregorianCalendar
     date (as an unsigned value), where the fractional part of the return value
     represents the fraction of the day represented by the input date.

     @param    date      The date to convert to Julian day
     @param    reference_year  First year of the series of dates being processed

     @return floating point value representing time elapsed since reference year.
     */
    public static float julianDecimal (GregorianCalendar date, int reference_year)
    {
        // Same calculation as TimeDataFile.julianDecimal, but in float. Near day 1000 a float step
        // is about 0.00006 day (5 s).
        int days_in_years = 0;

        for (int yr = reference_year; date.get(Calendar.YEAR) > yr; ++yr) {

            if (date.isLeapYear(yr))
                days_in_years += 366;
            else
                days_in_years += 365;
        }

        float d = date.get(Calendar.DAY_OF_YEAR) + days_in_years
                  + date.get(Calendar.HOUR_OF_DAY)/24f
                  + date.get(Calendar.MINUTE)/(24f*60f)
                  + date.get(Calendar.SECOND)/(24f*3600f);

        return d;    // Julian Decimal day
    }





    /*------------------------------------------------------------------------*/
    /*-----------------------------  METHODS ---------------------------------*/
    /*------------------------------------------------------------------------*/

    /**
     Instantiates an {@code TimeSeries} object.

     @return the newly instantiated {@code TimeSeries} object
     */
    protected XyDataSeries newSeries ()
    {
        return new TimeSeries();
    }




    /**
     Instantiates an {@code TimeSeries} object containing a specified float array.

     @param array The values with which to instantiate the new TimeSeries.

     @return the newly instantiated {@code TimeSeries} object
     */
    protected XyDataSeries newSeries (float[] array)
    {
        return new TimeSeries(array);
    }





    /**
     Instantiates an {@code TimeSeries} object with a specified type and title.

     */
    protected XyDataSeries newSeries (int type, String title)
    {
        return new TimeSeries(type, title);
    }




    /**
     Examines data already read into the column list to divide the values
     into time and values arrays. Creates {@code TimeSeries} objects
     to contain various data series.

     @param title the series titles
     @param deleted_lists  a List of List objects, each
                       of which is a List of Float objects representing
                       x, y coordinates to be marked as missing, or null.
     */
    protected void interleaveColumns (String[] title, List deleted_lists)
    {
        // The first date of column 0 sets the start date and, if none is set, the reference year.
        // An empty column 0 throws.
        setStartDate((GregorianCalendar)((List)m_columnList.get(0)).get(0));

        int num_series = m_columnList.size() - 1;
        m_seriesArrays = new float[num_series][];

        for (int s = 0; s < num_series; ++s)
        {

            // Copy date and value columns into XySeries array.
            m_seriesArrays[s] = new float[2*((List)m_columnList.get(s + 1)).size()];

            int idx = 0;
            int dx = 1;
            Iterator it_date = ((List)m_columnList.get(0)).iterator();
            Iterator it_values = ((List)m_columnList.get(s + dx)).iterator();

            while (it_date.hasNext())
            {

                GregorianCalendar date = (GregorianCalendar)it_date.next();
                // x counts from the start date's year. The sync at the end may shift it.
                float vx = julianDecimal(date, m_startDate.get(Calendar.YEAR));
                m_seriesArrays[s][2*idx] = vx;

                Object value = it_values.next();
                // A null holds the place of a missing value and adds no point.
                if (value == null) continue;
                float y = ((Number)value).floatValue();
                m_seriesArrays[s][2*idx + 1] = y;
                ++idx;
            }
            if (2*idx < m_seriesArrays[s].length)
                m_seriesArrays[s] = Arrays.copyOf(m_seriesArrays[s], 2*idx);

            // Add new series to the list. Set its title and type.
            TimeSeries new_series = (TimeSeries)newSeries(s, title[s]);
            new_series.setStartDate(m_startDate);
            new_series.setArray(m_seriesArrays[s]);
            // deleted_lists holds one list per series, in the order of the value columns.
            if (deleted_lists != null)
                new_series.setDeletedList((List)deleted_lists.get(s));
            m_seriesList.add(new_series);
        }
        // Shifts every series before the file records the new year, so the file's year and the
        // data agree.
        syncToReferenceYear(findAppropriateReferenceYear());
    }




    /**
     Synchronizes all series in this file to the given reference year.

     @param reference_year          the reference year
     */
    public void syncToReferenceYear (int reference_year)
    {
        // Other threads are held off only if they also lock m_seriesList.
        synchronized (m_seriesList)
        {
            for (Object obj : m_seriesList)
            {
                TimeSeries time_series = (TimeSeries)obj;
                time_series.syncToReferenceYear(reference_year);
            }
            m_referenceYear = reference_year;
        }
    }





    /**
     Find a reference year to use for interpreting date values.
     Returns the year after the current reference year if the first date
     is on or after October 1, the last date is past day 90 of its year and
     the last date falls in a later year than the first; otherwise returns
     the current reference year.

     @return the reference year
     */
    public int findAppropriateReferenceYear ()
    {
        // Find reference year from first and last dates.
        GregorianCalendar cal = new GregorianCalendar(m_referenceYear, 9, 1);
        // October 1 of the reference year (month 9, zero-based), which is day 274, or 275 in a
        // leap year.
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));

        List time_list = (List)m_columnList.get(0);
        GregorianCalendar last_date = (GregorianCalendar)time_list.get(time_list.size() - 1);
        if (m_startDate.get(Calendar.DAY_OF_YEAR) >= cal.get(Calendar.DAY_OF_YEAR) &&
                last_date.get(Calendar.DAY_OF_YEAR) > 90 &&
                last_date.get(Calendar.YEAR) > m_startDate.get(Calendar.YEAR))
            return m_referenceYear + 1;

        return m_referenceYear;
    }




    /**
     @return an integer representing the reference year for this data
     */
    public int getReferenceYear ()
    {
        if (m_referenceYear <= Integer.MIN_VALUE)
            m_referenceYear = m_startDate.get(Calendar.YEAR);

        return m_referenceYear;
    }




    /**
     Sets the data file's reference year and applies the change
     to its children.
     The reference year is used to find day of year value for dates in
     the series.
     */
    public void setReferenceYear (int reference_year)
    {
        // Changes only the year. Series x values are not shifted, so use syncToReferenceYear to
        // move the data.
        m_referenceYear = reference_year;
        synchronized (m_seriesList)
        {
            for (Object obj : m_seriesList)
            {
                TimeSeries time_series = (TimeSeries)obj;
                time_series.setReferenceYear(reference_year);
            }
        }
    }




    /**
     Return a copy of the start date for this file.
     */
    public GregorianCalendar getStartDate ()
    {
        return (GregorianCalendar)m_startDate.clone();
    }



    /**
     * Every series keeps this same calendar object rather than its own copy.
     */
    public void setStartDate (GregorianCalendar start_date)
    {
        m_startDate = start_date;
        synchronized (m_seriesList)
        {
            for (Object obj : m_seriesList)
            {
                TimeSeries time_series = (TimeSeries)obj;
                time_series.setStartDate(start_date);
            }
        }
        if (m_referenceYear <= Integer.MIN_VALUE)
            m_referenceYear = m_startDate.get(Calendar.YEAR);
    }
}
