package gov.pelvovio.gr.tools;

import gov.pelvovio.gr.GrHashList;
import gov.pelvovio.gr.GrObject;
import gov.pelvovio.gr.GrProperty;
import gov.pelvovio.gr.data.DataSeries;
import gov.pelvovio.gr.data.XyDataSeries;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * The LinePointReducer provides a way to minimize the points on a line while
 * still maintaining the path of the line.
 * Thinning is based on user saying that any points that fall within distance x
 * of other points on the line can be thrown away.
 */
public class LinePointReducer extends GrObject implements DataManipulator, ActionListener
{
	/**
	 * m_xScale and m_yScale multiply coordinate differences before every distance test, so m_width
	 * is in scaled units: with xScale 2, an x gap of 3 counts as 6.
	 */
	protected float m_xScale = 1F;
	protected float m_yScale = 1F;
	protected float m_width = 1F;
	/**
	 * m_tempArray collects kept points as interleaved x,y values, and m_numKept counts points, not
	 * floats.
	 */
	protected float[] m_tempArray = null;
	protected float[] m_array = null;
	protected int m_numDimensions = 2;
	protected int m_numKept = 0;
	/**
	 * Start index in m_array of the most recently kept point. keepPoint uses it to skip a repeat,
	 * and handleNewP0 returns it as the next p0.
	 */
	protected int m_lastPlottedIndex = -1;
	protected float m_lastPlottedDist = 0;

	public static ImageIcon TREE_ICON = new ImageIcon(
		System.getProperty("gov.pelvovio.gr.grhome")+ "/res/GrObject/LinePointReducer.gif"
	);

	public LinePointReducer()
	{
		super();
		setDefaults("gov.pelvovio.gr.tools.LinePointReducer");
	}

	public LinePointReducer( float xi_xScale, float xi_yScale, float xi_width )
	{
		super();
		setDefaults("gov.pelvovio.gr.tools.LinePointReducer");

		// Assigned after setDefaults, so the given values are the ones left in place.
		m_xScale = xi_xScale;
		m_yScale = xi_yScale;
		m_width = xi_width;
	}

	public GrHashList getProperties()
	{
		GrHashList propList = super.getProperties();

		// Add grobject specific values to property list
		propList.put("xScale", new GrProperty( new Float(m_xScale), "X Scale" ) );
		propList.put("yScale", new GrProperty( new Float(m_yScale), "Y Scale" ) );
		propList.put("width", new GrProperty( new Float(m_width), "Line Width" ) );

		return propList;
	}

	public void setProperties( HashMap xi_propList )
	{
		// GrProperty values for xScale, yScale and width must hold a Float. String values are
		// parsed by setProperty, where unparsable text throws NumberFormatException.
		super.setProperties( xi_propList );

		// Overwrite default properties with any given properties.

		//handle any new generic properties to be set:
		for( Iterator propKeys = xi_propList.keySet().iterator(); propKeys.hasNext(); )
		{
			String key = (String)propKeys.next();

			Object value = xi_propList.get(key);
			// If the value is a GrProperty object then use this option
			// otherwise it may get converted to a string.
			if( value instanceof GrProperty )
			{
				GrProperty prop = (GrProperty)value;

				if( key.equals( "xScale" ) )
					m_xScale = ((Float)(prop.value)).floatValue();

				if( key.equals( "yScale" ) )
					m_yScale = ((Float)(prop.value)).floatValue();

				if( key.equals( "width" ) )
					m_width = ((Float)(prop.value)).floatValue();
			}

			//if all else fails, try to use the property as a string:
			if( value instanceof String )
			{
				setProperty( key, (String)value );
			}
		}
	}

	public void setProperty( String xi_name, String xi_value )
	{
		super.setProperty( xi_name, xi_value );

		if( xi_name.equals( "xScale" ) )
			m_xScale = Float.parseFloat( xi_value );

		if( xi_name.equals( "yScale" ) )
			m_yScale = Float.parseFloat( xi_value );

		if( xi_name.equals( "width" ) )
			m_width = Float.parseFloat( xi_value );
	}

	public String toString()
	{
		return "Line Point Reducer";
	}

	public ImageIcon getTreeIcon()
	{
		return TREE_ICON;
	}

	public boolean add( GrObject xi_child )
	{
		//Don't allow the same child twice
		if( m_children.contains(xi_child) )
			return false;

		/* If a child is dropped on this in the tree then it's children
		 * are examined to add to the list of used grobjects.  They are added
		 * recursively.  This assures that any GrObject that is used by
		 * this object will be listed in its children.
		 */

		boolean foundNew = false;

		// If the found object is a data series and it contains 2 dimensions
		// then it will be added
		if( xi_child instanceof DataSeries )
		{
			DataSeries series = (DataSeries)xi_child;

			// A series with any other number of dimensions is skipped and does not count as new.
			if( series.getNumDimensions() == 2 )
			{
				m_children.add( series );

				foundNew = true;
			}
		}
		else
		{
			// Objects that are not series are searched recursively. The result is true if any
			// series below them was added.
			Enumeration e = xi_child.children();

			while( e.hasMoreElements() )
			{
				GrObject found = (GrObject)e.nextElement();

				if( add(found) )
					foundNew = true;
			}
		}

		return foundNew;
	}

	/**
	 * Thins the array of every child series.
	 */
	public void recalculate()
	{
		// Each child's array is replaced in place by its thinned copy. m_array holds the input
		// that getThinArray and handleNewP0 read.
		Iterator i = m_children.iterator();
		while (i.hasNext())
		{
			XyDataSeries series = (XyDataSeries)i.next();

			m_array = series.getArray();

			series.setArray( getThinArray() );
		}
	}

	public void performAction( List xi_children )
	{
		// A fresh reducer with copied settings does the work, so this object's children and
		// working arrays are left unchanged.
		LinePointReducer reducer = new LinePointReducer();
		reducer.setProperties( getProperties() );

		//NOTE: add will not allow the same object twice
		Iterator i = xi_children.iterator();
		while (i.hasNext())
		{
			XyDataSeries series = (XyDataSeries)i.next();

			reducer.add( series );
		}

		reducer.recalculate();
	}

	/**
	 * Thins m_array using the x and y scales and the width.
	 * Points that are less than the width apart from the line are thrown
	 *   away, but the returned array still draws basically the same line.
	 */
	protected float[] getThinArray()
	{
		// An array shorter than one x,y pair thins to an empty array.
		if ( m_array.length < 2 )
		{
			return new float[0];
		}


		/* P0 crushes all points that are inside the width but keeps
		 * the furthest point away in the positive and negative direction.
		 * Search from P0 until one of the crushed points is outside of the width.
		 */

		//create a temp array that is sized to have as many points as documented
		//  plus room for one extra point.
		m_tempArray = new float[(m_array.length) + (m_numDimensions)];

		//Keep the first point
		m_numKept = 0;
		m_lastPlottedIndex = -1;
		// The loop below starts at index 0, which must already be the last kept index because
		// handleNewP0 treats its argument as kept. Each call returns the new last kept index, or
		// m_array.length to stop.
		keepPoint( 0, 0 );

		//iterate through the rest of the points
		for (int i = 0; i < m_array.length; i = handleNewP0(i) )
			; //do nothing

		//Be sure the last point exists
		if (m_lastPlottedIndex < m_array.length - m_numDimensions)
			keepPoint( m_array.length - m_numDimensions, 0 );

		//Shorten the array to fit the data rather than allocated points
		float[] newArray = new float[m_numKept * m_numDimensions];
		for( int i = 0; i < m_numKept*m_numDimensions; i++ )
			newArray[i] = m_tempArray[i];

		// Point counts divide by 2, which assumes x,y pairs.
		System.out.println("\nThinned array from " + m_array.length/2 +
			" to " + newArray.length/2 + " points using width of " + m_width);

		return newArray;
	} //getThinArray

	// Note: nextP0 will always be a point that was kept
	protected int handleNewP0( int xi_nextP0 )
	{
		// One pass from p0. Points are scaled and taken relative to p0, so p0 is the origin. The
		// pass follows points while their perpendicular distance from the line p0->p1 stays within
		// m_width, then keeps the farthest point on each side of p0 along that line. It exits when
		// fewer than two points remain: with 10 floats, p0 at 8 returns 10, while p0 at 6 still
		// has one point after it.
		int nextP0 = xi_nextP0;

		//If the p0 is too close to the end then exit
		if( nextP0 < 0 || nextP0 > m_array.length - (2 * m_numDimensions) )
			return m_array.length;

		//origin of the search, relative to p0
		float originX = 0;
		float originY = 0;

		//position used to track the far negative point
		int negativePoint = nextP0;
		float negDist = 0;

		//position used to track the far positive point
		int positivePoint = nextP0 + m_numDimensions;
		// positivePoint starts at p1, the point right after p0, which sets the reference line.
		// posDist starts as p1's distance from p0.
		float deltaX = m_xScale * (m_array[positivePoint] - m_array[nextP0]);
		float deltaY = m_yScale * (m_array[positivePoint+1] - m_array[nextP0+1]);
		float dist = (float)Math.sqrt(
			( deltaX - originX ) *
			( deltaX - originX ) +
			( deltaY - originY ) *
			( deltaY - originY ) );
		float posDist = dist;

		//if the the point is on the positive side of the p0 x axis
		int positive = 0;
		if( deltaX > originX )
			positive = 1;

		// Slope of the line from p0 through the first following point
		float slope = 0;
		// A deltaX of 0 means a vertical reference line, or p1 equal to p0. The slope is then
		// unused, and points are projected onto the y axis below.
		if( deltaX != 0 )
			slope = deltaY / deltaX;

		Point2D.Float perpPoint;
		float xTemp, yTemp;
		float errorSegment;

		int nextPoint;
		int lastPoint = nextP0 + m_numDimensions;
		float lastDist = dist;
		for( nextPoint = nextP0 + m_numDimensions; nextPoint < m_array.length;
			nextPoint+=m_numDimensions)
		{
			xTemp = m_xScale * (m_array[nextPoint] - m_array[nextP0]);
			yTemp = m_yScale * (m_array[nextPoint+1] - m_array[nextP0+1]);

			//Project the current point onto the line from the origin
			//  through the first following point.
			perpPoint = new Point2D.Float( 0, 0 );

			if( deltaX != 0 )
				perpPoint = getPerpendicularIntersection(
					slope, originX, originY, xTemp, yTemp );
			else
			{
				perpPoint.x = originX;
				perpPoint.y = yTemp;
			}

			// The distance becomes the distance between the intersection
			//   point and the line origin
			dist = (float)Math.sqrt(
				( perpPoint.x - originX ) *
				( perpPoint.x - originX ) +
				( perpPoint.y - originY ) *
				( perpPoint.y - originY ) );

			//get the distance of the current point from the line
			errorSegment = (float)Math.sqrt(
				( perpPoint.y - yTemp ) * ( perpPoint.y - yTemp ) +
				( perpPoint.x - xTemp ) * ( perpPoint.x - xTemp ) );

			//If the error is too big, exit
			if( errorSegment > m_width )
				break;

			// On a vertical line perpPoint.x is always 0, so doPositive is false and positive is
			// 0, and every point goes to the positive branch.
			boolean doPositive = perpPoint.x - originX > 0;

			// If the point is on the same side as the
			// p1 last side (positive or negative)
			if( doPositive == (positive == 1) )
			{
				//If the point is the farthest point from the origin
				if( dist > posDist )
				{
					// Make a note of it
					positivePoint = nextPoint;
					posDist = dist;
				}
			}
			else
			{
				if( dist > negDist )
				{
					// Make a note of it
					negativePoint = nextPoint;
					negDist = dist;
				}
			}

			lastDist = dist;
			lastPoint = nextPoint;
		}

		//Now keep the points with the furthest distance from the origin
		if( positivePoint < negativePoint )
		{
			// The two extremes are kept in array order so m_tempArray follows the path. They lie
			// on opposite sides of p0, so once the first is kept, m_lastPlottedDist plus the
			// second's distance is their spread along the line.
			if( posDist > m_width )
				keepPoint( positivePoint, posDist );

			if( (m_lastPlottedIndex == positivePoint ? m_lastPlottedDist : 0) + negDist > m_width )
				keepPoint( negativePoint, negDist );
		}
		else
		{
			if( negDist > m_width )
				keepPoint( negativePoint, negDist );

			if( posDist + m_lastPlottedDist > m_width )
				keepPoint( positivePoint, posDist );
		}

		//If the old last point wasn't kept and the new last point isn't too
		// far from the last stored point then chuck the old last point
		if( m_lastPlottedIndex < lastPoint && nextPoint < m_array.length )
		{
			// This runs only after an early break: nextPoint is the first point outside the width
			// and lastPoint the last one inside it. When nothing past p0 was kept
			// (m_lastPlottedIndex == nextP0), lastPoint is kept so the returned index moves past
			// p0. Returning p0 would make getThinArray call again with the same index forever.
			xTemp = m_xScale * (m_array[ nextPoint] - m_array[lastPoint]);
			yTemp = m_yScale * (m_array[nextPoint + 1] - m_array[lastPoint+1]);

			float newSeg = (float)Math.sqrt(
				xTemp*xTemp + yTemp*yTemp );

			//If either side of the segment exceed the error then keep point
			if( (Math.abs( lastDist - m_lastPlottedDist ) > m_width &&
				newSeg > m_width ) || m_lastPlottedIndex == nextP0
				)
			{
				keepPoint( lastPoint, posDist );
			}

		}

		//Be sure that the last point is kept
		if( nextPoint >= m_array.length )
			keepPoint( lastPoint, posDist );

		// When the scan reached the end, lastPoint is the final point, so this return value makes
		// the caller's next call exit.
		return m_lastPlottedIndex;
	}

	protected void keepPoint( int xi_index, float xi_dist )
	{
		//If the point was already kept then ignore it
		if ( xi_index == m_lastPlottedIndex )
			return;

		// Only the first two coordinates of the point are copied.
		m_tempArray[m_numKept*m_numDimensions] = m_array[xi_index];
		m_tempArray[m_numKept*m_numDimensions+1] = m_array[xi_index+1];
		m_numKept++;
		m_lastPlottedIndex = xi_index;
		m_lastPlottedDist = xi_dist;
	}

	public static Point2D.Float getPerpendicularIntersection(
		float p0_slope, float p0_x, float p0_y, float p1_x, float p1_y )
	{
		// Foot of the perpendicular from (p1_x,p1_y) onto the line through (p0_x,p0_y) with slope
		// p0_slope. p1 moves by oy along (-slope, 1). For slope 1 through the origin and p1 (2,0):
		// oy = 1, giving (1,1). Slope 0 drops p1 straight onto the horizontal line.
		Point2D.Float endPoint =
			new Point2D.Float( 0, 0 );

		//If there is a slope
		if( p0_slope != 0 )
		{
			float oy = ( (p0_slope*(p1_x-p0_x)) + (p0_y-p1_y) ) /
				(1+(p0_slope*p0_slope));

			endPoint.x = p1_x + (-p0_slope * oy);
			endPoint.y = p1_y + (oy);
		}
		else
		{
			endPoint.x = p1_x;
			endPoint.y = p0_y;
		}

		return endPoint;
	} //end getPerpendicularIntersection

	public void setXScale( float xxScale )
	{
		m_xScale = xxScale;
	}

	public void setYScale( float yyScale )
	{
		m_yScale = yyScale;
	}

	public void setWidth( float width )
	{
		m_width = width;
	}

	public JMenuItem getMenuCommands()
	{
		JMenu item = new JMenu("Line Point Reducer");

		JMenuItem calc = new JMenuItem("Calculate");
		calc.addActionListener( this );

		item.add( calc );

		return item;
	}

	public void actionPerformed(ActionEvent event)
	{
		JMenuItem source = (JMenuItem)event.getSource();


		if ( source.getText().equals("Calculate") )
			recalculate();
	}
}
