package gov.pelvovio.sfhydro.data;

import gov.pelvovio.gr.GrObject;
import gov.pelvovio.gr.ObjectEffigy;
import gov.pelvovio.gr.data.AsciiIO;
import gov.pelvovio.gr.data.DataSeries;
import gov.pelvovio.gr.data.TimeDataFile;
import gov.pelvovio.gr.data.TimeSeries;
import gov.pelvovio.gr.visual.gl.GlVelocityProfile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.ImageIcon;

/**
 * Reads a velocity profile file. It has a header with the station name, bin range and time step.
 * Then come blocks of one date line, each followed by one line per bin with x, y and z velocities.
 */
public class VPVDataFile extends TimeDataFile
{
	protected float[][] m_seriesArrays;
	protected String m_stationName = "";
	protected float m_timeStep = 0f;
	protected int m_numBins = 0;
	protected int m_numChannels = 4;

	protected int[] m_min;
	protected int[] m_max;
    protected int m_numDimensions = 2;

    protected int m_iSize = 0;
    protected int m_jSize = 0;
    protected int m_valuesPerLine = 18;
    protected float m_gridWidth = 10f;

    final int DRY_LAND = -90;
    final float DATUM_ADJUSTMENT = 1f;


    /**
     * If the gov.pelvovio.gr.grhome property is unset, the path begins with "null".
     */
    public static ImageIcon TREE_ICON = new ImageIcon(System.getProperty("gov.pelvovio.gr.grhome") + "/res/GrObject/VPVDataFile.gif");


	/* Constructors *************************************************************/
	public VPVDataFile()
	{
		m_title = "VPV Data File";
		m_numHeaderLines = 4;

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

	/* Icons ********************************************************************/
	public ImageIcon getTreeIcon()
	{
		return TREE_ICON;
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
		// Move through the header, saving the lines
		for (int loop=0; loop<m_numHeaderLines; loop++)
		 	m_headerLines.add(AsciiIO.readLine(reader));

		int nextHeaderLine = 2;

		// Get the station name from header line 0...
		m_stationName = (String)m_headerLines.get(0);
		// The station name is at most the first 41 characters, trimmed.
		m_stationName = m_stationName.substring(0, ((m_stationName.length()<41)?m_stationName.length():41)).trim();

		// Parse header line 1...
		String checkForAnotherStationName = ((String)m_headerLines.get(1)).substring(13,14);

		// If there is another station line in effect, check it too...
		if (checkForAnotherStationName.compareTo("0")>=0
		    && checkForAnotherStationName.compareTo("9")<=0)
		{
			// Reached when column 13 of header line 1 is a digit. One more header line is read,
			// which shifts the later header lines down by one. Line 1 must be at least 14
			// characters long.
			m_headerLines.add(AsciiIO.readLine(reader));
			nextHeaderLine++;
		}

		// Parse header line 2 for the bin size, time step...
		String[] tmpStrings = AsciiIO.parseLine((String)m_headerLines.get(nextHeaderLine), m_inputDelimiters);

		// The bin range is inclusive, so 1 to 30 gives 30 bins.
		int min = Integer.parseInt(tmpStrings[0]);
		int max = Integer.parseInt(tmpStrings[1]);
		// The third value is divided by 24, so 12 becomes 0.5.
		m_timeStep = Float.parseFloat(tmpStrings[2])/24;

		// Calculate the bin size
		m_numBins = (max - min) + 1;

		// Parse header line 3...
		tmpStrings = AsciiIO.parseLine((String)m_headerLines.get(nextHeaderLine+1), m_inputDelimiters);
	}

	protected void readData(BufferedReader reader) throws IOException
	{
		clear();

		// Create a series to hold the dataSeries
		TimeSeries resultSeries = new TimeSeries();
		DataSeries dataSeries = new DataSeries(4);
		clear();

		// Create a place to hold all the arrays...
		List allArrays = new ArrayList();
		for (int i=0; i<m_numChannels; i++)
		{
			allArrays.add(new ArrayList());
		}

		// Create variables to hold all the potential series...
		List times = (List)allArrays.get(0);
		List velX = (List)allArrays.get(1);
		List velY = (List)allArrays.get(2);
		List velZ = (List)allArrays.get(3);

		// Create two variables to hold the water level series information...
		List tmpTimes = new ArrayList();
		List levels = new ArrayList();
		List parsedLevelInterleaved = new ArrayList();
		parsedLevelInterleaved.add(tmpTimes);
		parsedLevelInterleaved.add(levels);

		// Create a local date holder... this gets set and then transferred to
		// each data line...
		int binNum = Integer.MAX_VALUE;
		Float levelData = new Float(0f);
		GregorianCalendar localDate=null;

		// Dates are interpreted in UTC...
		TimeZone local = TimeZone.getTimeZone("UTC");
	    Locale aLocale = Locale.getDefault();

		// Try reading and parsing a line of data. A null value means it has run
		// out of data, so we clean up, make the series, and return...
		String[] tmpLine;
		while((tmpLine = AsciiIO.parseLine(reader.readLine(), m_inputDelimiters))!=null)
		{
			// Check for an empty line
			if (tmpLine.length==0)
				continue;

			// If it's time to start another bin, try reading in the water level data...
			if (binNum>=m_numBins)
			{
				// If necessary, parse the water surface elevation...
				Float tmpLevel = null;
				// A date line with more than four values carries the water level as its second
				// value. Otherwise the level is 0.
				if (tmpLine.length>4)
					tmpLevel = new Float(Float.parseFloat(tmpLine[1]));
				else
					tmpLevel = new Float(0f);

				// Parse the date information... accounts for any variance in the number
				// of items in a line (from the month to the end)...
				int localYear = TimeDataFile.fourDigitYear(Integer.parseInt(tmpLine[tmpLine.length - 4]));
				// Calendar months start at 0.
				int localMonth = Integer.parseInt(tmpLine[tmpLine.length - 3]) - 1;
				int localDay = Integer.parseInt(tmpLine[tmpLine.length -2]);
				int localTime = Integer.parseInt(tmpLine[tmpLine.length -1]);
				int localHour = localTime / 100;
				// The last two digits of the time are read as hundredths of an hour. So 1450 gives
				// hour 14 and minute 30.
				int localMinute = (int)((localTime - localHour*100) * .6);

				// A new calendar is made per block. Clearing it leaves seconds and milliseconds at
				// zero rather than the current time.
				localDate = new GregorianCalendar(local, aLocale);
				// Clear all fields before setting the date...
				localDate.clear();

				localDate.set(Calendar.YEAR, localYear);
				localDate.set(Calendar.MONTH, localMonth);
				localDate.set(Calendar.DAY_OF_MONTH, localDay);
				localDate.set(Calendar.HOUR_OF_DAY, localHour);
				localDate.set(Calendar.MINUTE, localMinute);

				// This same calendar object is also added for every data line in the block. That
				// is why the start and end dates are cloned below.
				tmpTimes.add(localDate);
				levels.add(tmpLevel);

				binNum = 0;
				continue;
			}

			// If it's not time for a new bin sequence, fill the new slot with the
			// data...
			times.add(localDate);

			// Replace excessive values with zero...
			float tmpDataValue = Float.parseFloat(tmpLine[0]);
			// Velocity values above 9000 are stored as zero.
			if (tmpDataValue>9000)
				tmpDataValue = 0;
			velX.add(new Float(tmpDataValue));

			tmpDataValue = Float.parseFloat(tmpLine[1]);

			if (tmpDataValue>9000)
				tmpDataValue = 0;
			velY.add(new Float(tmpDataValue));

			tmpDataValue = Float.parseFloat(tmpLine[2]);
			if (tmpDataValue>9000)
				tmpDataValue = 0;
			velZ.add(new Float(tmpDataValue));

			binNum++;
		}

		// Take care of the start date... Calculate a valid reference year and set
		// it as well...
		m_startDate = (GregorianCalendar)(((GregorianCalendar)times.get(0)).clone());
		// times must hold at least one entry, or these lookups throw.
		GregorianCalendar endDate = (GregorianCalendar)(((GregorianCalendar)times.get(times.size()-1)).clone());
		m_referenceYear = super.findAppropriateReferenceYear(m_startDate, endDate);

		// Make another list to hold all the interleaved data...
		ArrayList tmpList = new ArrayList();

		// Get a canned TimeSeries
		tmpList.add(times);
		tmpList.add(velX);
		// Interleaving gives time and x-velocity pairs. The loop below widens each pair to time,
		// x, y and z, so row i fills velArray[4i] to velArray[4i+3].
		TimeSeries velocitySeries = (TimeSeries)(TimeDataFile.interleaveArrays(tmpList).get(0));

		// Copy that information into a new float array...
		float[] velArray = new float[velZ.size() * 4];
		float[] tmpArray = velocitySeries.getArray();

		for (int i=0; i<velZ.size(); i++)
		{
			velArray[i*4] = tmpArray[i*2];
			velArray[i*4+1] = tmpArray[i*2+1];
			velArray[i*4+2] = ((Float)velY.get(i)).floatValue();
			velArray[i*4+3] = ((Float)velZ.get(i)).floatValue();
		}

		// Create a DataSeries holding the time and the three velocity readings
		dataSeries = new DataSeries(velArray, 4);

		// Finally, add this series to a GlVelocityProfile and send it to the
		// user...
		GlVelocityProfile velocityGl = new GlVelocityProfile();
		velocityGl.add(dataSeries);
		this.add(velocityGl);

		tmpList.clear();
		// Repeat the formatting of the data, but this time for the water level...
		tmpList.add(tmpTimes);
		// The level series is kept only when some level is nonzero. All zeros leave it out of the
		// tree, as when no date line had more than four values.
		tmpList.add(levels);

		// Get a canned TimeSeries
		TimeSeries waterLevelSeries = (TimeSeries)(TimeDataFile.interleaveArrays(tmpList).get(0));

		// Only keep the water level if it holds any nonzero values...
		if (waterLevelSeries.getMin(1)!=0 || waterLevelSeries.getMax(1)!=0)
		{
			// The data is OK, so add it to the tree...

			// Set the title of the series, and send it off...
			waterLevelSeries.setTitle("Water Level");
			this.add(waterLevelSeries);
		}
	}

	private void writeHeader(BufferedWriter writer) throws IOException
	{
	}

	protected void writeData(BufferedWriter writer) throws IOException
	{
	}
}
