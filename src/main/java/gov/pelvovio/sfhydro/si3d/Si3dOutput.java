/*
 * Holds one cycle of Si3D model output: run title and number, a UTC start time, a time step, and
 * child object containers that carry the data series. getProperties, setProperties and setProperty
 * keep these fields in step with the base class properties. ParticleTracker.track reads the start
 * time through getJulianStartTime, the timeStepInSeconds property (which it divides by 86400 to
 * get days) and the velocities from the container titled "3-D Variables" via getContainerSeries.
 */
package gov.pelvovio.sfhydro.si3d;

import gov.pelvovio.gr.GrHashList;
import gov.pelvovio.gr.GrObject;
import gov.pelvovio.gr.GrObjectContainer;
import gov.pelvovio.gr.GrProperty;
import gov.pelvovio.gr.ObjectEffigy;
import gov.pelvovio.gr.data.DataSeries;
import gov.pelvovio.gr.data.TimeDataFile;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 *
 * One cycle of Si3D output
 */

public class Si3dOutput extends GrObject
{
	protected String m_runTitle = "";
	protected String m_runNumber = "";
	/**
	 * Null until a start time is set; getJulianStartTime then returns 0.
	 */
	protected GregorianCalendar m_startTime = null;
	/**
	 * Published as a Long property; for example, 3600 becomes 3600 / 86400 ≈ 0.0417 days of time
	 * step in the particle tracker.
	 */
	protected long m_timeStepInSeconds = 0;

//----------------------------------------------------------------------------------------PUBLIC-----

	public Si3dOutput()
	{
		setDefaults( "gov.pelvovio.sfhydro.si3d.Si3dOutput" );
	}

	public boolean add( GrObject object )
	{
		// Effigies are unwrapped so the duplicate check and storage both use the underlying
		// object.
		while ( object instanceof ObjectEffigy )
		{
			object = ((ObjectEffigy)object).getSubject();
		}
		if ( m_children.contains( object ) )
		{
			return false; // Already exists.
		}
		boolean result = false;
		// Only object containers are accepted; any other type leaves the children unchanged and
		// returns false.
		if ( object instanceof GrObjectContainer )
		{
			// Clear the object's name so the tree view labels the object correctly.
			((GrObjectContainer)object).setName( "" );
			result = super.add( object );
		}
		return result;
	}

	public GrHashList getProperties()
	{
		GrHashList props = super.getProperties();
		props.put( "runTitle", new GrProperty( m_runTitle, "Run Title" ) );
		props.put( "runNumber", new GrProperty( m_runNumber, "Run Number" ) );
		// The start time is written in the same UTC pattern that setProperty parses, so a written
		// value can be read back.
		SimpleDateFormat formatter = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss" );
		formatter.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
		StringBuffer stringBuffer = formatter.format( m_startTime.getTime(), new StringBuffer(), new FieldPosition( 0 ) );
		props.put( "startTime", new GrProperty( "" + stringBuffer.toString(), "Start Time" ) );
		props.put( "timeStepInSeconds", new GrProperty( new Long( m_timeStepInSeconds ), "Time Step in Seconds" ) );

		return props;
	}

	public void setProperties( HashMap propertiesHashMap )
	{
		super.setProperties( propertiesHashMap );

		// Each entry is applied after the base class has seen the whole map; plain String values
		// and GrProperty values holding strings both go through setProperty.
		Iterator iterator = propertiesHashMap.keySet().iterator();
		while ( iterator.hasNext() )
		{
			String key = (String)iterator.next();
			Object obj = propertiesHashMap.get( key );
			if ( obj instanceof GrProperty )
			{
				GrProperty prop = (GrProperty)obj;
				if ( prop.value instanceof String )
				{
					setProperty( key, (String)prop.value );
				}
				else if ( key.equals( "startTime" ) )
				{
					SimpleDateFormat formatter = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss" );
					formatter.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
					m_startTime = new GregorianCalendar( TimeZone.getTimeZone( "UTC" ) );
					m_startTime.clear();
					ParsePosition position = new ParsePosition( 0 );
					Date date = formatter.parse( (String)prop.value, position );
					m_startTime.setTime( date );
				}
				else if ( key.equals( "timeStepInSeconds" ) )
				{
					// In this branch the value must be a Long; the string form of the time step
					// goes through setProperty instead.
					m_timeStepInSeconds = ((Long)(prop.value)).longValue();
				}
			}
			if ( obj instanceof String )
			{
				setProperty( key, (String)obj );
			}
		}
	}

	public void setProperty( String key, String value )
	{
		super.setProperty( key, value );
		if ( key.equals( "runTitle" ) )
		{
			m_runTitle = value;
		}
		if ( key.equals( "runNumber" ) )
		{
			m_runNumber = value;
		}
		if ( key.equals( "startTime" ) )
		{
			SimpleDateFormat formatter = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss" );
			formatter.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
			ParsePosition position = new ParsePosition( 0 );
			// Text that does not match the pattern yields null, and the previous start time is
			// kept.
			Date date = formatter.parse( value, position );
			if ( date != null )
			{
				m_startTime = new GregorianCalendar( TimeZone.getTimeZone( "UTC" ) );
				m_startTime.clear();
				m_startTime.setTime( date );
			}
		}
		if ( key.equals( "timeStepInSeconds" ) )
		{
			// Long.parseLong throws NumberFormatException for text that is not a whole number.
			m_timeStepInSeconds = Long.parseLong( value );
		}
	}

	public float getJulianStartTime()
	{
		if ( m_startTime == null )
		{
			return 0;
		}
		return (float)(TimeDataFile.julianDecimal( m_startTime, m_startTime.get( Calendar.YEAR ) ));
	}

	// Need it for 3-D Vars
	public DataSeries getContainerSeries( String name )
	{
		// Only the top level will be searched.
		for ( GrObject obj : (List<GrObject>)m_children)
		{
			// Only direct child containers are checked, matched by exact equality of their title
			// property.
			if ( obj instanceof GrObjectContainer )
			{
				GrObjectContainer potentialObject = (GrObjectContainer)obj;
				GrProperty titleProp = (GrProperty)potentialObject.getProperties().get( "title" );
				if ( titleProp.value.equals( name ) )
				{
					// The first DataSeries child of the matching container is returned; null
					// results when no container matches or a match holds no series.
					for ( Enumeration e = potentialObject.children(); e.hasMoreElements(); )
					{
						GrObject object = (GrObject)e.nextElement();
						if ( object instanceof DataSeries )
						{
							return (DataSeries)object;
						}
					}
				}
			}
		}
		return null;
	}
	public String toString()
	{
		return "SI3D Output";
	}
}
