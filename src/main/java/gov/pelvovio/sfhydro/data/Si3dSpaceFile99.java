package gov.pelvovio.sfhydro.data;

import gov.pelvovio.gr.GrFile;
import gov.pelvovio.gr.GrObject;
import gov.pelvovio.gr.ObjectEffigy;
import gov.pelvovio.gr.data.AsciiIO;
import gov.pelvovio.gr.data.DataSeries;
import gov.pelvovio.gr.data.XyDataSeries;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Skips five header lines. Then collects discharge and area from rows whose first value is 50000,
 * and makes one series of each.
 */
public class Si3dSpaceFile99 extends GrFile
{
	protected String m_title = "";
	protected String m_filename = "";
	protected List m_headerLines = new ArrayList();
	protected int m_numHeaderLines = 5;
	protected String m_inputDelimiters = " \t\n\r\f,";
	protected float[][] m_seriesArrays;
	protected int m_numChannels = 2;

	protected int[] m_min;
	protected int[] m_max;
    protected int m_numDimensions = 2;

	/* Constructors *************************************************************/
	public Si3dSpaceFile99()
	{
		m_title = "Delimited Data File";

		m_min = new int[m_numDimensions];
		m_max = new int[m_numDimensions];
	}

	/* Hierarchy ****************************************************************/
	public boolean add(GrObject object)
	{
		if (object instanceof gov.pelvovio.gr.ObjectEffigy)
		{
			ObjectEffigy effigy = (ObjectEffigy)object;
			if (effigy.depictProperties==false)
				m_children.add(object);
			else
				m_children.add(new ObjectEffigy(object));
		}
		else
			m_children.add(new ObjectEffigy(object));

		return true;
	}

	/* Reading / Writing ********************************************************/
	public void read() throws IOException
	{
		// Open the file and make a data stream from it
		BufferedReader reader = new BufferedReader (new FileReader(m_file.getAbsolutePath()));

		try
		{
			// Call the two reading sub-routines
			readHeader(reader);
			readData(reader);
		}
		finally
		{
			// Close the file
			reader.close();
		}
	}

	public void write() throws IOException
	{
		// Open the file and make a data stream from it
		BufferedWriter writer = new BufferedWriter (new FileWriter(m_file.getAbsolutePath()));

		try
		{
			// Call the two writing sub-routines
			writeHeader(writer);
			writeData(writer);
		}
		finally
		{
			// Close the file
			writer.close();
		}
	}

	protected void readHeader(BufferedReader reader) throws IOException
	{
		// Save the header lines
		for (int loop=0; loop<m_numHeaderLines; loop++)
		 	m_headerLines.add(AsciiIO.readLine(reader));
	}

	protected void readData(BufferedReader reader) throws IOException
	{
		clear();

		// Create arrays to hold the parsed data
		List channelArrays = new ArrayList();

		// Create a data array for each field in the data
		for (int loop=0; loop<m_numChannels; loop++)
			channelArrays.add(new ArrayList());

		// Keep track of which ArrayList we're on
		int subArrayCount = 0;

		// Keep track of which elevation we're on
		int elevationCount = 0;

		// Create short-cuts to the two types of data in channelArrays
		List discharge = (List)channelArrays.get(0);
		// channelArrays holds m_numChannels lists. The default of two matches these short-cuts,
		// and fewer would make get(1) fail.
		List area = (List)channelArrays.get(1);

		// Keep track of if the current line is an elevation or not
		boolean skipElevation = false;

		// Try reading and parsing a line of data. A null value means it has run
		// out of data, so we clean up, make the series, and return...
		while(true)
		{
			// Parse on the line
			float[] currentLine = AsciiIO.parseLineAsFloats(reader.readLine(), m_inputDelimiters);

			if (currentLine==null)
				break;

			// If only the discharge, area, or time has been entered, the elevation
			// variable is still outstanding
			if (skipElevation)
			{
				// While skipping, only a one-value line is used. Longer lines are dropped,
				// including rows that start with 50000.
				if (currentLine.length==1)
				{
					// The same value goes into both lists, so discharge and area stay the same
					// length.
					discharge.add(new Float(currentLine[0]));
					area.add(new Float(currentLine[0]));
					skipElevation = false;
				}

				// If more elevations have been entered, must be excess data...

				continue;
			}

			// Less than three columns of input, skipElevation
			if (currentLine.length<3)
			{
				// A line of fewer than three values starts a skip. Every following line is ignored
				// until a one-value line arrives.
				skipElevation = true;
				continue;
			}

			// Only rows whose first value is exactly 50000 are kept. Such rows need at least five
			// values, with column 2 as discharge and column 4 as area.
			if (currentLine[0]==50000)
			{
				discharge.add(new Float(currentLine[2]));
				area.add(new Float(currentLine[4]));
			}
		}

		int loop2 = 0;
		// Turn the finished arrays into series and add them to the tree object...
		for (Iterator loop=channelArrays.iterator(); loop.hasNext(); loop2++)
		{
			// Get a local reference to the array
			List currentArray = (List)loop.next();

			// Create a regular array to hold the child array data
			Object[] localObjectArray = currentArray.toArray();
			float[] localArray = new float[localObjectArray.length];

			// Transfer the information over to the local array
			for (int loop3=0; loop3<localObjectArray.length; loop3++)
			{
				localArray[loop3] = ((Float)localObjectArray[loop3]).floatValue();
			}

			// With the default of two dimensions, each channel becomes an XyDataSeries.
			DataSeries result = null;
			// Turn the DataSeries into an XyDataSeries if appropriate
	        if (m_numDimensions==2)
				result = new XyDataSeries(localArray);
			else
				result = new DataSeries(localArray, m_numDimensions);

			// Depending on what channel this is, set a title...
			if (loop2==0)
				result.setTitle("Flow in CFS");
			// Channel 0 is discharge and channel 1 is area, matching the short-cuts above.
			if (loop2==1)
				result.setTitle("Cross Secional Area");

			// Send the series off to the superclass
			this.add(result);
		}
	}

	private void writeHeader(BufferedWriter writer) throws IOException
	{
	}

	protected void writeData(BufferedWriter writer) throws IOException
	{
	}
}
