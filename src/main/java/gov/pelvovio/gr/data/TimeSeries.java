package gov.pelvovio.gr.data;

import gov.pelvovio.gr.GrHashList;
import gov.pelvovio.gr.GrObject;
import gov.pelvovio.gr.GrProperty;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.ImageIcon;

/**
 *  <p>Title: TimeSeries</p>
 *  <p>Description: A series of xy data in which one variable is time.</p>
 *
 */
public class TimeSeries extends XyDataSeries
{
    protected GregorianCalendar m_startDate = new GregorianCalendar(0, 0, 0);
    protected int m_referenceYear = Integer.MIN_VALUE;

    public static ImageIcon TREE_ICON =
            new ImageIcon(System.getProperty("gov.pelvovio.gr.grhome") + "/res/GrObject/TimeSeries.gif");

    public TimeSeries()
    {
        super();
        // Every constructor locks dimension 0, the time axis.
        m_dims[0].setProperty("locked", "true");
    }

    public TimeSeries(int type, String title)
    {
        super(type, title);
        m_dims[0].setProperty("locked", "true");
    }

    public TimeSeries(float[] array)
    {
        super(array);
        m_dims[0].setProperty("locked", "true");
    }

    /**
     *  Returns the default icon for this object.
     *
     *  @return default icon
     */
    @Override
    public ImageIcon getTreeIcon()
    {
        return TREE_ICON;
    }

    /**
     *  Creates a copy of this object, optionally including the data.
     *
     *  @param copy_data  copy the data if true, otherwise only the attributes
     *  @return the copied object
     */
    @Override
    public GrObject createCopy(boolean copy_data)
    {
        TimeSeries new_ts = new TimeSeries();
        new_ts.copyFromDataSeries(this, copy_data);
        // The start date is cloned so the copy and the original do not share one calendar.
        new_ts.setStartDate((GregorianCalendar) m_startDate.clone());
        return new_ts;
    }

    /**
     *  Returns a hash of properties specific to this class.
     *
     *  @return a hash list of this object's properties
     */
    @Override
    public GrHashList getProperties()
    {
        GrHashList properties = super.getProperties();
        // setProperties and setProperty read this key back.
        properties.put("refYear", new GrProperty(new Integer(m_referenceYear), "Refererence Year"));
        return properties;
    }

    /**
     *  Sets properties specific to this object from a hash of properties.
     *
     *  @param properties  hash list of GrProperty objects or key/value pairs
     */
    @Override
    public void setProperties(HashMap properties)
    {
        super.setProperties(properties);

        for (String key : (Set<String>) properties.keySet())
        {
            Object object = properties.get(key);
            if (object instanceof GrProperty)
            {
                GrProperty gr_prop = (GrProperty) object;
                if (key.equals("refYear"))
                    m_referenceYear = (Integer) gr_prop.value;
            }
            if (object instanceof String)
            {
                setProperty(key, (String) object);
            }
        }
    }

    /**
     *  Sets a single property specific to this class.
     *
     *  @param key    name of the property
     *  @param value  value of the property as a string
     */
    @Override
    public void setProperty(String key, String value)
    {
        super.setProperty(key, value);
        if (key.equals("refYear"))
            m_referenceYear = Integer.parseInt(value);
    }

    /**
     *  A TimeSeries has an array of float values in which the x value is
     *  the time in days and the y value is the measurement for the series.
     *  The array is one dimensional, each record consisting of the x, y values
     *  associated with a time and measurement. See {@code XyDataSeries}
     *  regarding conventions for representing missing or deleted values.
     *  This method shifts the x values of this series and of its deleted
     *  points so that they are counted from the given reference year, which
     *  lets the series of a {@code TimeDataFile} be made congruent.
     *
     *  @param reference_year  the reference year to count days from
     */
    public void syncToReferenceYear(int reference_year)
    {
        // Nothing to do if already at this reference year.
        if (m_referenceYear == reference_year)
            return;

        // MIN_VALUE means unset. In that case the x values are taken to count from the start
        // date's year.
        if (m_referenceYear <= Integer.MIN_VALUE)
        {
            m_referenceYear = m_startDate.get(Calendar.YEAR);
        }
        // Moving from 1965 to 1964 gives 365 + 1, because 1964 is a leap year, so day 1 becomes
        // 367.
        int num_days = (m_referenceYear - reference_year) * 365;
        int num_leap_years = 0;
        int increment = (m_referenceYear - reference_year > 0) ? 1 : -1;

        int from_year = (m_referenceYear - reference_year > 0) ? reference_year : m_referenceYear;
        int to_year = (m_referenceYear - reference_year > 0) ? m_referenceYear : reference_year;
        // Counts leap years in [from_year, to_year), the years whose length lies between the two
        // references.
        for (int i = from_year; i < to_year; ++i)
        {
            if (m_startDate.isLeapYear(i))
                num_leap_years += increment;
        }
        num_days += num_leap_years;
        m_referenceYear = reference_year;

        // Adjust dates so as to synchronize time series with
        // reference year.
        for (int i = 0; i < m_array.length; i += 2)
        {
            m_array[i] += num_days;
        }

        // Adjust deleted points
        ArrayList adjusted_deleted = new ArrayList();
        Iterator iter = m_deleted.iterator();
        // m_deleted holds x, y pairs. An odd count throws NoSuchElementException on the second
        // next.
        while (iter.hasNext())
        {
            Float deleted_x = (Float) iter.next();
            Float deleted_y = (Float) iter.next();
            adjusted_deleted.add(new Float(deleted_x + num_days));
            adjusted_deleted.add(deleted_y);
        }
        setDeletedList(adjusted_deleted);
        updateMinMax();
    }

    public GregorianCalendar getStartDate()
    {
        // Returns a clone. setStartDate, by contrast, keeps the caller's object.
        return (GregorianCalendar) m_startDate.clone();
    }

    /**
     * Takes the reference year from the start date only if none is set yet.
     */
    public void setStartDate(GregorianCalendar start_date)
    {
        m_startDate = start_date;
        if (m_referenceYear <= Integer.MIN_VALUE)
        {
            m_referenceYear = m_startDate.get(Calendar.YEAR);
        }
    }

    public int getReferenceYear()
    {
        if (m_referenceYear <= Integer.MIN_VALUE)
            m_referenceYear = m_startDate.get(Calendar.YEAR);
        return m_referenceYear;
    }

    /**
     * Changes only the year. x values are not shifted, unlike syncToReferenceYear.
     */
    public void setReferenceYear(int year)
    {
        m_referenceYear = year;
    }
}
