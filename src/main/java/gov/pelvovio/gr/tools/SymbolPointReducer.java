package gov.pelvovio.gr.tools;

import javax.swing.ImageIcon;

public class SymbolPointReducer extends LinePointReducer
{
	public static ImageIcon TREE_ICON = new ImageIcon(
		System.getProperty("gov.pelvovio.gr.grhome")+ "/res/GrObject/SymbolPointReducer.gif"
	);

	public SymbolPointReducer() 	{
		super();
		setDefaults("gov.pelvovio.gr.tools.SymbolPointReducer");
	}

	public SymbolPointReducer(float xi_xScale, float xi_yScale, float xi_width)
	{
		super();
		setDefaults("gov.pelvovio.gr.tools.SymbolPointReducer");

		m_xScale = xi_xScale;
		m_yScale = xi_yScale;
		m_width = xi_width;
	}
	public String toString()	{ return "Symbol Point Reducer";	}

	public ImageIcon getTreeIcon()	{	return TREE_ICON;	}


	// Note: nextP0 will always be a point that was kept
	public int handleNewP0( int xi_nextP0 )
	{
		// Keeps the next point whose scaled straight-line distance from p0 exceeds m_width,
		// without regard to line direction. With width 1, from (0,0) the point (0.5,0.5), about
		// 0.71 away, is skipped, and (1,1), about 1.41 away, is kept.
		int nextP0 = xi_nextP0;


		//If the p0 is too close to the end then exit
		if( nextP0 < 0 || nextP0 > m_array.length - (2 * m_numDimensions) )
			return m_array.length;

		//origin of the search, relative to p0
		float originX = 0;
		float originY = 0;

		float xTemp; // temporary x and y values of the current point
		float yTemp;

		//Find the first point that is farther than the width from p0
		int x;
		for( x = nextP0 + m_numDimensions; x < m_array.length; x+=m_numDimensions)
		{
			xTemp = m_xScale * (m_array[x] - m_array[nextP0]);
			yTemp = m_yScale * (m_array[x+1] - m_array[nextP0+1]);

			if( (float)Math.sqrt(
					( yTemp - originY ) * ( yTemp - originY ) +
					( xTemp - originX ) * ( xTemp - originX )
				) > m_width )
				break;
		}

		// If no point is farther than the width, the final point is kept instead. It lies past p0,
		// so the next call exits.
		if( x < m_array.length )
			keepPoint( x, 0 );

		//if it never found a point outside the width then keep the last point
		if( x >= m_array.length )
			keepPoint( x - m_numDimensions, 0 );

		return m_lastPlottedIndex;
	} //end of handleNewP0()
} //end of class SymbolPointReducer
