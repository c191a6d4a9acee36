package gov.pelvovio.sfhydro.si3d;

import gov.pelvovio.gr.GrHashList;
import gov.pelvovio.gr.GrObject;
import gov.pelvovio.gr.GrObjectContainer;
import gov.pelvovio.gr.GrProperty;
import gov.pelvovio.gr.ObjectEffigy;
import gov.pelvovio.gr.data.DataDimension;
import gov.pelvovio.gr.data.DataSeries;
import gov.pelvovio.gr.data.XyDataSeries;
import gov.pelvovio.gr.tools.DimensionOrganizer;
import gov.pelvovio.gr.visual.Curve;
import gov.pelvovio.gr.visual.GraphicalElement;
import gov.pelvovio.gr.visual.gl.GlCurve;
import gov.pelvovio.gr.visual.gl.GlParticleAnimation;
import gov.pelvovio.gr.visual.gl.GlRectAnimation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * An object capable of tracking particles
 */

public class ParticleTracker extends GrObject implements ActionListener
{
	/**
	 * Threshold below which velocities, gradients and offsets count as zero in findCase,
	 * positionAtTime and the stall test in track.
	 */
	protected float m_nearZero = (float) .000000001; // Smallest difference that will not be treated as zero.
//----------------------------------------------------------------------------------------PUBLIC-----

	public ParticleTracker()
	{
	}

	/**
	 * Accepts bathymetry, model output, data series and graphical elements, and returns false for
	 * anything else. Effigies are unwrapped first, so the subject itself is stored.
	 */
	public boolean add( GrObject object )
	{
		// Remove encapsulation.
		while ( object instanceof ObjectEffigy )
		{
			object = ((ObjectEffigy)object).getSubject();
		}
		// Only one bathymetry at a time.
		if ( object instanceof Bathymetry )
		{
			for ( Iterator iterator = m_children.iterator(); iterator.hasNext(); )
			{
				if ( iterator.next() instanceof Bathymetry )
				{
					iterator.remove();
				}
			}
			// After super.add the object is moved to the front of the children list, and any
			// earlier object of the same kind has already been removed.
			super.add( object );
			m_children.remove( object );
			m_children.add( 0, object );
			return true;
		}
		// Only one model output at a time.
		if ( object instanceof Si3dOutput )
		{
			for ( Iterator iterator = m_children.iterator(); iterator.hasNext(); )
			{
				if ( iterator.next() instanceof Si3dOutput )
				{
					iterator.remove();
				}
			}
			super.add( object );
			m_children.remove( object );
			m_children.add( 0, object );
			return true;
		}
		// DataSeries
		if ( object instanceof DataSeries )
		{
			// Data series skip super.add and go straight into the children list.
			DataSeries dataSeries = (DataSeries)object;
			m_children.add( dataSeries );
			return true;
		}
		// Graphical Elements
		if ( object instanceof GraphicalElement )
		{
			m_children.add( object );
			return true;
		}
		return false;
	}

	public void recalculate()
	{
		// Get the data to run the tracking.
		GrObjectContainer objectContainer = new GrObjectContainer();
		Bathymetry bathymetry = null;
		for ( GrObject object : (List<GrObject>)m_children )
		{
			if ( object instanceof Bathymetry )
			{
				bathymetry = (Bathymetry)object;
			}
		}
		if ( bathymetry == null )
		{
			return;
		}

		// Get the lookup array.
		int[] index3DArray = bathymetry.get3DIndexArray();
		int[] lookup3DArray = bathymetry.get3DLookupArray( index3DArray );

		// Create a domain graph.
		DataSeries series = bathymetry.getBathymetrySeries();
		// Grid sizes come from the rounded maximum cell indices, so a maximum x of 159.6 gives nx
		// = 161. nz gets no extra 1.
		int nx = (int)( series.getMax( 0 ) + .5 ) + 1;
		int ny = (int)( series.getMax( 1 ) + .5 ) + 1;
		int nz = (int)( series.getMax( 2 ) + .5 );
		// Four floats per cell: layer, x, y and the lookup entry. The lookup is laid out with k
		// fastest, then i, then j: index = k + i*nz + j*nz*nx.
		float[] domainData = new float[ nx * ny * nz * 4 ];
		int index = 0;
		for ( int k = 0; k < nz; k++ )
		{
			for ( int i = 0; i < nx; i++ )
			{
				for ( int j = 0; j < ny; j++ )
				{
					domainData[index++] = (float)k;
					domainData[index++] = i * 500;
					domainData[index++] = j * 500;
					domainData[index++] = lookup3DArray[(i * nz) + (j * nz * nx) + k];
				}
			}
		}
		GlRectAnimation gItem0 = new GlRectAnimation();
		gItem0.add( new DataSeries( domainData, 4 ) );
		add( gItem0 );

		// Create some particles and track them.
		ArrayList trackedParticles = new ArrayList();
		ArrayList paths = new ArrayList();
		// Seeds every third cell of a 160 by 160 patch in layer 1. With variables and timeStep 0,
		// getLookupIndex returns the raw lookup entry, so only cells with a non-negative entry are
		// tracked.
		for ( int i = 0; i < 160; i += 3 )
		{
			for ( int j = 0; j < 160; j += 3 )
			{
				System.out.println( "\nTracking..." );
				if ( getLookupIndex( i, j, 1, nx, ny, nz, 0, 0, 0, lookup3DArray ) >= 0 )
				{
					// The seed sits 4 units inside the cell corner, at depth 2.6.
					DataSeries trackedParticle = track( ( i * 500 ) + 4, ( j * 500 ) + 4, (float)2.6 );
					// A particle is dropped when no path is returned or dimension 1 and dimension 2 both span 1 or less.
					if (
							trackedParticle != null && (
							trackedParticle.getMax( 1 ) - trackedParticle.getMin( 1 ) > 1 ||
							trackedParticle.getMax( 2 ) - trackedParticle.getMin( 2 ) > 1 )
					)
					{
						GrHashList hashList = new GrHashList();
						DataDimension association = trackedParticle.getDimension( 1 );
						hashList.put( association, association.getAssociatedSeries() );
						association = trackedParticle.getDimension( 2 );
						hashList.put( association, association.getAssociatedSeries() );
						// Dimensions 1 and 2 (X and Y) are merged into one XY series whose array
						// holds x,y pairs.
						XyDataSeries combinedDimensions = (XyDataSeries)DimensionOrganizer.combine( hashList, false );
						paths.add( combinedDimensions.getArray() );
						trackedParticles.add( trackedParticle );
					}
				}
			}
		}

		// Create a 2-D curve from the paths.
		int[] pathPointer = new int[ paths.size() * 2 ];
		int arrayLength = 0;
		int index2 = 0;
		int maxParticles = 0;
		// Create an index array tied to a single graphic type array.
		for ( float[] path : (ArrayList<float[]>)paths )
		{
			int currentLength = path.length;
			// pathPointer holds the first and last point index of each path in the joined array.
			// Paths of 10 and 6 floats give [0, 4, 5, 7].
			pathPointer[index2] = arrayLength / 2;
			arrayLength += currentLength;
			pathPointer[index2 + 1] = ( arrayLength - 2 ) / 2;
			index2 += 2;
			// arrayLength only grows, so maxParticles ends as the total point count over all
			// paths.
			if ( arrayLength / 2 > maxParticles )
			{
				maxParticles = arrayLength / 2;
			}
		}

		// Create the particle array.
		int particleArrayLength = ( arrayLength / 2 ) * 3; // Final output form.
		float[] particleArray = new float[ arrayLength ];
		index2 = 0;
		for ( float[] path : (ArrayList<float[]>)paths )
		{
			for ( int i = 0; i < path.length; i++ )
			{
				particleArray[index2++] = path[i];
			}
		}
		// Create a curve object.
		XyDataSeries dataSeries = new XyDataSeries( particleArray );
		dataSeries.setTitle( "Particle Paths" );
		GrObject gItem2 = new GlCurve( dataSeries );
		int[] lineGroups = pathPointer;
		((Curve)gItem2).setSegmentIndexes( lineGroups );
		add( gItem2 );

		// Create the particle array.
		float[] particleData = new float[particleArrayLength]; // Final Form.
		int particleIndex = 0;
		// Output is time-major: point i of every particle comes before point i+1. The inner loop
		// stops at the first particle with i or fewer points, so later particles are skipped for
		// that index.
		for ( int i = 0; i < maxParticles; i++ )
		{
			for ( DataSeries particle : (ArrayList<DataSeries>)trackedParticles )
			{
				if ( particle.getCount() <= i )
				{
					break;
				}
				float[] array = particle.getArray();
				int numDimensions = particle.getNumDimensions();
				particleData[particleIndex++] = array[i * numDimensions + 0]; // Time
				// X and Y are shifted back by 500 for the animation.
				particleData[particleIndex++] = array[i * numDimensions + 1] - 500; // X
				particleData[particleIndex++] = array[i * numDimensions + 2] - 500; // Y
			}
		}

		// Create a 2-D GlParticleAnimation Item
		DataSeries dataSeries0 = new DataSeries( particleData, 3 );
		dataSeries0.setTitle( "Time-X-Y Particle Paths" );
		GlParticleAnimation glParticleAnimation = new GlParticleAnimation( );
		glParticleAnimation.add( dataSeries0 );
		add( glParticleAnimation );
	}

	/**
	 * Returns one Time, X, Y, Z row per model time step, or null when either the bathymetry or the
	 * model output is missing.
	 */
	public DataSeries track( float x, float y, float z )
	{
		Bathymetry bathymetry = null;
		Si3dOutput model = null;
		for ( GrObject object : (List<GrObject>)m_children )
		{
			if ( object instanceof Bathymetry )
			{
				bathymetry = (Bathymetry)object;
			}
			if ( object instanceof Si3dOutput )
			{
				model = (Si3dOutput)object;
			}
		}
		if ( bathymetry == null || model == null )
		{
			return null;
		}
		// Get the properties.
		GrHashList bathymetryProperties = bathymetry.getProperties();
		float xSpacing = ((Float)((GrProperty)bathymetryProperties.get( "xSpacing" )).value).floatValue();
		float ySpacing = ((Float)((GrProperty)bathymetryProperties.get( "ySpacing" )).value).floatValue();
		float zSpacing = ((Float)((GrProperty)bathymetryProperties.get( "zSpacing" )).value).floatValue();
		float timeOffset = model.getJulianStartTime();
		GrHashList modelProperties = model.getProperties(); // Get the run time info.
		GrProperty sec = (GrProperty)modelProperties.get( "timeStepInSeconds" );
		float secValue = ((Long)(sec.value)).floatValue();
		// Time step in days: 30 seconds gives about 0.000347.
		float timeStep = secValue / 86400;
		int[] index3DArray = bathymetry.get3DIndexArray();
		int[] lookup3DArray = bathymetry.get3DLookupArray( index3DArray );

		// Create a domain graph.
		DataSeries series = bathymetry.getBathymetrySeries();
		int nx = (int)( series.getMax( 0 ) + .5 ) + 1;
		int ny = (int)( series.getMax( 1 ) + .5 ) + 1;
		int nz = (int)( series.getMax( 2 ) + .5 );

		// Formulate an Initial path array.
		DataSeries velocityContainer = model.getContainerSeries( "3-D Variables" );
		int variables = velocityContainer.getNumDimensions();
		float[] velocityArray = velocityContainer.getArray();
		int[] areaArray = index3DArray; // Areas with non-trivial values.
		// index3DArray holds three ints per wet cell, and the velocity series holds numAreas
		// records per time step, so count / numAreas is the number of steps.
		int numAreas = areaArray.length / 3;
		int numTimeSteps = velocityContainer.getCount() / numAreas;
		float[] pathArray = new float[numTimeSteps * 4]; // Time, X, Y, Z format.
		pathArray[0] = timeOffset; // Time
		pathArray[1] = x; // X
		pathArray[2] = y; // Y
		pathArray[3] = z; // Z

		float[] xyz = {0, 0, 0}; // i, j, k position
		// Step 1. Determine the new position based on the current velocity and the time step.
		xyz[0] = pathArray[1] / xSpacing;
		xyz[1] = pathArray[2] / ySpacing;
		xyz[2] = pathArray[3] / zSpacing;
for ( int t = 0; t < numTimeSteps; t++ )
{
	// Fill out the rest of the array.
	float remainingTime = timeStep;
	while ( remainingTime > 0 ) // Calculate successive positions.
	{
		pathArray[ t * 4 ] = t * timeStep; // Time.

		// Step in directions aligned with the computational grid.
		float xyzTol = (float).001;
		// Variable assignments
		int i = (int)(xyz[0]+0.5);
		int j = (int)(xyz[1]+0.5);
		int k = (int)(xyz[2]+0.5);

		// Grid bounds in the local coordinate system. (Margins to avoid roundoff problems.)
		float minRangeX = i - .5f - xyzTol;
		float maxRangeX = i + .5f + xyzTol;
		float minRangeY = j - .5f - xyzTol;
		float maxRangeY = j + .5f + xyzTol;
		float minRangeZ = k - .5f - xyzTol;
		float maxRangeZ = k + .5f + xyzTol;
		// Conversion constants.
		float g = (float)200; // Scaling factor for the velocities.
		// With xSpacing 500, xConversion is 86400/50000 = 1.728. A stored value of 200, after
		// division by g, becomes 1.728 cells per day.
		float xConversion =  86400 / ( 100 * xSpacing ); // Spacing converted from meters to centimeters.
		float yConversion =  86400 / ( 100 * ySpacing );
		// Initial state at cursor...
		// xyz = local coordinates
		// xyzTol = local rounding error tolerance
		// i-k,x-z = array coordinates
		float dx = xyz[0] - minRangeX; // 0 to 1
		float dy = xyz[1] - minRangeY;
		float dz = xyz[2] - minRangeZ;

		// Calculate the differential coefficients...
		// Velocities
		int xA = getLookupIndex( i, j, k, nx, ny, nz, variables, t, numAreas, lookup3DArray );
		float ux0 = (  getVar( xA, velocityArray, 0 ) / g ) * xConversion;
		float vy0 = (  getVar( xA, velocityArray, 1 ) / g ) * yConversion;
		getVar( xA, velocityArray, 2 );
		float wz0 = 0; // Vertical velocities are not used.
		// Convergence bases
		xA = getLookupIndex( i - 1, j, k, nx, ny, nz, variables, t, numAreas, lookup3DArray );
		float ux1 = (  getVar( xA, velocityArray, 0 ) / g ) * xConversion;
		xA = getLookupIndex( i, j - 1, k, nx, ny, nz, variables, t, numAreas, lookup3DArray );
		float vy1 = (  getVar( xA, velocityArray, 1 ) / g ) * yConversion;
		xA = getLookupIndex( i, j, k - 1, nx, ny, nz, variables, t, numAreas, lookup3DArray );
		getVar( xA, velocityArray, 2 );
		float wz1 = 0;
		System.out.println( "I=" + i + ", J=" + j + ", K=" + k + ", X=" + xyz[0] + ", Y=" + xyz[1] + ", Z=" + xyz[2] + ", TR=" + remainingTime );
		System.out.println(  "U-E=" + ux0 + ", U-W=" + ux1 + ", " + "V-N=" + vy0 + ", V-S=" + vy1 + ", " + "W-T=" + wz0 + ", W-B=" + wz1 );

		// 3-D processing begins...
		float ux = ux0 - ux1;
		float vy = vy0 - vy1;
		// wz is always 0, so Z gets case 0 and an infinite exit time, and z0a equals the current
		// z.
		float wz = wz0 - wz1;
		float uxn = ux1 / ux;
		float vxn = vy1 / vy;
		float wzn = wz1 / wz;
		float uxr = ux * dx + ux1;
		float vyr = vy * dy + vy1;
		float wzr = wz * dz + wz1;
		float uxf = positionAtTime( ux, ux1, uxn, dx, remainingTime );
		float vyf = positionAtTime( vy, vy1, vxn, dy, remainingTime );
		float wzf = positionAtTime( wz, wz1, wzn, dz, remainingTime );

		// Test whether time step will be exceeded during the movement.
		float x0a = uxf + minRangeX;
		float y0a = vyf + minRangeY;
		float z0a = wzf + minRangeZ;
		// If running for the whole remaining time would leave the cell and the particle is not
		// stalled, it steps only as far as the first wall. Otherwise it takes the whole remaining
		// time in one move.
		if (
				( x0a >= maxRangeX || x0a <= minRangeX || y0a >= maxRangeY || y0a <= minRangeY || z0a >= maxRangeZ || z0a <= minRangeZ ) &&
				!( Math.abs( uxr ) < m_nearZero && Math.abs( vyr ) < m_nearZero && Math.abs( wzr ) < m_nearZero )
		)
		{
			float uxn0 = dx + uxn;
			// The upper wall sits at offset 1 + 2*xyzTol, because the bounds are widened by xyzTol
			// on both sides.
			float uxn1 = 1 + xyzTol + xyzTol + uxn;
			float vyn0 = dy + vxn;
			float vyn1 = 1 + xyzTol + xyzTol + vxn;
			float wzn0 = dz + wzn;
			float wzn1 = 1 + xyzTol + xyzTol + wzn;

			// Test for a non-time-limited exit condition...
			int uCase = findCase( ux, ux1, uxn0, uxn, uxn1, dx );
			int vCase = findCase( vy, vy1, vyn0, vxn, vyn1, dy );
			int wCase = findCase( wz, wz1, wzn0, wzn, wzn1, dz );

			float dxEntry = minRangeX - xyz[0];
			float dyEntry = minRangeY - xyz[1];
			float dzEntry = minRangeZ - xyz[2];
			float dxExit = maxRangeX - xyz[0];
			float dyExit = maxRangeY - xyz[1];
			float dzExit = maxRangeZ - xyz[2];
			// Determine the time to reach the cell boundary for each constituent.
			float timeToExitX = timeToBoundary( ux, ux1, uxn0, uxn, uxn1, dxEntry, dxExit, uCase );
			float timeToExitY = timeToBoundary( vy, vy1, vyn0, vxn, vyn1, dyEntry, dyExit, vCase );
			float timeToExitZ = timeToBoundary( wz, wz1, wzn0, wzn, wzn1, dzEntry, dzExit, wCase );
			//Calculate the time step to use for the first step...
			float dt = timeToExitX;
			if ( timeToExitY < dt )
			{
				dt = timeToExitY;
			}
			if ( timeToExitZ < dt )
			{
				dt = timeToExitZ;
			}
			// The floor of 1e-6 days keeps the loop moving when the particle sits on a wall and
			// its exit time rounds to zero.
			if ( dt < (float).000001 )
			{
				dt = (float).000001;
			}

			// Step to the wall or until the time step is exhausted.
			xyz[0] = positionAtTime( ux, ux1, uxn, dx, dt ) + minRangeX;
			xyz[1] = positionAtTime( vy, vy1, vxn, dy, dt ) + minRangeY;
			xyz[2] = positionAtTime( wz, wz1, wzn, dz, dt ) + minRangeZ;

			// Reduce the remaining time by the step taken.
			remainingTime -= dt;
		}
		else
		{
			// Must use all of the time step for the next event.
			remainingTime = -1;
			xyz[0] = x0a;
			xyz[1] = y0a;
			xyz[2] = z0a;
		}
	}
	//Update the final values of the array.
	pathArray[ t * 4 + 1 ] = xyz[0] * xSpacing;
	pathArray[ t * 4 + 2 ] = xyz[1] * ySpacing;
	pathArray[ t * 4 + 3 ] = xyz[2] * zSpacing;
	System.out.println( "Path " + pathArray[ t * 4 ] + ", " + pathArray[ t * 4 + 1 ] + ", " + pathArray[ t * 4 + 2 ] + ", " + pathArray[ t * 4 + 3 ] );
}
		return new DataSeries( pathArray, 4 );
	}
	/**
	 * Returns -1 for indices outside the grid or for cells with a negative lookup entry. Otherwise
	 * it adds the time-step offset to the entry and scales the sum by variables.
	 */
	public int getLookupIndex( int i, int j, int k, int nx, int ny, int nz, int variables, int timeStep, int numParticles, int[] lookup3DArray )
	{
		int result = -1; // No match.
		if ( i >= 0 && i < nx && j >= 0 && j < ny && k >= 0 && k < nz )
		{
			result = lookup3DArray[(i * nz) + (j * nz * nx) + k];
			if ( result >= 0 )
			{
				result = ( result + timeStep * numParticles ) * variables;
			}
		}
		return result;
	}
	/**
	 * Returns 0 for a negative index or one past the end, so callers read missing cells as still
	 * water.
	 */
	public float getVar( int index, float[] array, int dimension )
	{
		float value = 0;
		if ( index >= 0 && index + dimension < array.length )
		{
			value = array[index + dimension];
		}
		return value;
	}
	/**
	 * Classifies motion along one axis. Case 0 means the offset is near zero or nothing fits.
	 * Cases 1 to 4 mean the exponential solution reaches a wall, and case 5 means it never leaves.
	 * Cases 6 and 7 mean the gradient is near zero and the constant velocity m1 is positive or
	 * negative.
	 */
	public int findCase( float m, float m1, float mn0, float mn, float mn1, float dn )
	{
		// Test for a non-time-limited exit condition...
		int cas = 0;
		if ( Math.abs( dn ) < m_nearZero )
		{
			cas = 0;
		}
		else
		{
			// Test for a non-time-limited exit condition...
			if ( m > m_nearZero )
			{
				if ( mn0 > m_nearZero )
				{
					cas = 1; // Ran out of layer before hitting wall 0
				}
				else if ( mn0 < -m_nearZero )
				{
					cas = 2; // Wall 0 before layer
				}
			}
			else if ( m < -m_nearZero)
			{
				if ( mn > m_nearZero )
				{
					cas = 3; // Wall 1 before layer
				}
				else if ( mn1 < -m_nearZero )
				{
					cas = 4; // Ran out of layer before hitting wall 1.
				}
				else if ( mn < m_nearZero && mn1 > -m_nearZero )
				{
					cas = 5; // No exit. All values stay negative.
				}
			}
			else // m ~ zero
			{
				if ( m1 > m_nearZero )
				{
					cas = 6; // Conditional move to Wall 0.
				}
				else if ( m1 < - m_nearZero )
				{
					cas = 7; // Conditional move to Wall 1.
				}
			}
		}
		return cas;
	}
	/**
	 * Exit times solve (d + mn)e^(mt) - mn = wall. The lower wall gives ln(mn/mn0)/m and the upper
	 * wall gives ln(mn1/mn0)/m. Cases 0 and 5 return positive infinity, so they never set dt.
	 */
	public float timeToBoundary( float m, float m1, float mn0, float mn, float mn1, float dn0, float dn, int cas )
	{
		float timeToExit = Float.POSITIVE_INFINITY;
		switch ( cas )
		{
			case 2: 	timeToExit = (float)( Math.log( mn / mn0 ) / m );
						break;
			case 3: 	timeToExit = (float)( Math.log( mn / mn0 ) / m );
						break;
			case 1: 	timeToExit = (float)( Math.log( mn1 / mn0 ) / m );
						break;
			case 4: 	timeToExit = (float)( Math.log( mn1 / mn0 ) / m );
						break;
			// dn is the distance to the upper bound (positive) and dn0 the distance to the lower
			// bound (negative), so each division gives a positive time for its sign of m1.
			case 6: 	timeToExit = dn / m1; // Conditional move to Wall 0
						break;
			case 7: 	timeToExit = dn0 / m1; // Conditional move to Wall 1
						break;
			case 5: 	timeToExit = Float.POSITIVE_INFINITY; // No exit / stay inside
						break;
		}
		return timeToExit;
	}
	/**
	 * Integrates dd/dt = dVdV*d + V from offset O over time t. The result is linear when the
	 * gradient is near zero, and otherwise (O + Vi)e^(dVdV t) - Vi with Vi = V/dVdV.
	 */
	public float positionAtTime( float dVdV, float V, float Vi, float O, float t )
	{
		float position = O;
		//Calculate the distance the particle travels over time t.
		if ( Math.abs( dVdV ) < m_nearZero )
		{
			position = O + V * t;
		}
		else
		{
			position = ( O + Vi ) * (float)Math.exp( dVdV * t ) - Vi;
		}
		return position;
	}


	// Override default update method.
	public void update( GrObject object, Object value )
	{
	}

	public JMenuItem getMenuCommands()
	{
		JMenu menu = new JMenu( "Particle Tracker" );

		JMenuItem menuItem = new JMenuItem( "Calculate" );
		menuItem.addActionListener( this );
		menu.add( menuItem );

		return menu;
	}
	/**
	 * Matches on the item text, which must stay equal to the label set in getMenuCommands.
	 */
	public void actionPerformed( ActionEvent event )
	{
		JMenuItem menuItem = (JMenuItem)event.getSource();
		if ( menuItem.getText().equals( "Calculate" ) )
		{
			recalculate();
		}
	}
	public String toString()
	{
		return "Particle Tracker";
	}
}
