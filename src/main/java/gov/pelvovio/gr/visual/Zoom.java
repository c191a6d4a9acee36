package gov.pelvovio.gr.visual;

import gov.pelvovio.gr.GrHashList;
import gov.pelvovio.gr.GrObject;
import gov.pelvovio.gr.GrProperty;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;

/**
 * A GrObject that defines screen zoom limits, zoom functions and a drawing scale
 * for displaying the data in screen coordinates.
 * @see        java.awt.Graphics
 */
public class Zoom extends GrObject
{
	/**
	 * Double.MIN_VALUE is the smallest positive double, so the view starts as a near-zero-width
	 * interval around 0 until limits are set.
	 */
	protected double m_viewMin         = -Double.MIN_VALUE;         // zoom range
	protected double m_viewMax         = Double.MIN_VALUE;          // zoom range
	protected double m_prevMin         = -Double.MIN_VALUE;         // previous zoom
	protected double m_prevMax         = Double.MIN_VALUE;          // previous zoom
	protected double m_contentMin      = 0;
	protected double m_contentMax      = 100;
	protected double m_outerMin;                          // least amount of zoom-out
	protected double m_outerMax;                          // least amount of zoom-out
	protected double m_outerLength;                       // outer limits
	/**
	 * This field is static, so a change affects every Zoom.
	 */
	protected static double m_smallestInc    = .00001;    // smallest allowable increment ( _ >= 0 )
	protected double m_majorInc;                      // needs to be lt Y range
	protected double m_minorInc;                      // needs to be lt major inc
	protected double m_incOffset   = 0;                   // offset of inc's from rulers origin
	protected String m_format      = "0";                 // default format for decimal to string conversion
	protected int m_prefNumMajDivs = 5;
	protected int m_prefNumMinDivs = 4;
	protected static double[] m_autoSteps = {5, 10, 25, 50, 100};
	protected double m_unitScale       = 1;                                                 // normal value of 1 don't do any scaling to data
	/**
	 * Resolved once, when the class loads, from the gov.pelvovio.gr.grhome system property.
	 */
	public static ImageIcon TREE_ICON       = new ImageIcon( System.getProperty( "gov.pelvovio.gr.grhome" ) + "/res/GrObject/Zoom.gif" );

/**
 * Zoom constructor.
 */
	public Zoom ()
	{
		// With both increments still zero, the bound check sets each to the view width. After
		// zoomAll the view is 0..100 and both increments are 100 before the defaults are applied.
		setOuterLimits( 0.0, 100.0 ); // initialize constants
		zoomAll();
		setDefaults( "gov.pelvovio.gr.visual.Zoom" );
	}

/**
 * Zoom (zoom.outerMin, zoom.outerMax) constructor
 * @param min - outerMin
 * @param max - outerMax
 */
	public Zoom ( double min, double max )
	{
		// Defaults are applied before the limits here, so the given range overrides them; content
		// and outer limits both start at min..max.
		setDefaults( "gov.pelvovio.gr.visual.Zoom" );
		setContentLimits( min, max );
		setOuterLimits( min, max );
		zoomAll();
	}

/**
 * Zoom constructor.
 */
	public Zoom ( Zoom zoom )
	{
		// Only the listed properties are copied. Content limits, the previous view and the
		// preferred division counts keep their field initial values, such as content 0..100.
		setProperties( zoom.getProperties() );
	}

/**
 * Default toString()
 */
	public String toString()
	{
		// m_format must be a valid DecimalFormat pattern, or the constructor throws
		// IllegalArgumentException.
		NumberFormat fmt = new DecimalFormat( m_format );
		return new StringBuffer( "Zoom: " )
			.append( fmt.format( m_viewMin ) )
			.append( " --> " )
			.append( fmt.format( m_viewMax ) )
			.toString();
	}

/**
 * @return a small tree icon GIF
 */
	public ImageIcon getTreeIcon()
	{ return TREE_ICON; }

/**
 * @return a GrHashList of the public data fields
 */
	public synchronized GrHashList getProperties()
	{
		GrHashList list = super.getProperties();
		// Values are narrowed to Float, so a round trip through setProperties can lose double
		// precision.
		list.put( "viewMin",        new GrProperty( new Float( m_viewMin      ),        "View Min"        ) );
		list.put( "viewMax",        new GrProperty( new Float( m_viewMax      ),        "View Max"        ) );
		list.put( "outerMin",       new GrProperty( new Float( m_outerMin      ),       "Outer Min"       ) );
		list.put( "outerMax",       new GrProperty( new Float( m_outerMax      ),       "Outer Max"       ) );
		list.put( "majorTickInc",   new GrProperty( new Float( m_majorInc     ),        "Major Tick Inc"  ) );
		list.put( "minorTickInc",   new GrProperty( new Float( m_minorInc     ),        "Minor Tick Inc"  ) );
		list.put( "tickOffset",     new GrProperty( new Float( m_incOffset ), "Tick Offset" ) );
		list.put( "unitScale",      new GrProperty( new Float( m_unitScale ), "Unit Scale" ) );
		list.put( "labelFormat",    new GrProperty( m_format,  "Label Format" ) );

		return list;
	}

/**
 * Set the Zoom data fields
 * @param properties - a map of property names to GrProperty or String values
 */
	public synchronized void setProperties( HashMap properties )
	{
		super.setProperties( properties );
		for( String key : ( Set<String> )properties.keySet() ) { // set public data fields
			Object o = properties.get( key );
			// Numeric keys need Float values and labelFormat needs a String, or the casts throw
			// ClassCastException; other value types are ignored.
			if( o instanceof GrProperty ) {
				GrProperty grop = ( GrProperty ) o;
				if( key.equals( "majorTickInc" ) )	m_majorInc     = ( ( Float ) grop.value ).floatValue();
				if( key.equals( "minorTickInc" ) )	m_minorInc     = ( ( Float ) grop.value ).floatValue();
				if( key.equals( "viewMin" ) )		m_viewMin      = ( ( Float ) grop.value ).doubleValue();
				if( key.equals( "viewMax" ) )		m_viewMax      = ( ( Float ) grop.value ).doubleValue();
				if( key.equals( "outerMin" ) )		m_outerMin     = ( ( Float ) grop.value ).doubleValue();
				if( key.equals( "outerMax" ) )		m_outerMax     = ( ( Float ) grop.value ).doubleValue();
				if( key.equals( "tickOffset" ) )	m_incOffset    = ( ( Float ) grop.value ).floatValue();
				if( key.equals( "unitScale" ) )		m_unitScale    = ( ( Float ) grop.value ).floatValue();
				if( key.equals( "labelFormat" ) )	m_format       = ( String )grop.value;
			}
			if( o instanceof String ) {
				String value = ( String )o;
				if( key.equals( "majorTickInc" ) )	m_majorInc     = Float.parseFloat( value );
				if( key.equals( "minorTickInc" ) )	m_minorInc     = Float.parseFloat( value );
				if( key.equals( "viewMin" ) )		m_viewMin      = Double.parseDouble( value );
				if( key.equals( "viewMax" ) )		m_viewMax      = Double.parseDouble( value );
				if( key.equals( "outerMin" ) )		m_outerMin     = Double.parseDouble( value );
				if( key.equals( "outerMax" ) )		m_outerMax     = Double.parseDouble( value );
				if( key.equals( "tickOffset" ) )	m_incOffset    = Float.parseFloat( value );
				if( key.equals( "unitScale" ) )		m_unitScale    = Float.parseFloat( value );
				if( key.equals( "labelFormat" ) )	m_format       = value;
			}
		}

		// Every key is read before these checks, so key order does not matter. The outer limits
		// grow to contain the view rather than the view being cut.
		if( m_outerMax < m_viewMax )
			m_outerMax = m_viewMax;
		if( m_outerMin > m_viewMin )
			m_outerMin = m_viewMin;
		if( m_outerMax < m_outerMin )
			m_outerMax = m_outerMin + 1; // make sure it's a valid range
		m_outerLength = m_outerMax - m_outerMin;
		checkCurrentBounds();
	}

/**
 * Set a single Zoom data field
 */
	public synchronized void setProperty( String subject, String value )
	{
		super.setProperty( subject, value );
		if( subject.equals( "unitScale" ) ) {
			// Only unitScale and labelFormat are handled here, and a non-numeric value throws
			// NumberFormatException.
			m_unitScale = ( new Float( value ) ).floatValue();
		}
		if( subject.equals( "labelFormat" ) ) {
			m_format = value;
		}
	}

/**
 * A Zoom holds no child objects.
 */
	public boolean add( GrObject d )
	{ return false;  }

/**
 * Set zoom elements
 */
	public synchronized void setAttributes( List attributes )
	{
		// Expects at least seven entries: outer min, outer max, view min, view max, major step and
		// minor step as Float, then the format String.
		setOuterLimits( ( ( Float )attributes.get( 0 ) ).doubleValue(), ( ( Float )attributes.get( 1 ) ).doubleValue() );
		// getOuterMin returns the view min, which setOuterLimits has just clamped into the new
		// outer range.
		setContentLimits( getOuterMin(), getOuterMax() );
		setViewLimits( ( ( Float )attributes.get( 2 ) ).doubleValue(), ( ( Float )attributes.get( 3 ) ).doubleValue() );
		setMajorInc( ( ( Float )attributes.get( 4 ) ).doubleValue() );
		setMinorInc( ( ( Float )attributes.get( 5 ) ).doubleValue() );
		setFormatString( ( String )attributes.get( 6 ) );
	}

/**
 * Set the outer bounds of data. View bounds cannot exceed these limits.
 * @param min - the minimum (< max)
 * @param max - the maximum (> min)
 */
	public synchronized void setOuterLimits ( double min, double max )
	{
		m_outerMin   = min;
		m_outerMax   = max;
		if( m_outerMax < m_outerMin )
			m_outerMax = m_outerMin + 1; // make sure it's a valid range

		m_outerLength = m_outerMax - m_outerMin;
		checkCurrentBounds();
	}

/**
 * Set the limits of the content used by autoScale.
 */
	public synchronized void setContentLimits ( double min, double max )
	{
		m_contentMin   = min;
		m_contentMax   = max;
	}

/**
 * Set the bounds of what is visible on screen.
 * View bounds cannot exceed the outer limits set with setOuterLimits ()
 * If the CLogScale is being used, these limits should be log values of the data.
 * @param min - the minimum (< max)
 * @param max - the maximum (> min)
 */
	public synchronized void setViewLimits ( double min, double max )
	{ setViewLimits( min, max, false ); }

/**
 * Set the bounds of what is visible on screen.
 * View bounds cannot exceed the outer limits set with setOuterLimits ()
 * If the CLogScale is being used, these limits should be log values of the data.
 * @param min - the minimum (< max)
 * @param max - the maximum (> min)
 * @param savePrevious - store the current view bounds as the previous bounds first
 */
	public synchronized void setViewLimits ( double min, double max, boolean savePrevious )
	{
		if( savePrevious ) {
			m_prevMin = m_viewMin;
			m_prevMax = m_viewMax;
		}
		m_viewMin = min;
		m_viewMax = max;
		checkCurrentBounds();
		m_bHasChanged = true;
		notifyObservers();
	}

/**
 * Calculate the (1 / (m_viewMax - m_viewMin))
 * used for normalizing values.
 */
	public double getScale ()
	{
		double range = m_viewMax - m_viewMin;
		// A zero width returns 1 rather than dividing by zero. restoreSavedZoom can leave such a
		// view because it skips the bound checks.
		if( range == 0 ) return( 1 );
		return( 1 / range );
	}

/**
 * Return the scale factor that maybe used to adjust data.
 * This scale may be used to make our position scale changes correspond to
 * the real world. ie. mm. changing to feet.
 */
	public double getUnitScale()
	{ return( m_unitScale ); }

/**
 * Set the unit scale factor.
 * A scale > 1 increases the data
 * A scale < 1 decreases the data
 * @param unitScale the new scale
 */
	public synchronized void setUnitScale( double unitScale )
	{ m_unitScale = unitScale; }

/**
 * Get the most negative amount allowed.
 */
	public double getOuterMin()
	{ return( m_viewMin ); } // return current so the user will be forced to zoom out rather than use this more severe tactic (maybe the zooming function should be gone altogether)

	public double getContentMin()
	{ return( m_contentMin ); }

/**
 * Get last saved min bounds.
 */
	public double getPrevMin()
	{ return( m_prevMin ); }

/**
 * Get last saved max bounds.
 */
	public double getPrevMax()
	{ return( m_prevMax ); }

/**
 * Get the minimum of the visible range.
 */
	public double getViewMin()
	{ return( m_viewMin  ); }

/**
 * Get the most positive amount allowed.
 */
	public double getOuterMax()
	{ return( m_outerMax ); }

/**
 * Get the maximum of the visible range.
 */
	public double getViewMax()
	{ return( m_viewMax ); }

	public double getContentMax()
	{ return( m_contentMax ); }


/**
 * Return the offset of increments from the origin.
 * This offset may be set so inc ( 0 ) != origin.
 */
	public double getIncOffset()
	{ return( m_incOffset ); }

/**
 * Set the offset of increments from the origin.
 * @param offset - this offset may be used if inc( 0 ) != origin.
 */
	public synchronized void setIncOffset( double offset )
	{ m_incOffset = offset; }

/**
 * Get string format used in label text.
 */
	public String getFormatString()
	{ return( new String( m_format ) ); }

/**
 * Set string format used in label text.
 * @param format new String format
 * @see java.text.DecimalFormat
 */
	public synchronized void setFormatString( String format )
	{ m_format = format; }

/**
 * Return the physical increment on the ruler of the major units
 */
	public double getMajorInc()
	{ return( m_majorInc ); }

/**
 * Set the physical increment on the ruler of the major units
 */
	public synchronized void setMajorInc( double inc )
	{ m_majorInc = inc; }

/**
 * Return the physical increment on the ruler of the Minor units
 */
	public double getMinorInc()
	{ return( m_minorInc ); }

/**
 * Set the physical increment on the ruler of the Minor units
 */
	public synchronized void setMinorInc( double inc )
	{ m_minorInc = inc; }

/**
 * Set the view zoom to the outer bounds.
 */
	public void zoomAll ()
	{
		m_viewMin = m_outerMin;
		m_viewMax = m_outerMax;
		checkIncrementMagnitude ();
	}

/**
 * Take a guess at reasonable major and minor increments that
 * would look good for the zoom range.
 */
	public synchronized void zoomAll ( int divisions )
	{
		autoScale( m_contentMin, m_contentMax, divisions );
		zoomAll();
	}

/**
 * Set previous bounds to current
 */
	public synchronized void saveZoom()
	{
		m_prevMin = m_viewMin;
		m_prevMax = m_viewMax;
	}

/**
 * Set current bounds to the previously saved ones
 */
	public synchronized void restoreSavedZoom()
	{
		// No bound check or observer notification happens here.
		m_viewMin = m_prevMin;
		m_viewMax = m_prevMax;
	}

/**
 * Set the view zoom to the previous range.
 */
	public synchronized void zoomPrevious ()
	{
		// Swapping lets a second zoomPrevious return to the view that was in place before the
		// first.
		double min = m_viewMin;
		double max = m_viewMax;

		m_viewMin = m_prevMin;
		m_viewMax = m_prevMax;

		m_prevMin = min;
		m_prevMax = max;

		checkCurrentBounds();
	}

/**
 * Check the current zoom limits against the outer zoom limits.
 * Check the current difference against min difference (.smallestInc ( _ >= 0 ))
 */
	private synchronized void checkCurrentBounds()
	{
		// ensure that the limits are totally inside outer
		if( m_viewMin < m_outerMin || m_viewMin > m_outerMax )
			m_viewMin = m_outerMin;
		// The min is corrected first, so the max is checked against the corrected min. The
		// minimum-width rule that follows can then push the max up to m_smallestInc past the outer
		// max.
		if( m_viewMax < m_viewMin || m_viewMax > m_outerMax )
			m_viewMax = m_outerMax;

		// Check the range for mimum distance allowed
		if( m_viewMax < m_viewMin + m_smallestInc )
			m_viewMax = m_viewMin + m_smallestInc;

		checkIncrementMagnitude();
	}

/**
 * Check the increment magnitude.
 */
	private synchronized void checkIncrementMagnitude()
	{
		// need to make base inc something less than the % of the viewLength
		if( ( ( ( m_viewMax - m_viewMin ) / m_majorInc ) / m_prefNumMajDivs ) > 10 )
			m_majorInc = m_viewMax - m_viewMin;
		// In the same way, a minor step giving more than 40 ticks per major step at 4 preferred
		// divisions, or a zero minor step, becomes the major step.
		if( ( ( m_majorInc / m_minorInc ) / m_prefNumMinDivs ) > 10 )
			m_minorInc = m_majorInc;
	}

/**
 * Return the number of data units withing the 0 to max limits
 */
	public double getOuterLength()
	{ return( m_outerLength ); }

/**
 * Return the difference between the zoom min and max values
 */
	public double getViewLength()
	{ return( ( m_viewMax - m_viewMin ) ); }

/**
 * Magnify the view range using the current major and minor increments.
 */
	public synchronized void zoomIn ()
	{
		double range  = ( m_viewMax - m_viewMin );

		m_prevMin = m_viewMin;
		m_prevMax = m_viewMax;
		// Narrows by one major step on each side and asks for as many divisions as the current
		// view has. View 0..100 with step 10 requests 10..90 in 10 divisions.
		autoScale( m_viewMin + m_majorInc, m_viewMax - m_majorInc, ( int )( ( m_viewMax - m_viewMin ) / m_majorInc ) );
	}

/**
 * Decrease the view range using the current major and minor increments.
 */
	public synchronized void zoomOut ()
	{
		double range  = ( m_viewMax - m_viewMin );
		m_prevMin = m_viewMin;
		m_prevMax = m_viewMax;
		// The widened range is clipped to the outer limits inside autoScale.
		autoScale( m_viewMin - m_majorInc, m_viewMax + m_majorInc, ( int )( ( m_viewMax - m_viewMin ) / m_majorInc ) );
	}

/**
 * Pan across the view range by a known percentage.
 */
	public synchronized void panPercent ( double percentageUp )
	{
		double range = ( m_viewMax - m_viewMin );
		// percentageUp is a fraction of the view width, so 0.1 on a 50-wide view moves 5. The move
		// is cut so the view stays inside the outer limits and keeps its width.
		double chunk  = ( range * percentageUp );
		if( chunk > 0 )
			chunk = Math.min( chunk, ( m_outerMax - m_viewMax ) );
		else
			chunk = Math.max( chunk, ( m_outerMin - m_viewMin ) );

		setViewLimits( m_viewMin + chunk, m_viewMax + chunk );
	}

/**
 * Pan across the view range by a known amount.
 */
	public synchronized void pan ( double chunk )
	{
		// Same clip as panPercent; the view width is kept.
		if( chunk > 0 )
			chunk = Math.min( chunk, ( m_outerMax - m_viewMax ) );
		else
			chunk = Math.max( chunk, ( m_outerMin - m_viewMin ) );

		setViewLimits( m_viewMin + chunk, m_viewMax + chunk );
	}

/**
 * Auto scale the current view range; divisions below 1 fall back to the preferred number of major divisions.
 */
	public synchronized void autoScale( int divisions )
	{
		// The else belongs to the inner if.
		if( divisions < 1 )
			if( m_prefNumMajDivs < 1 )
				divisions = 1;
			else
				divisions = m_prefNumMajDivs;
		autoScale( m_viewMin, m_viewMax, divisions );
	}

/**
 * Scale large ranges ( >100 ) to nearest step which is usually at or near a power of 10.
 * Scale smaller ranges ( <100 ) to nearest step which is usually at or near power of .1
 * The outer limits are set from the content limits, rounded out to the step.
 * The requested range is clipped to the outer limits, then the major and minor
 * increments and the label format are derived from it.
 */
	public synchronized void autoScale( double majorMin, double majorMax, int numMajDivs )
	{
		// Incoming bounds are in scaled units, so a unit scale of 2 turns 10..20 into 5..10.
		majorMin /= m_unitScale;
		majorMax /= m_unitScale;

		// The outer limits are rebuilt from the content limits on every call and rounded outward
		// to whole steps. Content 3..97 with 5 divisions gives step 10 and outer limits 0..100.
		double range = calcStep( m_contentMin, m_contentMax, numMajDivs );
		if( range != 0 ) {
			m_outerMin = ( range * Math.floor( ( m_contentMin / range ) ) );
			m_outerMax = ( range * Math.ceil ( ( m_contentMax / range ) ) );
		} else {
			m_outerMin = 0.0;
			m_outerMax = 100.0;
		}

		// ensure majorMin and majorMax are within the new outer range
		if( majorMin < m_outerMin )
			majorMin = m_outerMin;
		if( majorMax > m_outerMax )
			majorMax = m_outerMax;

		// force range to be wide enough
		if( majorMax > majorMin && majorMax < majorMin + m_smallestInc )
			majorMax = majorMin + m_smallestInc;

		// if the range is still bad, reset it to the outer limits
		if( majorMin >= majorMax ) {
			majorMin = m_outerMin;
			majorMax = m_outerMax;
		}

		m_majorInc   = calcStep( majorMin, majorMax, numMajDivs );

		// figure out how many places to the right of decimal point to show ( rounds off right hand side of number )
		// prescision is major inc / smallestInc, and negate the places right of decimal to (smallestInc=.00001 (5))
		int p  = ( countPlaces( ( 1 / m_smallestInc ) ) - countPlaces( ( m_majorInc / m_smallestInc ) ) );	// number of places after the decimal
		m_format = "0";
		if( p > 0 ) {
			m_format = m_format + ".";
			for( int i = 0; i < p; i++ )
				m_format = m_format + "0";
		}

		// The previous view is not saved here; zoomIn and zoomOut store it themselves before
		// calling.
		setViewLimits( majorMin, majorMax ); // make sure the range is totally inside bounds

		// The minor step is set after setViewLimits, so the magnitude check run there still sees
		// the old minor step; the check below runs again with the new one. A major step of 10 with
		// 4 minor divisions gives 2.5.
		m_minorInc   = calcStep( m_majorInc, m_prefNumMinDivs );
		m_incOffset  = 0;
		// Stored as the new preference that checkIncrementMagnitude and autoScale(int) use.
		m_prefNumMajDivs  = numMajDivs;
		checkIncrementMagnitude();
	}

/**
 * Determine the increment step.
 * It will equal a power of 10 times one of the values in autoSteps:<br>
 * 5, 10, 25, 50, 100</br>
 * The power of 10 is chosen based on the range.
 * The increment whose number of divisions best fits numDivisions is returned.
 */
	public static double calcStep ( double min, double max, int numDivisions )
	{
		double[] scale           = new double[ m_autoSteps.length ];
		double[] scaleDifference = new double[ m_autoSteps.length ];
		double range      = ( max - min ); // ( div by zero???, depends on order of params to setViewLimits() )
		int majorIncPower = 1;
		if( range > 100 ) {
			// Above 100 the power climbs to the first 10^n at or above the range, then drops by 3.
			// For range 1000 it stops at 3 and ends at 0, so the candidates run from 5 to 100.
			while( Math.pow( 10, ( majorIncPower ) ) < range ) {majorIncPower++;}
			majorIncPower -= 3;
		} else {
			if( range > 0 ) {
				// At or below 100 the power falls to the first 10^n not above the range, then
				// drops by 2. A range of zero or less keeps 1 and ends at -1.
				while( Math.pow( 10, ( majorIncPower ) ) > range ) {majorIncPower--;}
			} else {
				majorIncPower = 1;
			}
			majorIncPower -= 2;
		}
		double err  = Double.POSITIVE_INFINITY;
		int ptr    = 0;
		for( int i = 0; i < m_autoSteps.length; i++ ) {
			// Each candidate step is m_autoSteps[i] times 10^majorIncPower, and the one whose
			// division count lands nearest numDivisions wins. For range 10 and 5 divisions, the
			// candidates 0.5, 1, 2.5, 5 and 10 give 20, 10, 4, 2 and 1 divisions, so 2.5 is
			// chosen.
			scale[i ] = ( range / ( ( m_autoSteps[ i ] * Math.pow( 10, ( majorIncPower ) ) ) ) );
			scaleDifference[i ] = Math.abs( scale[ i ] - numDivisions );
			// The strict comparison keeps the earlier, smaller step on a tie.
			if( err > scaleDifference[ i ] ) {
				err = scaleDifference[ i ];
				ptr = i;
			}
		}

		// m_autoSteps[i] times the power of 10 chosen for the range
		double inc = ( m_autoSteps[ ptr ] * Math.pow( 10, ( majorIncPower ) ) );
		// The step never falls below m_smallestInc, so callers can divide by it.
		if( inc < m_smallestInc )
			inc = m_smallestInc;

		return( inc ); // return the best fit scale
	}

	public static double calcStep( double range, int divs )
	{
		double v = Zoom.calcStep( 0, range, divs );
		// Falls back to an even split when the best-fit step does not divide the range. For range
		// 12 and 4 divisions the fit is 2.5, and 12 % 2.5 is 2, so 3 is returned.
		if( Math.abs( range % v ) > m_smallestInc ) // range not an even multiple of v
			v = range / divs;
		return( v );
	}

	public static int countPlaces( double num )
	{
		// Counts how often the rounded value can be divided by ten while the rounded quotient
		// still matches. 100000 gives 5, 250000 gives 4 and 0 gives 0.
		num = Math.round( num );
		long   count  = 0;
		long   r      = 0;
		double product = num;
		long   lastR  =  Math.round( product ) / 10;
		while( true ) {
			product  /=  10;
			r      = Math.round( product );
			if( r != lastR || r == 0 )
				break;
			lastR  = r / 10;
			count++;
		}
		return( ( int )count );
	}

}
