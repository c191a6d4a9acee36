package gov.pelvovio.gr.tools;

import gov.pelvovio.gr.data.XyDataSeries;

import java.util.Iterator;
import java.util.List;

/**
* Replaces the data of each XyDataSeries with its mean line
*/
public class MeanCalculator implements DataManipulator
{

	public void performAction( List xi_children )
	{

		Iterator i = xi_children.iterator();
		while (i.hasNext())
		{
			XyDataSeries series = (XyDataSeries)i.next();

			findMean( series );
		}
	}

	// Calculates the mean of Y and sets an array
	public void findMean(XyDataSeries xi_series)
	{

		// Y is taken as the last coordinate of each point. (x+1)*numDims-1 gives indexes 1, 3, 5
		// for x,y pairs.
		float[] data = xi_series.getArray();
		float sum = 0; //total of all Y's
		float mean; //average of all Y's
		int numDims = xi_series.getNumDimensions();

		for (int x = 0; x < xi_series.getCount(); x++)
			sum += data[ (x+1) * numDims - 1];

		mean = sum / xi_series.getCount();

		// Create array for mean line points
		float[] meanLinePts =  new float[numDims*2];
		// The line starts at the X's of the first point and ends at the
		//  X's of the last point
		for (int p = 0; p < numDims - 1; p++)
		{
			meanLinePts[p] = data[p]; //Set starting X's
			meanLinePts[p+numDims] = data[data.length-numDims+p]; //ending X's
		}

		// Update Y's
		meanLinePts[numDims-1] = mean;
		meanLinePts[(numDims*2)-1] = mean;

		xi_series.setArray( meanLinePts );
	}

}
