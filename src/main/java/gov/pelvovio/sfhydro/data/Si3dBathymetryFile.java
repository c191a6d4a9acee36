package gov.pelvovio.sfhydro.data;

import gov.pelvovio.gr.GrFile;
import gov.pelvovio.gr.GrObject;
import gov.pelvovio.gr.ObjectEffigy;
import gov.pelvovio.gr.data.AsciiIO;
import gov.pelvovio.gr.data.DataSeries;
import gov.pelvovio.gr.data.XyDataSeries;
import gov.pelvovio.gr.visual.InterpolatingColorScheme;
import gov.pelvovio.gr.visual.gl.GlCurve;
import gov.pelvovio.gr.visual.gl.GlDiscontinuousTriFanSurface;
import gov.pelvovio.gr.visual.gl.GlRectAnimation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an Si3d bathymetry grid whose size comes from imx and jmx in the first header line. From
 * it, builds a tri-fan surface, a point animation and an outline. Writing leaves an empty file.
 */
public class Si3dBathymetryFile extends GrFile
{
	protected String m_title = "";
	protected String m_filename = "";
	protected List m_headerLines = new ArrayList();
	protected int m_numHeaderLines = 3;
	protected String m_inputDelimiters = " \t\n\r\f,";
	protected float[][] m_seriesArrays;
	protected int m_numChannels = 2;

	protected int[] m_min;
	protected int[] m_max;
    protected int m_numDimensions = 2;

    protected int m_iSize = 0;
    protected int m_jSize = 0;
    protected int m_valuesPerLine = 18;
    protected float m_gridWidth = 10f;

    /**
     * Grid value that marks a cell with no water.
     */
    final int DRY_LAND = -90;
    final float DATUM_ADJUSTMENT = 1f;


	/* Constructors *************************************************************/
	public Si3dBathymetryFile()
	{
		m_title = "Si3d Bathymetry File";

		m_min = new int[m_numDimensions];
		m_max = new int[m_numDimensions];
	}

	/* Hierarchy ****************************************************************/
	public boolean add(GrObject object)
	{
		// Effigies with depictProperties false are stored as they are. Every other object is
		// wrapped in a new ObjectEffigy.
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

		// Call the two reading sub-routines
		try
		{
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

		// Obtain the imx and jmx values from somewhere in the first line
		String[] tmpStrings = AsciiIO.parseLine((String)m_headerLines.get(0), m_inputDelimiters);
		for (int loop=0; loop<tmpStrings.length; loop++)
		{
			// Search for "imx"
			int subStart = tmpStrings[loop].indexOf("imx");
			// The delimiters split on commas and whitespace but not on "=". So "imx=" leaves the
			// value in the next token.
			if (subStart>=0)
			{
				// If this string ends in the equal sign then look at the
				// next string for the actual imx value...
				if (tmpStrings[loop].indexOf("=", subStart)==tmpStrings[loop].length() - 1)
					m_iSize = Integer.parseInt(tmpStrings[loop+1]);

				// If this string still has an equal sign, have to parse
				// out the value and convert it...
				else if (tmpStrings[loop].indexOf("=", subStart)>=0)
					m_iSize = Integer.parseInt(tmpStrings[loop].substring(tmpStrings[loop].indexOf("=", subStart)+1));
				else
				{
					// Otherwise the next token is taken as either "=value", or a lone "=" with the
					// value one token further on.
					int subSubStart = tmpStrings[loop+1].indexOf("=");
					if (subSubStart!=tmpStrings[loop+1].length() - 1)
						m_iSize = Integer.parseInt(tmpStrings[loop+1].substring(subSubStart+1));
					else
						m_iSize = Integer.parseInt(tmpStrings[loop+2]);
				  }
			}

			// Repeat the above, except search for jmx...
			subStart = tmpStrings[loop].indexOf("jmx");
			if (subStart>=0)
			{
				// If this string ends in the equal sign then look at the
				// next string for the actual jmx value...
				if (tmpStrings[loop].indexOf("=", subStart)==tmpStrings[loop].length() - 1)
					m_jSize = Integer.parseInt(tmpStrings[loop+1]);

				// If this string still has an equal sign, have to parse
				// out the value and convert it...
				else if (tmpStrings[loop].indexOf("=", subStart)>=0)
					m_jSize = Integer.parseInt(tmpStrings[loop].substring(tmpStrings[loop].indexOf("=", subStart)+1));
				else
				{
					int subSubStart = tmpStrings[loop+1].indexOf("=");
					if (subSubStart!=tmpStrings[loop+1].length() - 1)
						m_jSize = Integer.parseInt(tmpStrings[loop+1].substring(subSubStart+1));
					else
						m_jSize = Integer.parseInt(tmpStrings[loop+2]);
				}
			}
		}

	}

	protected void readData(BufferedReader reader) throws IOException
	{
		clear();

		// Create the series to hold the surface and point data...
		DataSeries surfaceDataSeries = new DataSeries(3);
		DataSeries pointDataSeries = new DataSeries(3);

		// Create an array to hold the bathymetry values...
		int bathymetry[] = new int[m_iSize*m_jSize];

		// Try reading and parsing a line of data. A null value means it has run
		// out of data, so we clean up, make the series, and return...
		int j = 0;
		// The grid array is sized from imx and jmx, so readHeader must run before this.
		while(true)
		{
			int[] tmpNumbers = AsciiIO.parseLineAsInts(reader.readLine(), m_inputDelimiters);
			// A null line ends the grid. The first value on each line is skipped, which leaves up
			// to m_valuesPerLine grid values after it.
			if (tmpNumbers==null) break;

			// Skip the first value of each line...
			for (int i=1; i<tmpNumbers.length; i++)
			{
				// Calculate the appropriate index into the bathymetry values...
			  int xIndex = (j/m_jSize)*m_valuesPerLine + i - 1;
			  // Lines come in groups of m_jSize, and each group fills the next m_valuesPerLine
			  // columns. Rows are read top down, so the row index is flipped. With jmx=50 and 18
			  // values per line, line 53 with i=1 gives column 18 and row 50-3-1=46.
			  int yIndex = m_jSize - j%m_jSize - 1;

			  try
			  {
					bathymetry[xIndex + yIndex*m_iSize] = tmpNumbers[i];
				}
				catch (Exception e)
				{
					System.out.println("Line num = " + j + ", I Offset = " + xIndex +
							", J Offset = " + yIndex + ", imx = " + m_iSize + ", jmx = " + m_jSize);
					e.printStackTrace();
				  // An index outside the grid prints the position and returns at once. No surface,
				  // animation or outline is built in that case.
				  return;
				}
			}

			// Increment the line number
			j++;
		}

		// Create the arrays to hold the data for the surface series, and the
		// point series...
		float[] surfaceArray = new float[(m_iSize+1)*(m_jSize+1)*15];
		// surfaceArray takes 15 floats per kept cell: a fan centre and four corners, each as x, y
		// and depth. The +1 on both sizes leaves more room than the (imx-1)*(jmx-1) cells can
		// fill. The unused tail is trimmed below.
		float[] pointArray = new float[(m_iSize+1)*(m_jSize+1)*3];
		int surfaceIndex = 0;
		int pointIndex = 0;

		// Now interpolate the Cell values, and make some triangles... For each
		// cell in the bathymetry grid, parse its values and store
		// them, and their locations, in the two new arrays...
		for (int jLoop=0; jLoop<m_jSize-1; jLoop++)
		{
			// Each cell sits between four neighbouring grid values, so both loops stop one short
			// of the grid size.
			for (int iLoop=0; iLoop<m_iSize-1; iLoop++)
			{
				// Calculate the cell's four corners...
				float ll = bathymetry[iLoop + jLoop*m_iSize];
				float lr = bathymetry[iLoop+1 + jLoop*m_iSize];
				float ur = bathymetry[iLoop + 1 + (jLoop+1)*m_iSize];
				float ul = bathymetry[iLoop + (jLoop+1)*m_iSize];
				// A cell touching DRY_LAND (-90) usually averages below zero and is dropped below.
				// A zero average is kept.
				float tmpDepth = (ll + lr + ur + ul)/4;

				// Ignore points with negative depth...
				if (!(tmpDepth<0))
				{
					// Add the center of the tile at its average depth (all depths
					// are divided by 10 and shifted by the datum adjustment)...
					surfaceArray[surfaceIndex]   = (iLoop+1)*m_gridWidth;
					// The fan centre lies on the shared corner of the four values, and the corners
					// lie half a cell either side. With width 10 and iLoop 0, x runs from 5 to 15
					// around a centre at 10.
					surfaceArray[surfaceIndex+1] = (jLoop+1)*m_gridWidth;
					// Grid values are divided by 10 and then DATUM_ADJUSTMENT is added, so 125
					// becomes 13.5.
					surfaceArray[surfaceIndex+2] = tmpDepth/10f + DATUM_ADJUSTMENT;

					// (ll)
					surfaceArray[surfaceIndex+3] = (iLoop+0.5f)*m_gridWidth;
					surfaceArray[surfaceIndex+4] = (jLoop+0.5f)*m_gridWidth;
					surfaceArray[surfaceIndex+5] = ll/10f + DATUM_ADJUSTMENT;

					// (lr)
					surfaceArray[surfaceIndex+6] = (iLoop+1.5f)*m_gridWidth;
					surfaceArray[surfaceIndex+7] = (jLoop+0.5f)*m_gridWidth;
					surfaceArray[surfaceIndex+8] = lr/10f + DATUM_ADJUSTMENT;

					// (ur)
					surfaceArray[surfaceIndex+9]  = (iLoop+1.5f)*m_gridWidth;
					surfaceArray[surfaceIndex+10] = (jLoop+1.5f)*m_gridWidth;
					surfaceArray[surfaceIndex+11] = ur/10f + DATUM_ADJUSTMENT;

					// (ul)
					surfaceArray[surfaceIndex+12] = (iLoop+0.5f)*m_gridWidth;
					surfaceArray[surfaceIndex+13] = (jLoop+1.5f)*m_gridWidth;
					surfaceArray[surfaceIndex+14] = ul/10f + DATUM_ADJUSTMENT;

					// Increment the surface array index
					surfaceIndex += 15;

					// Add the point
					pointArray[pointIndex]   = (iLoop+1)*m_gridWidth;
					pointArray[pointIndex+1] = (jLoop+1)*m_gridWidth;
					pointArray[pointIndex+2] = tmpDepth/10f + DATUM_ADJUSTMENT;

					// Increment the point array index
					pointIndex += 3;
				}
			}
		}

		// Now trim off any excess space in these arrays and set them to their
		// particular series...
		float[] finalSurfaceArray = new float[surfaceIndex];
		// The trimmed lengths stay multiples of 15 and 3, so every series holds whole three-value
		// points.
		for (int i=0; i<finalSurfaceArray.length; i++)
			finalSurfaceArray[i] = surfaceArray[i];

		float[] finalPointArray = new float[pointIndex];
		for (int i=0; i<finalPointArray.length; i++)
		    finalPointArray[i] = pointArray[i];


		// Finally, create the series and add them to this object...
		surfaceDataSeries.setArray(finalSurfaceArray);
		surfaceDataSeries.setTitle("SI3D Bathymetry");
		pointDataSeries.setArray(finalPointArray);
		pointDataSeries.setTitle("SI3D Bathymetry");

		// Get the max and min range of the Z variable
		float min = pointDataSeries.getMin(2);
		float range = pointDataSeries.getMax(2) - min;

		// Create a surface using the surface series
		GlDiscontinuousTriFanSurface gldtfs = new GlDiscontinuousTriFanSurface(surfaceDataSeries);

		// Create a color scheme for the surface
		InterpolatingColorScheme colorer = new InterpolatingColorScheme();
		// Each stop is the colour text with its threshold number appended directly after it. The
		// stops sit at 0, 3, 15, 30, 50 and 80 percent of the depth range. A zero range puts all
		// of them at min.
		colorer.setProperty("colorValue", "(100,100,0)" + min);
		colorer.setProperty("colorValue", "(0,255,255)" + (min+.03f*range));
		colorer.setProperty("colorValue", "(0,150,150)" + (min+.15f*range));
		colorer.setProperty("colorValue", "(0,0,255)"   + (min+.3f*range));
		colorer.setProperty("colorValue", "(200,100,200)" + (min+.5f*range));
		colorer.setProperty("colorValue", "(255,100,150)" + (min+.8f*range));

		// Send the color scheme to the surface
		gldtfs.add(colorer);

		// Send the surface to the tree...
		add(gldtfs);

		// Make a rect animation from the point series
		GlRectAnimation animation = new GlRectAnimation(pointDataSeries);
		// Send the color scheme to the animations too
		animation.add(colorer.createCopy(true));

		// Make the rect width the same as a grid cell...
		animation.setProperty("scale", ""+m_gridWidth);

		// Send the animation to the tree
		add(animation);

		// Draw an outline of the bathymetry grid...
		float outSizeX = (m_iSize + 2) * m_gridWidth;
		// The outline is one cell wider than the grid on each side. For example, imx 100 with
		// width 10 gives 1020.
		float outSizeY = (m_jSize + 2) * m_gridWidth;
		float[] outlineArray = {
				(float)0.,(float)0.,
				(float)outSizeX,(float)0.,
				(float)outSizeX,(float)outSizeY,
				(float)0.,(float)outSizeY,
				(float)0.,(float)0.};
		XyDataSeries outline = new XyDataSeries(outlineArray);

		// Add the outline to the tree
		GlCurve gc = new GlCurve(outline);
		add(gc);
	}

	private void writeHeader(BufferedWriter writer) throws IOException
	{

	}

	/**
	 * Clamps i and j to the nearest edge. Returns 0 for DRY_LAND, and otherwise the value divided
	 * by 10. iSize must be nonzero.
	 */
	private float getDepthAt(int i, int j, int[] bathymetry, int iSize)
	{
	  // Check incoming values, set them to the closest edge if necessary...
	  if (i<0) i=0;
	  if (j<0) j=0;
	  if (i>=iSize) i=iSize-1;
	  // The row count comes from the array length, so bathymetry must hold whole rows of iSize
	  // values.
	  if (j>=(bathymetry.length/iSize)) j=(bathymetry.length/iSize)-1;

	  // Get the bathymetry value at this location
	  float tmpFloat = bathymetry[j*iSize + i];

	  // If there's no water there, set the depth to zero...
	  if (tmpFloat==DRY_LAND)
	  {
	      return (float)0.;
	  }

	  // Otherwise send back the depth, (divided by 10)...
	  return tmpFloat/10f;
	}
	protected void writeData(BufferedWriter writer) throws IOException
	{

	}
}
