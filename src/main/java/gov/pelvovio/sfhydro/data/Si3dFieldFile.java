package gov.pelvovio.sfhydro.data;

import gov.pelvovio.gr.data.AsciiIO;
import gov.pelvovio.gr.data.DataSeries;
import gov.pelvovio.gr.data.DelimitedDataFile;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Si3d field file with seven header lines. Times are converted from hours to days.
 */
public class Si3dFieldFile extends DelimitedDataFile
{
	/* Constructors *************************************************************/
	public Si3dFieldFile()
	{
		m_title = "Si3d Field File";
		m_numHeaderLines = 7;
	}

	/* Reading / Writing ********************************************************/
	protected void readData(BufferedReader reader) throws IOException
	{
		clear();

		// Create arrays to hold the parsed data
		List channelArrays = new ArrayList();
		// Each line's first value, in hours, is divided by 24 and shifted back 121 days, so 2928
		// becomes 1. Only points on a 30-unit lattice are kept. That lattice lies inside x 4000 to
		// 7000 and y 1000 to 3000. Both coordinates must be multiples of 10, with their tens count
		// divisible by 3: 4020 is kept, 4010 is not.
		float[] currentLine;

		// Try reading and parsing a line of data. A null value means it has run
		// out of data, so we clean up, make the series, and return...
		while((currentLine = AsciiIO.parseLineAsFloats(reader.readLine(), m_inputDelimiters))!=null)
		{
			// If necessary, create a data array for each field in the data
			if (channelArrays.size()==0)
			{
				// Remember how many channels are expected
				m_numChannels = currentLine.length;
				// The first data line fixes the channel count. Later lines must hold the same
				// number of values.
				m_numDimensions = currentLine.length;
				// Loop through the channels
				for (int loop=0; loop<m_numChannels; loop++)
				{
					// Add array to separate output arrays
					channelArrays.add(new ArrayList());
				}
			}

			// Convert the time value from hours to days...
			currentLine[0] = (float)(currentLine[0]*0.0416666667);
			// ...and shift it back by 121 days
			currentLine[0] -= (float)121;

			// Only write certain values to the data set...
			if (currentLine[1]%10==0 && currentLine[2]%10==0 && !(currentLine[1]<4000) && !(currentLine[1]>7000) && !(currentLine[2]<1000) && !(currentLine[2]>3000) && (((int)(currentLine[1]+.5))/10)%3==0 && (((int)(currentLine[2]+.5))/10)%3==0)
			{
				// Add the data contained in this line to the
				// collections
				for (int loop=0; loop<currentLine.length; loop++)
					((List)channelArrays.get(loop)).add(new Float(currentLine[loop]));
			}
		}

		// Combine the resulting ArrayLists
		float[] finalArray = null;
		int subArrayCount = 0;
		for (Iterator loop=channelArrays.iterator(); loop.hasNext(); subArrayCount++)
		{
			// Get a local reference to the array
			List currentArray = (List)loop.next();

			// Create a regular array to hold the child array data
			Object[] localObjectArray = currentArray.toArray();

			// Create a regular array the first time through this loop
			if (finalArray==null)
				finalArray = new float[localObjectArray.length * m_numDimensions];

			// finalArray is sized from the first channel's count. Channel c of row r goes to
			// r*m_numDimensions+c.
			for (int loop2=0; loop2<localObjectArray.length; loop2++)
				finalArray[loop2*m_numDimensions + subArrayCount] = ((Float)localObjectArray[loop2]).floatValue();
		}

		DataSeries result = null;

		result = new DataSeries(finalArray, m_numDimensions);

		// Send the data to the superclass
		this.add(result);
	}
}
