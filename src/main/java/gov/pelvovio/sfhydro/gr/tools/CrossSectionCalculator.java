package gov.pelvovio.sfhydro.gr.tools;

import gov.pelvovio.gr.GrObject;
import gov.pelvovio.gr.data.DataSeries;
import gov.pelvovio.gr.data.XyDataSeries;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
* This guy joins a grid and a cross section and creates a new cross section in which
* the independent variables are stream distance and depth.
*/
public class CrossSectionCalculator extends GrObject implements ActionListener {
	protected DataSeries m_surfaceDs = null;
	protected DataSeries m_inputCsDs = null;
	protected DataSeries m_outputCsDs = null;

	/**
	 * Written by determineExitPoint and read right afterwards by travelLineSegment. This shared
	 * state means one traversal must run at a time.
	 */
	protected int m_exitWall = 0;	// -1=none, 0=bottom, 1=right, 2=top, 3=left wall

	/** Icon for tree control */
	public static ImageIcon TREE_ICON = new ImageIcon( System.getProperty( "gov.pelvovio.gr.grhome" ) + "/res/GrObject/CrossSectionCalculator.gif" );

	//--------------------- GrObject functions ------------------------------------------

	/** Specify which children you will take and take them.  Reject other stuff. */
	public boolean add( GrObject go ) {
		// Don't take the same child twice.
		if( m_children.contains( go ) )
			return false;

		boolean bSuccess = false;

		// We can identify a cross section and plan view surface ds by number of dimensions.
		if( go instanceof DataSeries ) {
			// go is added and observed after the loop, only when it is accepted.
			DataSeries ds = (DataSeries)go;
			// Only take series of two or three dimensions.
			if( ds.getNumDimensions() == 2 || ds.getNumDimensions() == 3 ) {
				// Remove earlier children of the same dimension.
				Iterator childIter = m_children.iterator();
				while( childIter.hasNext() ) {
					DataSeries qds = (DataSeries)childIter.next();
					if( qds.getNumDimensions() == ds.getNumDimensions() ) {
						// Keep the output ds.
						if( qds != m_outputCsDs )
							childIter.remove();
					}
				}
				m_children.add( ds );
				// Listen for updates so we know when to recalculate.
				ds.addObserver( this );
				bSuccess = true;
			}	// end if two or three dimensions
			// Are the ds our surface or our input cross section?
			if( ds.getNumDimensions() == 3 ) {
				m_surfaceDs = ds;
			}
			if( ds.getNumDimensions() == 2 ) {
				m_inputCsDs = ds;
			}
		}	// end if ds

		// Called on every add. It does nothing until both a surface and an input cross section
		// exist.
		recalculate();
		return bSuccess;
	}

	/** Children can't be cleared. */
	public void clear() {
		return;
	}

	/** Children can't be removed. */
	public GrObject remove( int index ) {
		return null;
	}

	/** Children can't be removed. */
	public boolean remove( GrObject go ) {
		return false;
	}

	/** Retrieve the ImageIcon used in trees to represent this object. */
	public ImageIcon getTreeIcon() {
		return TREE_ICON;
	}

	// --------------------- Other functions ----------------------------------------------------------

	/** Recalculate the output data according to the options specified. */
	public void recalculate() {
		// Both inputs are required.
		if( m_inputCsDs == null )
			return;
		if( m_surfaceDs == null )
			return;

		// Need an output ds.
		if( m_outputCsDs == null ) {
			// Created once and then reused on later recalculations.
			m_outputCsDs = new XyDataSeries();
			m_outputCsDs.setTitle( "Output Cross Section" );
			m_children.add( m_outputCsDs );
		}

		ArrayList ar = getOutputPoints();
		m_outputCsDs.setArray( ar );
	}

	/**
	* Calculate a list of output points from the input cross section and the surface grid.
	* @return the output points
	*/
	public ArrayList getOutputPoints() {
		// The list alternates gamma (distance along the section) and depth, starting with gamma 0.
		ArrayList ar = new ArrayList();

		// First gamma.
		ar.add( new Float( 0.0f ) );

		// Go from point to point in the input xy ds.  Will calculate the gamma
		// between consecutive input points.
		float[] inPoints = m_inputCsDs.getArray();
		// Input is flat x,y pairs, and each pass handles the segment from point i/2 to the next
		// point. With fewer than two points the result is just [0].
		for( int i=0; i < inPoints.length-2; i=i+2 ) {
			// Join this segment to the previous one.
			if( i > 0 ) {
				// Drops the previous segment's closing depth, leaving its final gamma. The next
				// depth pairs with that gamma, so gamma keeps adding up across segments.
				ar.remove( ar.size()-1 );	// get rid of last value
			}
			float[] inPoint = new float[2];
			float[] outPoint = new float[2];
			inPoint[0] = inPoints[i];
			inPoint[1] = inPoints[i+1];
			outPoint[0] = inPoints[i+2];
			outPoint[1] = inPoints[i+3];
			travelLineSegment( ar, inPoint, outPoint );
		}

		return ar;
	}

	/** From a given start pt to end pt, find all the grid cells that must be crossed. */
	public void travelLineSegment( ArrayList ar, float[] inPoint, float[] outPoint ) {
		float[] currPoint = new float[2];
		currPoint[0] = inPoint[0];
		currPoint[1] = inPoint[1];
		float[] currCell = getCell(currPoint);
		float[] exitPoint;
		float[] endCell = getCell(outPoint);
		float currGamma = 0.0f;
		boolean bEnd = false;

		while( !bEnd ) {
			// The walk stops once the current point is strictly inside the end cell or exactly on
			// the end point. A point on a cell wall fails the strict test.
			if( currPoint[0] > endCell[3] && currPoint[0] < endCell[6] && currPoint[1] > endCell[4] && currPoint[1] < endCell[10] )
				bEnd = true;
			if( currPoint[0] == outPoint[0] && currPoint[1] == outPoint[1] )
				bEnd = true;

			// Add intercept and zeta.
			float zetaValue = getZatPointInCell( currPoint, currCell );
			ar.add( new Float( -zetaValue ) );	// zeta is the negative of surface interpolation

			// Determine end point of the segment.
			if( bEnd )
				exitPoint = outPoint;
			else
				exitPoint = determineExitPoint( currPoint, outPoint, currCell );

			// Increase gamma between current point and the exit point.
			float dx = exitPoint[0] - currPoint[0];
			float dy = exitPoint[1] - currPoint[1];
			float dGamma = (float)( Math.sqrt( dx*dx + dy*dy ) );
			// The element two back is the gamma of the pair just started, because -zeta was
			// appended last. For example, [0, -z] gives 0 + dGamma.
			currGamma = ((Float)(ar.get( ar.size()-2 ))).floatValue() + dGamma;
			ar.add( new Float( currGamma ) );
			
			float alpha = getZatPointInCell( exitPoint, currCell );
			ar.add( new Float( -alpha ) );

			// Starts a new pair at the same gamma. The next cell's depth then makes a vertical
			// step in the profile where the two cells meet.
			ar.add( new Float( currGamma ) );	// this is for two segments intersecting in the middle of a cell

			if( !bEnd ) {
				// Determine current cell from exit point.

				// Mirror the cell center across the exit wall to get a point in the next cell.
				float[] testPoint = new float[2];
				switch( m_exitWall ) {
				case 0:
					testPoint[0] = currCell[0];
					// Reflecting the center across the wall, 2*wall - center, lands in the middle
					// of the neighbour cell. A center at y=5 with bottom at 4 gives y=3.
					testPoint[1] = 2*currCell[4]-currCell[1];
					break;
				case 1:
					testPoint[1] = currCell[1];
					testPoint[0] = 2*currCell[6]-currCell[0];
					break;
				case 2:
					testPoint[0] = currCell[0];
					testPoint[1] = 2*currCell[10]-currCell[1];
					break;
				case 3:
					testPoint[1] = currCell[1];
					testPoint[0] = 2*currCell[3]-currCell[0];
					break;
				default:	// bumping into no wall
					// Wall -1 means the end point was taken as the exit point, so the end point's
					// cell is used next.
					testPoint[0] = outPoint[0];
					testPoint[1] = outPoint[1];
					break;
				}	// end switch

				// Find the cell containing the test point.
				currCell = getCell(testPoint);
				
			} else {
				// End point is unusual.
				float zetaEnd = getZatPointInCell( outPoint, currCell );
				// Closes the last pair, so the list always holds an even count.
				ar.add( new Float( -zetaEnd ) );
			}

			// Use the exit point for the next starting point.
			currPoint[0] = exitPoint[0];
			currPoint[1] = exitPoint[1];

		}	// end while more to process
	}
	
	/**
	* From a given point, find the cell.  If the point is outside the grid,
	* then construct a cell of the grid's cell size, aligned with the grid, that
	* contains the point.
	*/
	public float[] getCell(float[] pt) {
		float[] theCell = null;		// result
		float[] surfaceArray = m_surfaceDs.getArray();
		// Each cell is 5 points of x,y,z. Indices 3, 6, 4 and 10 are read as the left, right,
		// bottom and top bounds.
		int nCells = m_surfaceDs.getNumPoints()/5;

		// Find the cell in the grid if inside.
		for( int i=0; i < nCells; i++ ) {	// loop through cells
			int j = i*15;		// each cell is 5 points of 3 values in the array
			if( pt[1] >= surfaceArray[j+4] ) {	// y on or above bottom
				if( pt[1] < surfaceArray[j+10] ) {	// y below top
					if( pt[0] >= surfaceArray[j+3] ) {	// x on or right of left 
						if( pt[0] < surfaceArray[j+6] ) {	// x left of right (phew)
							theCell = new float[15];
							for( int k=0; k < 15; k++ )	// copy cell to output
								theCell[k] = surfaceArray[j+k];
							return theCell;
						}
					}	// end if right of left
				}	// end if below top
			} else {	// point is beneath bottom
				// This assumes cells are listed by non-decreasing bottom.
				break;	// The cell can't appear any farther down the list, so quit the search.
			}	// end if point is lower than bottom
		}	// end go through cells

		// If it made it this far, we have no cell.  Extrapolate a new one.
		float unitX = surfaceArray[6] - surfaceArray[3];
		float unitY = surfaceArray[10] - surfaceArray[4];

		// Place an imaginary origin at the left of the ds.
		float phantomX = surfaceArray[3] % unitX;
		float phantomY = surfaceArray[4] % unitY;

		// These modulii tell us how far an extension cell is from the origin.
		float xMod = (float)( ((pt[0]-phantomX)%unitX + unitX)%unitX );
		float yMod = (float)( ((pt[1]-phantomY)%unitY + unitY)%unitY );

		// Place the cell so it will close the gap that the point exceeds the boundaries.
		float extX = pt[0] - xMod;
		float extY = pt[1] - yMod;

		// Now construct, populate and return the cell.
		theCell = new float[15];
		theCell[0] = (float)( extX + unitX*0.5f );
		theCell[1] = (float)( extY + unitY*0.5f );
		// Extrapolated cells have every z set to 0.
		theCell[2] = 0.0f;
		theCell[3] = extX;
		theCell[4] = extY;
		theCell[5] = 0.0f;
		theCell[6] = extX + unitX;
		theCell[7] = extY;
		theCell[8] = 0.0f;
		theCell[9] = extX + unitX;
		theCell[10] = extY + unitY;
		theCell[11] = 0.0f;
		theCell[12] = extX;
		theCell[13] = extY + unitY*0.5f;
		theCell[14] = 0.0f;
		return theCell;
	}

	/**
	* Determine Z value for a point in the cell.  This will be a weighted average based
	* on the distance of the point from each corner point.
	*/
	public float getZatPointInCell(float[] pt, float[] theCell) {
		float dx0 = (float)( Math.abs(pt[0]-theCell[3]));
		float dx1 = (float)( Math.abs(pt[0]-theCell[6]));
		float dx2 = (float)( Math.abs(pt[0]-theCell[9]));
		float dx3 = (float)( Math.abs(pt[0]-theCell[12]));
		float dy0 = (float)( Math.abs(pt[1]-theCell[4]));
		float dy1 = (float)( Math.abs(pt[1]-theCell[7]));
		float dy2 = (float)( Math.abs(pt[1]-theCell[10]));
		float dy3 = (float)( Math.abs(pt[1]-theCell[13]));

		float area0 = dx0*dy0;	// weights are the product of the differential sides
		float area1 = dx1*dy1;
		float area2 = dx2*dy2;
		float area3 = dx3*dy3;

		// Each corner's z is weighted by the area between the point and the opposite corner, so
		// the nearer corner counts more. A zero-size cell gives 0/0, which is NaN.
		float avgAlpha = (	area2 * theCell[5] +
							area3 * theCell[8] + 
							area0 * theCell[11] + 
							area1 * theCell[14] )/(area0 + area1 + area2 + area3);
		return avgAlpha;
	}

	/**
	* Find the exit point for one cell, one wall, one segment.
	* @return The exit point.  Basically this is the end point if it is inside the cell.
	*/
	public float[] determineExitPoint( float[] a, float[] b, float[] theCell ) {
		float[] exitPoint = new float[2];

		// If the end point is inside the cell, return it as the exit point.  Set the exit wall
		// accordingly.
		if( b[0] > theCell[3] && b[0] < theCell[6] && b[1] > theCell[4] && b[1] < theCell[10] ) {
			exitPoint[0] = b[0];
			exitPoint[1] = b[1];
			m_exitWall = -1;
			return exitPoint;
		}
		
		float dx = b[0] - a[0];
		float dy = b[1] - a[1];
		boolean bLeft = false;
		boolean bBottom = false;
		// bLeft is true when the segment heads toward +x, so only the right wall is tried.
		// Otherwise only the left wall is tried.
		if( dx > 0 )
			bLeft = true;
		if( dy > 0 )
			bBottom = true;

		float xDistance;
		float yDistance;
		float dWall;

		// Try right wall first. If bLeft is false, skip.
	   	if( bLeft ) {
			xDistance = theCell[6] - a[0];
			dWall = dy*(xDistance/dx);
			yDistance = a[1] + dWall;	// store temporarily
			if( yDistance > theCell[7] && yDistance < theCell[10] ) {
				exitPoint[0] = theCell[6];
				exitPoint[1] = yDistance;
				m_exitWall = 1;
				return exitPoint;
			}
		}

		// Try left wall.
		if( !bLeft ) {
			xDistance = theCell[3] - a[0];
			// When dx is 0 this divides by zero in float. The bound checks then fail and the top
			// and bottom walls are tried.
			dWall = dy*(xDistance/dx);
			yDistance = a[1] + dWall;
			if( yDistance > theCell[7] && yDistance < theCell[10] ) {
				exitPoint[0] = theCell[3];
				exitPoint[1] = yDistance;
				m_exitWall = 3;
				return exitPoint;
			}
		}

		// Try top wall.
		if( bBottom ) {
			yDistance = theCell[10] - a[1];
			dWall = dx*(yDistance/dy);
			xDistance = a[0] + dWall;
			if( xDistance > theCell[3] && xDistance < theCell[6] ) {
				exitPoint[0] = xDistance;
				exitPoint[1] = theCell[10];
				m_exitWall = 2;
				return exitPoint;
			}
		}

		// Try bottom wall.
		if( !bBottom ) {
			yDistance = theCell[4] - a[1];
			dWall = dx*(yDistance/dy);
			xDistance = a[0] + dWall;
			if( xDistance > theCell[3] && xDistance < theCell[6] ) {
				exitPoint[0] = xDistance;
				exitPoint[1] = theCell[4];
				m_exitWall = 0;
				return exitPoint;
			}
		}

		// If it is not inside the cell or on any of the walls, take the end point as the exit point.
		exitPoint[0] = b[0];
		exitPoint[1] = b[1];
		m_exitWall = -1;
		return exitPoint;
	}

	// --------------------- Navigate the data ------------------------------------------

	/**
	* Detect other input.
	* @param observed   The observed object.
	* @param obj		Observed object's description of the change.
	*/
	public void update( GrObject observed, Object obj ) {
		// If the surface or the input cross section changed, just recalculate.
		if( observed == m_surfaceDs || observed == m_inputCsDs ) {
			recalculate();
		}
	}

	public JMenuItem getMenuCommands() {
		JMenu jmParent = new JMenu( "Cross Section Calculator" );

		JMenuItem jmRecalc = new JMenuItem( "Calculate" );
		jmRecalc.addActionListener( this );
		jmParent.add( jmRecalc );

		return jmParent;
	}

	/**
	* Handle menu commands.
	* @param e		The menu event.
	*/
	public void actionPerformed( ActionEvent e ) {
		String sCmd = ((JMenuItem)(e.getSource())).getText();
		// Menu items are matched by their text.
		if( sCmd.equals( "Calculate" ) )
			recalculate();
	}

	//--------------------- Housekeeper functions --------------------------------------------

	/**
	* Get info about the CrossSectionCalculator in a human friendly manner.
	*/
	public String toString() {
		return "Cross Section Calculator";
	}

}
