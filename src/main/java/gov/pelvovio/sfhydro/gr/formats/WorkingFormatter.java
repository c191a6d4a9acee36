package gov.pelvovio.sfhydro.gr.formats;

import gov.pelvovio.gr.visual.Graph;
import gov.pelvovio.gr.visual.PageFormatter;
import gov.pelvovio.gr.visual.PageOfGraphs;
import gov.pelvovio.gr.visual.TextMarkup;
import gov.pelvovio.gr.visual.ps.PageOfPsGraphs;

import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.util.GregorianCalendar;
import java.util.Iterator;

import javax.swing.ImageIcon;

/**
* The WorkingFormatter reformats a page for working use.  Grid lines and minor ticks are
* turned on, the open and overlay commands of the command history and the current date
* are written on the page, and the graphs are stacked evenly.
*
* <br><br><b><a name="opts"> XML Options:</a></b>
* <br> none
*/
public class WorkingFormatter extends PageFormatter {
	/** The page */
	protected PageOfGraphs m_page;

	/** Icon for tree control */
	public static ImageIcon TREE_ICON = new ImageIcon( System.getProperty( "gov.pelvovio.gr.grhome" ) + "/res/GrObject/WorkingFormatter.gif" );

	/** Construct a WorkingFormatter */
	public WorkingFormatter() {
		// Reads this formatter's defaults under its fully qualified class name.
		setDefaults( "gov.pelvovio.sfhydro.gr.formats.WorkingFormatter" );
	}

	/** 
	* Construct a WorkingFormatter that will be dedicated to a certain page. 
	* @param p		The page you want passed in
	*/
	public WorkingFormatter( PageOfGraphs p ) {
		setDefaults( "gov.pelvovio.sfhydro.gr.formats.WorkingFormatter" );
		m_page = p;
	}

	/** 
	* Set whose page it is.
	* @param p		The page that will use this formatter
	*/
	public void setPage( PageOfGraphs p ) { m_page = p; }

	/** Get the formatter name and parameters in a human friendly manner. */
	public String toString() {
		return "Working Formatter";
	}

	/** Retrieve the ImageIcon used in trees to represent this object. */
	public ImageIcon getTreeIcon() {
		return TREE_ICON;
	}

	/** If your subclass needs to have a similar object, you need a way to create one. */
	public PageFormatter getCopy() {
		// The copy has no page. Call setPage before initialize or reformat, because synchronizing
		// on a null m_page throws NullPointerException.
		PageFormatter formatter = new WorkingFormatter();
		return formatter;
	}

	/**
	* Perform whatever special processing is associated with the each type of formatter,
	* then add the new markup(s).
	*/
	public void initialize() {
		// reformat locks the same page again from inside this block. Java monitors are reentrant,
		// so this does not deadlock.
		synchronized( m_page ) {
			// Simplify the graphs.
			java.util.List graphList = m_page.getGraphList();
			synchronized( graphList ) {
				Iterator graphIter = graphList.iterator();
				while( graphIter.hasNext() ) {
					Graph g = (Graph)( graphIter.next() );
					// Every graph's own markups are discarded, so this formatter's markups are the
					// only ones left.
					g.deleteAllMarkups();
					g.getXAxis().setShowGridLines( true );
					g.getYAxis().setShowGridLines( true );
					g.getXAxis().setShowMinorTicks( true );
					g.getYAxis().setShowMinorTicks( true );
					g.setShowMainTitle( true );
				}	// end go through graphs
			}	// end synchronized

			// Simplify the page.
			m_page.deleteAllMarkups();
			if( m_page.m_psOptions != null ) {
				m_page.m_psOptions.setPsLandscape( true );
				m_page.m_psOptions.setPsFont( "Helvetica-Bold" );
				m_page.m_psOptions.setPsFontSize( 8.0f );
				m_page.m_psOptions.setPsColor( false );
				m_page.m_psOptions.setPsLineWidth( 0.5f );
				m_page.m_psOptions.setPsUniformWidth( false );
				m_page.m_psOptions.setPsSymbolSize( 2 );
			}

			// Runs only after the PostScript options are set, while the page lock is still held.
			reformat();				// Lay out the graphs.
		}	// end synchronized
	}

	/** Reformat the page elements. */
	public void reformat() {
		synchronized( m_page ) {
			// Only PostScript pages have this flag turned off. Screen pages keep their own
			// setting.
			if( m_page instanceof PageOfPsGraphs ) {
				// Don't draw deleted points outside the graphs.
				java.util.List showList = m_page.getShowList();
				synchronized( showList ) {
					Iterator graphIter = showList.iterator();
					while( graphIter.hasNext() ) {
						Graph g = (Graph)( graphIter.next() );
						g.setDrawDeletedOutside( false );
					}
				}
			}

			// Kill all markups from before.
			m_page.deleteAllMarkups();

			// Copy the lines in the command history into text markups.
			int nLines = 0;
			java.util.List commandList = m_page.getCommandList();
			synchronized( commandList ) {
				Iterator commandIter = commandList.iterator();
				while( commandIter.hasNext() ) {
					String theCommand = "";
					String cmd = (String)( commandIter.next() );
					// Start fresh if an open was used - remove everything prior.
					int j = cmd.toUpperCase().indexOf( "OPEN" );
					if( j >= 0 ) {
						// An open drops the lines written so far and restarts the count. Only the
						// last open and the overlays after it stay on the page.
						m_page.deleteAllMarkups();
						nLines = 0;
						// Skips the keyword plus one separator character, so "open a.dat" becomes
						// "a.dat". The overlay branch skips 7+1 characters the same way.
						j += 5;
					} else {						// Don't bother with anything but opens and overlays.
						j = cmd.toUpperCase().indexOf( "OVERLAY" );
						if( j >= 0 )
							j += 8;
						else
							continue;
					}
					
					// Now, steal all chars of the line up to after the command type.
					for( int i=j; i < cmd.length(); i++ ) {
						// Each backslash in the command appears twice in the markup text, so
						// "C:\x" becomes "C:\\x".
						theCommand = theCommand + cmd.charAt(i);
						// Double each backslash.
						if( cmd.charAt(i)  == '\\' )
							theCommand = theCommand + '\\';
					}

					// Put the command text on the page, one line below the previous one.
					TextMarkup tm = new TextMarkup();
					tm.setText( theCommand );
					tm.setPsFont( "Helvetica-Oblique" );
					tm.setPsFontSize( 12.0f );
					tm.x = 1.0f;
					tm.y = 1.0f;
					tm.xPointOffset = -95.0f;
					// Reads nLines before the post-increment on the next offset. Line 0 gets -75
					// points and -10 screen units; line 2 gets -47 and 50.
					tm.yPointOffset = -75 + 14*nLines;
					tm.xScreenOffset = -500.0f;
					tm.yScreenOffset = -10 + 30*nLines++;
					tm.setCoordinateLevels( 1, 1 );
					tm.xJustification = 2;
					tm.setUserChangeable( false );
					m_page.add( tm );
				}	// end loop through command history
			}	// end synchronized
		
			// Write date and time.
			TextMarkup tm2 = new TextMarkup();
			GregorianCalendar cal = new GregorianCalendar();
			// 3 is DateFormat.SHORT, used for both the date and the time style.
			tm2.setText( DateFormat.getDateTimeInstance( 3, 3 ).format( cal.getTime() ) );
			tm2.setPsFont( "Helvetica-Oblique" );
			tm2.setPsFontSize( 12.0f );
			tm2.x = 0.0f;
			tm2.y = 1.0f;
			tm2.xPointOffset = 50.0f;
			tm2.yPointOffset = -65.0f;
			tm2.xScreenOffset = 0.0f;
			tm2.yScreenOffset = 5.0f;
			tm2.setCoordinateLevels( 1, 1 );
			tm2.xJustification = 1;
			tm2.setUserChangeable( false );
			m_page.add( tm2 );
		
			layoutGraphs();
			// Cleared only after the layout has been done.
			m_page.m_bNeedsReformat = false;
		}	// end synchronized
	}

	/** Spread the graphs evenly. */
	public void layoutGraphs() {
		if( m_page instanceof PageOfPsGraphs )
			layoutPsGraphs();
		else
			layoutScreenGraphs();
	}

	/** Spread the graphs evenly. */
	protected void layoutScreenGraphs() {
		int xPosition = 0;	// position of graph on page
		float sumXRatio = 0.0f;
		int yPosition = 0;
		float sumYRatio = 0.0f;

		// Calculate graph size ratios.
		java.util.List showList = m_page.getShowList();
		synchronized( showList ) {
			// An empty show list divides by zero in float, giving Infinity rather than an
			// exception. Neither loop then runs.
			float graphHeight = m_page.getContentRect().height/(float)( m_page.getShowList().size() );
			float graphWidth = m_page.getContentRect().width;
			int nGraph = 0;

			Iterator graphIter = showList.iterator();
			while( graphIter.hasNext() ) {
				Graph g = (Graph)( graphIter.next() );
				// Only the first graph in the show list shows its x text.
				if( nGraph++ == 0 ) {	// Only the first graph shows x text
					g.setShowXtext( true );
				} else {
					g.setShowXtext( false );
				}
				// The frame must be laid out now so its size relative to the local rect can be
				// measured.
				g.layoutFrame();		// Must have frame sized temporarily
				Rectangle2D.Double frameRect = g.getFrameRect();

				sumXRatio = (float)( sumXRatio + frameRect.width/g.getLocalRect().width );
				sumYRatio = (float)( sumYRatio + frameRect.height/g.getLocalRect().height );
			}
			float xRatio = sumXRatio/showList.size();
			float yRatio = sumYRatio/showList.size();

			graphIter = showList.iterator();
			nGraph = 0;
			while( graphIter.hasNext() ) {
				Graph g = (Graph)( graphIter.next() );

				// Calculate graph size.
				Rectangle2D.Double frameRect = g.getFrameRect();
				float localXRatio = (float)(frameRect.width/g.getLocalRect().width);
				float localYRatio = (float)(frameRect.height/g.getLocalRect().height);
				// A graph whose frame fills less of its rect than average gets a bigger share.
				// With an average ratio of 0.8 and its own ratio of 0.6, it gets 1.33 times the
				// even height.
				float graphXRatio = xRatio/localXRatio;
				float graphYRatio = yRatio/localYRatio;

				int newDx = 0;
				int newDy = 0;
				// The last graph takes whatever content space remains, so truncation to int leaves
				// no gap at the edge. xPosition stays 0, so its width is the full content width.
				if( graphIter.hasNext() ) {
					newDx = (int)( graphWidth * graphXRatio );
					newDy = (int)( graphHeight * graphYRatio );
				} else {
					newDx = m_page.getContentRect().width - xPosition;
					newDy = m_page.getContentRect().height - yPosition;
				}
				// The graph being moved keeps its size and place, but yPosition still advances so
				// the graphs below keep their slots.
				if( g != m_page.getMovingGraph() ) {
					g.setSize( newDx, newDy );
					g.setXPosition( xPosition );
					g.setYPosition( yPosition );
				}
				yPosition += newDy;

				float newXScale = 1.0f;
				// A zero size keeps a scale of 1.0 instead of dividing by zero.
				if( newDy != 0 )
				   newXScale = m_page.getHeight()/(float)( newDy );
				g.setXTickScale( newXScale );
				float newYScale = 1.0f;
				if( newDx != 0 )
				   newYScale = m_page.getHeight()/(float)( newDx );
				g.setYTickScale( newYScale );

				// Lays the frame out again at its final size.
				g.layoutFrame();
			}	// end loop through graphs
		}	// end synchronized
	}

	/**
	* Set the size and scale of all the graphs for PostScript, the same way as on screen.
	*/
	protected void layoutPsGraphs() {
		// PostScript pages use the screen layout unchanged.
		layoutScreenGraphs();
	}

}	// end class WorkingFormatter
