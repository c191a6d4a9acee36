package gov.pelvovio.gr.visual.ps;

import gov.pelvovio.gr.data.XyDataSeries;
import gov.pelvovio.gr.tools.SymbolPointReducer;
import gov.pelvovio.gr.visual.Curve;

import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
* Convert an X-Y curve to PostScript.
**/
public class PsCurve extends Curve implements PsElement {

	protected PrintWriter ps;

	// Local overall limits of the plot window
	protected float m_minx = 0, m_maxx = 1, m_miny = 0, m_maxy = 1;

	/**
	 * PostScript procedure names picked by m_symbolIndex, which must stay within 0..13.
	 */
	protected String[] m_symbols = new String[] {
		"onepixel",	"plussign",	"xsymbol",	"tickmark",	"ocircle",	"osquare",
		"otriup",		"otridown",	"odiamond",	"fcircle",	"fsquare",
		"ftriup",		"ftridown",	"fdiamond" };

	protected float m_resolution = 0.1f ;
	protected Rectangle2D.Double m_local = new Rectangle2D.Double(0,0,1,1);
	protected boolean m_bUniformWidth = false ;
	public PsOptions psOptions = null ;

	/** Construct a default curve */
	public PsCurve() {
		super(); // Just to show we mean it...
		m_bleach = -0.5f;	// lighten the drawing color
		updateDrawColor();
		setDefaults( "gov.pelvovio.gr.visual.ps.PsCurve" );
	}

	/** Construct a curve by copying another */
	public PsCurve(Curve c) {
		super(c);
	}

	/** Construct a curve given an XyDataSeries */
	public PsCurve(XyDataSeries ddd) {
		super(ddd);
		m_bleach = -0.5f;	// For PS.
		updateDrawColor();
		setDefaults( "gov.pelvovio.gr.visual.ps.PsCurve" );
	}

	/** Sets the print file for the curve to be plotted to */
	public void setPsFile( PrintWriter ps ) {
		this.ps = ps;
	}

	/**
	 * Data range mapped onto m_local. The drawers divide by each span, so min and max must differ.
	 */
	public void setAxisRange(float minx, float maxx, float miny, float maxy) {
		m_minx = minx;
		m_maxx = maxx;
		m_miny = miny;
		m_maxy = maxy;
	}

	/** Encode a curve as PostScript. */
	public void drawPS() {

		//
		// if we're not to draw, quit.
		//
		if( !m_bShow ) return ;

		//
		// Push a new graphics context onto the stack.  This saves
		// the previous environment so that all the nice attributes
		// (transformation and line width, etc.) are restored.
		//
		ps.println( "\ngsave" );

		// Set the color for this curve
		ps.println(""+m_drawColor[0]+" "+m_drawColor[1]+" "+m_drawColor[2]+" setrgbcolor" );

		//
		// Draw the line portion of the curve
		//
		if( m_bShowLine ) {

			//
			// Draw the unreduced series in red for debugging
			//
			if( m_bDebugPointReduction && this.m_reducedLineSeries != null ) {

				ps.println( "\ngsave\n% Red Debug Curve..." );
				ps.println( "1 0 0  setrgbcolor" );

				// Hiding the reduced series makes drawLine use the full series. It is restored
				// before the normal draw below, which then uses the reduced one.
				XyDataSeries sderestore = m_reducedLineSeries ;
				m_reducedLineSeries = null ;
				drawLine() ;
				m_reducedLineSeries = sderestore ;

				ps.println( "grestore\n" );

			}			

			//
			// Draw the line
			//
			drawLine();

		}	// end draw line portion

		//
		// Draw the symbol portion
		//
		if( m_bShowSymbols ) {

			//
			// Draw the unreduced symbols in red for debugging
			//
			if( m_bDebugPointReduction && this.m_reducedSymbolSeries != null ) {

				ps.println( "\ngsave\n% Red Debug Symbols..." );
				ps.println( "1 0 0  setrgbcolor" );

				// Same swap for symbols: the full series is drawn in red first, and the reduced
				// series is drawn after the restore.
				XyDataSeries sderestore = m_reducedSymbolSeries ;
				m_reducedSymbolSeries = null ;
				drawSymbols() ;
				m_reducedSymbolSeries = sderestore  ;

				ps.println( "grestore\n" );

			}

			drawSymbols();

		} // end draw symbol portion

		ps.println( "\ngrestore" );

		m_bNeedsRedraw = false ;

	}


	/** Encode this curve as a line with styled line. */
	public void drawLine() {

		Object objReducedPoints = null ;

		//
		// Any points reduced?
		//
		float[] reducedPointArray = null;

		// Point arrays interleave x and y, so point i is at 2i and 2i+1. Drawing a reduced series
		// discards m_breaks for good, so later draws treat the curve as one stretch.
		if( m_reducedLineSeries != null ) {

			 reducedPointArray = m_reducedLineSeries.getArray() ;

			//
			// Have to null these out.  There is no way of knowing
			// if the break points are correct with this plagerized
			// series...
			//
			m_breaks = null;

		} else reducedPointArray = m_series.getArray();

		// Get out quick
		if( reducedPointArray.length == 0 ) return ;

		// Set printed linewidth
		float w = (m_bUniformWidth ? 1f : 0.25f*m_lineWidth) ;

		// Uniform width is 1; otherwise a quarter of m_lineWidth, so 4 prints as 1.
		ps.println( "\n% Draw curve" );

		// Any pattern code not listed below also prints solid.
		if( m_bSolid || m_linePattern == 0 ) {

			ps.println( "solid" );

		} else {

			switch( m_linePattern ) {

            case 3855:
					ps.println( "dash" );
					break;

            case 4369:
					ps.println( "dot" );
					break;

            case 7239:
					ps.println( "chaindash" );
					break;

            case 255:
					ps.println( "vardash" );
					break;

            case 257:
					ps.println( "loosedot" );
					break;

            case 1551:
					ps.println( "chaindot" );
					break;

			default:
				ps.println( "solid" );
				break;

			}
		}

		NumberFormat nf = new DecimalFormat( "0.##" );
		ps.println( nf.format( w ) + " thick setlinewidth" );

		// The third argument is the last point index, inclusive: 10 floats give (10-1)/2 = 4.
		if ( m_breaks == null ) {

			// Draw the data
			drawLineSegment( reducedPointArray, 0, (reducedPointArray.length-1)/2);

		} else {

			int count = m_series.getCount();	// true point count for reduced array
			// Breaks come in start/end pairs. An unpaired last entry is skipped, and a pair with
			// either index outside 0..count-1 is dropped.
			for ( int i = 0; i < m_breaks.length-1; i += 2 ) {
				if (m_breaks[i] < 0 || m_breaks[i] >= count)	// sanity
					continue;
				if (m_breaks[i+1] < 0 || m_breaks[i+1] >= count)	// sanity
					continue;
				drawLineSegment(reducedPointArray, m_breaks[i], m_breaks[i+1]);
			}

		}

	}


	/** Encode a line segment as PostScript. */
	public void drawLineSegment(float[] pa, int n, int m) {
		// Draws points n through m inclusive as one path, leaving out stretches that never touch
		// the window.
		NumberFormat nf = new DecimalFormat( "0.##" );

		// Scale factors from logical (raw) to local (post-transform) coordinates
		float scale_x =  (float)m_local.width/(m_maxx-m_minx);
		float scale_y =  (float)m_local.height/(m_maxy-m_miny) ;

		ps.print( "np ");

		int n_at = 0 ;
		boolean bInside = false;
		boolean bFirst = true;

		// Visible region in logical coordinates
		Rectangle2D.Float window = new Rectangle2D.Float( m_minx, m_miny, m_maxx-m_minx, m_maxy-m_miny );

		for ( int ndx = n; ndx <= m; ndx++ ) {

			int k_0 = ndx+1 ;
			int k_1 = ndx-1 ;
			// At the last point the next point is itself, so its segment is a single point and
			// only containment can draw it.
			if( ndx >= m ) k_0 = ndx ;
			if( ndx <= n)	k_1 = ndx ;

			// Current and next point in logical coordinates
			float fc_x = pa[2*ndx];
			float fc_y = pa[2*ndx+1];
			float fn_x = pa[2*k_0];
			float fn_y = pa[2*k_0+1];
			Line2D.Float segment = new Line2D.Float( fc_x, fc_y, fn_x, fn_y );

			// Keep the point if it lies inside the window, if the segment
			// from it crosses the window, or if it ends a visible stretch
			boolean bDraw;
			// Once inside, the next point is always drawn, so a path leaving the window ends at
			// its first point outside.
			if( bInside ) {
				bDraw = true;
				bInside = segment.intersects( window );
			} else if( window.contains( fc_x, fc_y ) ) {
				bDraw = true;
				bInside = true;
			} else if( bInside = segment.intersects( window ) ) {
				bDraw = true;
			} else {
				bDraw = false;
				bFirst = true;
			}

			if( bDraw ) {

				// Coordinates of this point
				float fcurr =  scale_x*(fc_x-m_minx);
				float fprev =  scale_y*(fc_y-m_miny) ;

				// Print the point
				ps.print( nf.format( fcurr ) +
					" " + nf.format( fprev ) );
				++n_at ;

				// Format the output
				if( bFirst ) {
					ps.print( " mv " );
					bFirst = false;
				} else if (  n_at%6 == 0 ) {
					ps.println( " l" );
				} else {
					ps.print( " l ");
				}

			}

		}


		ps.println( "st" );
		System.out.println("Plotted "+(n_at+1)+" of "+pa.length/2+" line points.");

	}


	/** Encode the symbols on this curve as PostScript. */
	public void drawSymbols() {

		Object objReducedPoints = null ;

		//
		// Any points reduced?
		//
			float pa[] ;

		if( m_reducedSymbolSeries != null ) {

			 pa = m_reducedSymbolSeries.getArray() ;

		} else pa = m_series.getArray();

		// Get out quick
		if( pa.length == 0 ) return ;


		float fcurr, fprev;
		float fcurr_x, fcurr_y;

		fcurr_x =  (float)m_local.width/(m_maxx-m_minx);
		fcurr_y =  (float)m_local.height/(m_maxy-m_miny) ;

		ps.println( "\n% Draw symbols" );
		// The symbol procedures read their size from radius.
		ps.println( "/radius  { " +m_symbolSize+" } def" );
		ps.println( "newpath" );
		NumberFormat nf = new DecimalFormat( "0.##" );

		int s_count = 0 ;
		int ct = (pa.length-1)/2 ;
		for( int n = 0; n <= ct; ++n ) {

			int p_0 = n+1 ;
			int p_1 = n-1;
			if( n >= ct) p_0 = n ;
			if( n <= 0) 	p_1 = n ;

			// A point is drawn when its next or previous neighbour has x strictly inside
			// m_minx..m_maxx, or when it is the last point; y is not tested.
			if( ( pa[2*p_0] > m_minx && pa[2*p_0] < m_maxx ) ||
				( pa[2*p_1] > m_minx && pa[2*p_1] < m_maxx ) ||
				p_0 == n ) {

				// Coordinates of current point
				fcurr =  fcurr_x*(pa[2*n]-m_minx);
				fprev =  fcurr_y*(pa[2*n+1]-m_miny);

				// Draw the symbol
				ps.print( nf.format( fcurr ) + " " + nf.format( fprev ) );
				ps.println( " "+m_symbols[m_symbolIndex] );

				++s_count ;

			}

		}

		// Print counting statistics
		System.out.println("Plotted "+s_count+" of "+pa.length/2+" symbol points.");


	}

	/** Encode any deleted bad data points as PostScript. */
	public void drawDeletedMarkers() {

		NumberFormat nf = new DecimalFormat( "0.##" );

		// Entries alternate x and the stored y as Float, so the list must have even length; an odd
		// length makes the second next() throw.
		List deletedList = m_series.getDeletedList();
		if ( deletedList.size() <= 0 )
			return;

		float f0,f1,f2,x,y,fprev ;

		ps.println( "\n% Draw deleted points" );
		ps.println( "newpath \ngsave \n0.25 setlinewidth \n/radius  { 2 } def" );

		// get the list of the points that were removed
		Iterator i = deletedList.iterator();
		// The flag is not restored after this method.
		m_series.m_bParabolicInterpolation = false ;
		float[] deletedPairs = new float[deletedList.size()];
		int j=0;

		while ( i.hasNext() ) {

			x   =  ((Float)i.next()).floatValue();
			deletedPairs[j++] = x;

			// skip the stored value and use the value of the line at this time
			i.next();
			// Places the marker on the current curve rather than at the stored value.
			y = m_series.getInterpolatedValue(x);
			deletedPairs[j++] = y;
		}

		XyDataSeries xyPairs = new XyDataSeries(deletedPairs);

		// reduce the number of deleted points
		float minx = (float)m_local.width/(m_maxx-m_minx);
		float miny = (float)m_local.height/(m_maxy-m_miny);
		SymbolPointReducer spr = new SymbolPointReducer( minx , miny , 1);
		List ll = new ArrayList() ;
		ll.add( xyPairs ) ;
		spr.performAction( ll );
		float[] reducedPoints = xyPairs.getArray();

		for ( int k=0; k<reducedPoints.length; k+=2 ) {

			f1 = reducedPoints[k];
			f2 = reducedPoints[k + 1];
			// Bounds here are inclusive, unlike the symbol test in drawSymbols.
			if( f1 < m_minx || f1 > m_maxx || f2 < m_miny || f2 > m_maxy )
				continue ;

			f0 = (float)m_local.width*(f1-m_minx)/(m_maxx-m_minx);
			fprev = (float)(m_local.height*(f2-m_miny)/(m_maxy-m_miny));

			// Order matters: the white fill masks the curve, then the red cross and black outline
			// paint over it.
			ps.println("1 1 1 setrgbcolor");
			ps.print( nf.format( f0 ) + " " + nf.format( fprev ) );
			ps.println( " fcircle" );
			ps.println("1 0 0 setrgbcolor");
			ps.print( nf.format( f0 ) + " " + nf.format( fprev ) );
			ps.println( " xsymbol");
			ps.println("0 0 0 setrgbcolor");
			ps.print( nf.format( f0 ) + " " + nf.format( fprev ) );
			ps.println( " ocircle" );

		}

		ps.println( "grestore" );

	}

	public void setLocalRect( Rectangle2D.Double r ) {
		m_local = r;
	}

	public void setUniformWidth(boolean b) {
		m_bUniformWidth = b ;
	}

	public void setResolution( float r ) {
		m_resolution = r ;
	}

}
