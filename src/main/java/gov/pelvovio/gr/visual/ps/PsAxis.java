package gov.pelvovio.gr.visual.ps;

import gov.pelvovio.gr.visual.Axis;
import gov.pelvovio.gr.visual.Zoom;

import java.awt.geom.Rectangle2D;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.StringTokenizer;

/**
 * Converts an Axis widget from Java to PostScript.
 */
abstract public class PsAxis extends Axis implements PsElement {
	protected PrintWriter ps;
	protected Rectangle2D.Double m_local = new Rectangle2D.Double(0,0,1,1);
	protected boolean m_bUniformWidth = false ;
	/**
	 * Must be set before drawPS when grid lines or ticks are shown, because each tick drawer reads
	 * it without a null check.
	 */
	public PsOptions psOptions = null  ;

	public PsAxis() {
		setDefaults( "gov.pelvovio.gr.visual.ps.PsAxis" );
	}

	public PsAxis( Zoom primaryZoom, Zoom secondaryZoom ) {
		setDefaults( "gov.pelvovio.gr.visual.ps.PsAxis" );
		m_zoom = primaryZoom;
		m_opposingZoom = secondaryZoom;
	}

	public PsAxis(Axis a) {
		super( a );
	}

	public void setPsFile( PrintWriter ps ) {
		this.ps = ps;
	}

	/**
	 * Ticks sit at offset + k*m_majorTickInc for whole k, in data units. The range m_min..m_max
	 * spans m_local.width.
	 */
	public void drawPS() {

		update();

		// A zero or negative increment would leave every tick loop stepping by nothing or
		// backwards, so nothing is drawn.
		if ( m_majorTickInc <= 0 )
			return;

		ps.println( "\n% Draw axis" );

        double int_offset = m_zoom.getIncOffset();

		// The 1% slack keeps a tick that falls on m_min despite rounding. The cast truncates
		// toward zero, which already rounds negative values up, so only positive values take one
		// extra step. For example, m_min 3, increment 2 and offset 0 give 2.98, n 2 and a first
		// tick at 4, while m_min -3 gives -3.02, n -1 and a first tick at -2.
		double drawStart = m_min - int_offset - 0.01F*m_majorTickInc;
		int n = (int)( drawStart/m_majorTickInc );
		if ( drawStart > 0 )
			++n;

		m_majorStart = n*m_majorTickInc + int_offset;
		m_majorTickLen = m_displayScale * m_tickSize * 0.25F ;

		if ( m_bShowGridLines )
			drawGridLines();

		if ( m_bShowMinorTicks)
			drawMinorTicks();

		if( m_bShowMajorTicks )
			drawMajorTicks();

		m_bNeedsRedraw = false ;

	}

	/** Draw grid lines for axis */
	protected void drawGridLines() {

		NumberFormat nf = new DecimalFormat( "0.##" ) ;
		double width = m_bUniformWidth ? 1.0f : 0.2f ;

		ps.println( "\n% Draw grid lines" );
		ps.println( "gsave" );

		if( psOptions.getPsColorBg() ) {
			ps.println(""+m_tickColor[0]+" "+m_tickColor[1]+" "+m_tickColor[2]+" setrgbcolor" );
		}

		ps.println( nf.format( width )+" thick setlinewidth" );


		// thick, loosedot, np, mv, rl, st and solid are not PostScript operators, so the output
		// must already define them.
		ps.println( "\n% Draw grid lines\nloosedot" );
		double n = m_majorStart ;
		float f ;
		while( n < m_max ) {
			ps.print( "np ");
			// Maps a data value to local x: width 5 over 0..10 puts 4 at 2. Equal m_min and m_max
			// divide by zero.
			f = (float)(m_local.width * (n-m_min)/(m_max-m_min) );
			ps.print( nf.format( f ) + " 0 mv " );
			ps.print( "0 " + nf.format( m_local.height ) + " rl " );
			ps.println( "st" );
			n += m_majorTickInc ;
		}

		ps.println( "solid" );
		ps.println( "grestore" );

	}


	/** Draw minor tick marks for axis */
	protected void drawMinorTicks() {

		// A zero or negative step would never advance the loops below.
		if( m_minorTickInc <= 0 ) return ;

		DecimalFormat nf = new DecimalFormat( "0.##" ) ;
		ps.println( "\n% Draw minor ticks" );
		ps.println( "gsave" );
		if( psOptions.getPsColorBg() )
			ps.println(""+m_tickColor[0]+" "+m_tickColor[1]+" "+m_tickColor[2]+" setrgbcolor" );

		int w = (m_bUniformWidth ? 1 : 1);
		ps.println( nf.format( w ) + " thick setlinewidth" );

		// Create a counter to determine when to skip the minor tick
		// that falls on a major tick.
		int ctr = 0 ;
		// Minor steps per major step, e.g. 1/0.2 gives 5. Stepping from one interval before
		// m_majorStart past m_min leaves ctr as the position inside the current major interval.
		// When ctr reaches nCount the minor tick lands on a major one and is skipped. A minor tick
		// exactly at m_min is never drawn.
		int nCount = (int)Math.round( m_majorTickInc/m_minorTickInc ) ;
		double minor_start = m_majorStart - m_majorTickInc;
		while ( minor_start <= m_min ) {
			 minor_start += m_minorTickInc ;
			 ++ctr ;
		}
		if( ctr>nCount ) ctr -= nCount ;

		double minorTickLen = m_majorTickLen * m_minorTickProportion ;

		double n = minor_start ;
		float f ;
		while( n < m_max ) {

			if( ctr >= nCount ) {
				ctr = 1 ;
			} else {

				// draw a tick across x axis
				ps.print( "np ");
				f = (float)(m_local.width * (n-m_min)/(m_max-m_min) );
				ps.print( nf.format( f ) + " 0 mv " );
				ps.print( "0 " + nf.format( minorTickLen ) + " rl " );
				ps.println( "st" );

				// draw a tick across top of box
				ps.print( "np ");
				ps.print( nf.format( f )+" "+ nf.format( m_local.height )+" mv " );
				ps.print( "0 " + nf.format( -minorTickLen ) + " rl " );
				ps.println( "st" );

				ctr += 1 ;

			}

			n += m_minorTickInc ;

		}

		ps.println( "grestore" );

	}

	/** Draw major tick marks for axis */
	protected void drawMajorTicks() {

		DecimalFormat nf = new DecimalFormat( "0.##" ) ;
		float f ;

		double width = m_bUniformWidth ? 1.0 : 1.6 ;

		ps.println( "\n% Draw major ticks" );
		ps.println( "gsave" );
		if( psOptions.getPsColorBg() )
			ps.println(""+m_tickColor[0]+" "+m_tickColor[1]+" "+m_tickColor[2]+" setrgbcolor" );
		ps.println( nf.format( width ) + " thick setlinewidth" );

		// draw a major tick across x
		DecimalFormat nf2 = new DecimalFormat( "0.##" ) ;
		double n = m_majorStart ;
		while( n < m_max ) {

			// Across the axis
			f = (float)(m_local.width * (n-m_min)/(m_max-m_min) );
			ps.print( nf2.format( f ) + " 0 mv " );
			// Ticks rise from the bottom edge and hang from the top edge, the top one using a
			// negative length.
			ps.print( "0 " + nf2.format( m_majorTickLen ) + " rl " );
			ps.println( "st" );

			// Across the  top of box
			ps.print( "np ");
			ps.print( nf2.format( f ) +" "+ nf2.format( m_local.height ) +" mv " );
			ps.print( "0 " + nf2.format( -m_majorTickLen ) + " rl " );
			ps.println( "st" );

			n += m_majorTickInc ;
		}

		ps.println( "grestore" );

	}


	/**
	 * Convert axis text to the laser printer font in preparation for printing.
	 * @param fontname Text font, from the PsOptions class.
	 * @param fontSize Text size in points.
	 * @param left_pos PostScript X-axis value to place the left edge of the axis.
	 * @param top_pos  PostScript Y-axis value to place the top edge of the axis.
	 * @param width Width of the axis on paper.
	 */
    public void drawText(String fontname, double fontSize, double left_pos, double top_pos, double width) {

		//
		// If the user doesn't want drawn text, quit.
		//
		if( !m_bShowText )
			return;

		if( m_majorTickInc <= 0 ) return ;

		DecimalFormat nf = new DecimalFormat( "0.##" );

		//
		// Create the PostScript font with the supplied size.
		//
		ps.println( "\n% Set the font for the axis titles" );
		ps.println( "/"+fontname+" findfont "+nf.format( fontSize ) + " scalefont setfont" );

		//
		// Position at the bottom of the figure.
		//
		ps.println( "gsave" );
		// Labels sit 1.5 font sizes below top_pos.
		ps.println( nf.format( left_pos ) + " " + nf.format( top_pos - 1.5*fontSize ) + " translate" );

		// Print the values of each major tick beneath the axis
		float f ;
        // Paper units per data unit, taken from the width argument rather than m_local.
        double displayScale = width/(m_max-m_min);
        NumberFormat nf3 = new DecimalFormat( m_zoom.getFormatString() );
		double n = m_majorStart ;
		// The 1% slack keeps a label that lands on m_max despite accumulated rounding.
		while( (n-m_max) <= 0.01*m_majorTickInc ) {
            // Snaps a value carrying rounding residue near zero, so its label reads 0.
            if( Math.abs((n-0)) <= 0.01*m_majorTickInc )
                n = 0 ;
			f = (float)(displayScale*(n-m_min) );
			ps.println( "("+nf3.format( n ) + ") "+nf.format(f)+" 0 centershow" );
			n += m_majorTickInc ;
		}

		if( m_bShowTitle ) {
			ps.println( "0 " + nf.format( -fontSize*0.4 ) + " translate" );
			// Equals width/2, the middle of the axis.
			float center = (float)(displayScale* (m_max-m_min)/2) ;
			// Each newline-separated title line goes 1.1 font sizes below the previous one.
			StringTokenizer st = new StringTokenizer( m_title,"\n" );
			while( st.hasMoreTokens() ) {
		     	ps.println( "0 " + (-fontSize*1.1) + " translate" );
				ps.println( "("+st.nextToken()+") "+nf.format( center ) +
                         " 0 centershow" );
			}
		}

		ps.println( "grestore" );	

	}

	public void setLocalRect( Rectangle2D.Double r ) {
		m_local = r;
	}

	public void setUniformWidth(boolean b) {
		m_bUniformWidth = b ;
	}

}
