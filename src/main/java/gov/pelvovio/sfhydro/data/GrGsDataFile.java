package gov.pelvovio.sfhydro.data;

import gov.pelvovio.gr.data.AsciiIO;
import gov.pelvovio.gr.data.DataSeries;
import gov.pelvovio.gr.data.DelimitedDataFile;
import gov.pelvovio.gr.data.Location;
import gov.pelvovio.gr.data.TimeSeries;
import gov.pelvovio.gr.data.TimeSeriesDataFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * Reads, writes and holds .GS files.
 *
 * <p>
 *
 * A GS file is a Usgs time series format.
 * <p>
 * Each file contains multiple time series, with several header lines and
 * multiple data columns.
 * <p>
 * This reader and writer interpret missing data values of 999999 and
 * apply per-series scale factor exponents. Values that do not fit the
 * timebase are omitted.
 *
 */
public class GrGsDataFile extends DelimitedDataFile {
    /** scale factor exponent list */
    ArrayList m_exponentList = new ArrayList();

    /** Switch to hide or show missing values */
    boolean m_bReadMissingValues = true;

    /** Switch to hide or show missing values */
    boolean m_bWriteMissingValues = false;

    /** switch to show YMDH fields in write mode */
    boolean m_bWriteYMDH = true;

    /** Time increment between samples, in units of .00001 day. */
    double m_timeInc = 0.0;

    /**
     * List of ArrayList holding data read from file.
     * First column is time, successive columns are series.
     */
    List m_columnList = new ArrayList();

    /** reference year, used for converting times in file to julians */
    protected int m_referenceYear = Integer.MIN_VALUE;

    /** start date used for writing GS files */
    protected GregorianCalendar m_startDate = new GregorianCalendar(0,0,0);

    public static ImageIcon TREE_ICON;

    static {
	TREE_ICON = new ImageIcon(System.getProperty("gov.pelvovio.gr.grhome") +
                                  "/res/GrObject/GrGsDataFile.gif");
    }

    /*-----------------------METHODS------------------------*/


    /**
     * Construct GrGsDataFile object.
     *
     */
    public GrGsDataFile() {
	super();
	m_title = "GS Data File";
	// Six lines come before the channel lines: three text lines, the date row, and two more.
	m_numHeaderLines = 6;
    }


    /**
     * return tree icon for GrDataFileInfo nodes.
     *
     */
    public ImageIcon getTreeIcon() { return TREE_ICON; }


    /**
     * Read a Usgs GS file.
     *
     * Read an GS file and all of its series into this object.
     * Missing values designated by 999999 are not added to the series.
     *
     * @exception IOException failed to read
     */
    public void read() throws IOException {
	BufferedReader reader = new BufferedReader(new FileReader(m_file.getAbsolutePath()));
	try {
	    readHeader(reader);
	    readData(reader);
	} finally {
	    reader.close();
	}
    }


    /**
     * Read the header portion of a GS file.
     * Non-data information is saved in header lines.
     *
     * @param reader open buffered reader set to beginning of header
     * @exception IOException failed to read
     */
    protected void readHeader(BufferedReader reader) throws IOException {
	int hour, minute;
	String valueStr = "";

	// read header
	// title is the first line plus the first 20 chars of the date row
	String line = AsciiIO.readLine(reader);
	// The two spaces separate the first line from the date text appended below.
	m_title = line.trim() + "  ";
	m_headerLines.add(line);

	m_headerLines.add(AsciiIO.readLine(reader));
	m_headerLines.add(AsciiIO.readLine(reader));

	line = AsciiIO.readLine(reader);    // date row
	m_title += line.substring(0,20);

	int year =Integer.valueOf(line.substring(0,9).trim()).intValue();
	int month=Integer.valueOf(line.substring(9,12).trim()).intValue();
	int day = Integer.valueOf(line.substring(12,15).trim()).intValue();
	hour = Integer.valueOf(line.substring(15,20).trim()).intValue();
	// This reads the same HHMM columns as hour on purpose; the two are split apart below.
	minute = Integer.valueOf(line.substring(15,20).trim()).intValue();

	m_referenceYear = TimeSeriesDataFile.fourDigitYear(year);

	// split HHMM field into hour and minute
	hour = hour / 100;
	// The HHMM field was read into both hour and minute, so minute keeps the full field. For
	// example, 1430 gives hour 14 and minute 1430 - 1400 = 30.
	minute = minute - hour * 100;

	// start date of the series
	GregorianCalendar date = m_startDate = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
	date.clear();
	date.set(GregorianCalendar.YEAR, TimeSeriesDataFile.fourDigitYear(year));
	date.set(GregorianCalendar.MONTH, month-1);
	date.set(GregorianCalendar.DATE,  day);
	date.set(GregorianCalendar.HOUR_OF_DAY,  hour);
	date.set(GregorianCalendar.MINUTE, minute);

	// read number of channels
	m_numChannels = Integer.valueOf((line.substring(40,46)).trim()).intValue();

	// modify header date to be 4-digit year and save
	line = AsciiIO.padLeft("" + TimeSeriesDataFile.fourDigitYear(year), 9) + line.substring(9,line.length());
	m_headerLines.add(line);
	if (line.length() >= 40) {
	    // Columns 30-40 hold the increment in days. It is scaled to .00001-day units, so 0.04167
	    // becomes 4167.
	    m_timeInc = Double.valueOf((line.substring(30,40)).trim()).doubleValue();
	    m_timeInc *= 100000.0;
	}

	m_headerLines.add(AsciiIO.readLine(reader));

	m_headerLines.add(AsciiIO.readLine(reader));

	// read channel headers: variable name, scale exponent and length
	for (int i=0; i<m_numChannels; i++) {
	    // read header
	    line = AsciiIO.readLine(reader);
	    // Channel lines are fixed-column: name in 2-22, exponent in 22-28, length in 28-34.
	    String varname = line.substring(2,22).trim();    // variable name
	    m_headerLines.add(line);
	    Integer exp =Integer.valueOf((line.substring(22,28)).trim());   // scale factor exponent
	    m_exponentList.add(exp);
	    int numvals   =Integer.valueOf((line.substring(28,34)).trim()).intValue(); // original series length

	    // allocate new time series
	    TimeSeries ts = new TimeSeries(numvals, varname);
	    ts.setStartDate((GregorianCalendar) date.clone());
	    m_seriesList.add(ts);
	}

	m_headerLines.add(AsciiIO.readLine(reader)); // final header line


	// allocate lists for data values
	for (int i=0; i<m_numChannels+1; i++) {
	    m_columnList.add(new ArrayList());
	}

    }


    /**
     * Read the data portion of a GS file.
     *
     * @param reader open buffered reader set to beginning of data
     * @exception IOException failed to read
     */
    protected void readData(BufferedReader reader) throws IOException {
	String line, valueStr = "";
	double lasttime1=0;
	int t,t1,t2,t3;
	int c, i;
	t = t1 = t2 = t3 = Integer.MIN_VALUE;


	// allocate data value counters
	int[] count = new int[m_columnList.size()-1];

	// allocate missing time lists
	List badTime = new ArrayList();
	for (int col=0; col<count.length; col++) {
	    badTime.add(new ArrayList());
	}
	
	// read data
	//
	// The time code is a single int in units of .00001 day. Points
	// are assumed to occur at a regular interval; time points missing
	// from that interval are recorded as deleted points.
	while (true) {
	    line = reader.readLine();
	    if (line == null) break;
	    // The time code occupies columns 0-9, so shorter lines carry no data.
	    if (line.length() <= 9) continue;

	    try {
		t = Integer.valueOf((line.substring(0,9)).trim()).intValue();
	    } catch (NumberFormatException e) {
		continue;     // skip bad line
	    }

	    // read time column into first list in columnList
	    ((List)m_columnList.get(0)).add(new Integer(t));

	    // Figure out original time base and increment
	    if (t1 <= Integer.MIN_VALUE) {
		// save first time point
		t1 = t;

		// increment year to give 4 digit-year
		if (t1 < 0) {
		    m_referenceYear += 1;
		}
	    } else if (t2 <= Integer.MIN_VALUE) {
		// save second time point
		t2 = t;
	    } else if (t3 <= Integer.MIN_VALUE) {
		// save third time point and calculate increment
		t3 = t;
		// The increment is the span from the first to the third time, halved, in float. Example:
		// 100000 and 108334 give 4167. This replaces the header value, and gaps are only filled
		// from the third row on.
		m_timeInc = (float)(t3 - t1)/2;
		lasttime1 = t3;
	    }

	    // insert nominal time points for any missing time points
	    if (t3 > Integer.MIN_VALUE) {
		double timeVar;
		// Nominal times between the last row and t are logged as deleted for every column. The
		// loop stops 0.9 increment short of t so that t itself is not logged. Example: last
		// 100000, increment 4167, t 112501 logs 104167 and 108334.
		for (timeVar = lasttime1+m_timeInc;
		     timeVar < t - 0.9*m_timeInc;
		     timeVar += m_timeInc) {
		    for (int col=0; col<count.length; col++) {
			List deletedList = (List)badTime.get(col);
			deletedList.add(new Float((float) timeVar / 100000.0f));
			deletedList.add(new Float(0.0f));
		    }
		}
		lasttime1 = t;
	    }

	    for (c=0; c<count.length; c++) {
		Integer value;
		boolean goodData = true;

		// read value field from data line and add column
		// c+1 because first column holds time
		valueStr = (line.substring(9 + c*6,15 + c*6)).trim();
		List valueCol = (List) m_columnList.get(c+1);

		if (valueStr.equals("999999")) {
		    goodData = false;
		}

		// insert parsed value from data line into column list
		try {
		    value = Integer.valueOf(valueStr);
		} catch (NumberFormatException e) {
		    goodData = false;
		    // Text that does not parse is stored as 999999, so the later passes treat it like the
		    // missing-value code.
		    value = new Integer(999999);
		}

		if (!goodData) {
		    // save the time at which bad data occurs
		    List deletedList = (List)badTime.get(c);
		    // Deleted entries are pairs: time in days, then 0.
		    deletedList.add(new Float(t / 100000.0f));
		    deletedList.add(new Float(0.0f));
		} else {
		    // increment count for this column
		    count[c]++;
		}

		// add value to column list
		valueCol.add(value);
	    }

	}
	int numSamples = ((List)m_columnList.get(0)).size();
	// convert column lists to float arrays
	m_seriesArrays = new float[count.length][];
	DataSeries compositeSeries = new DataSeries(m_columnList.size());
	// The layout is row-major with numChannels+1 floats per sample: time, then each channel.
	// Channel c of sample s sits at s*(numChannels+1)+c+1, and missing values are Float.MAX_VALUE.
	float[] compositeArray = new float[numSamples * (m_columnList.size())];
	for (c=0; c<count.length; c++) {
	    // Each good value takes two floats, time in days then value. Missing samples take no space
	    // here.
	    m_seriesArrays[c] = new float[count[c] * 2];

	    // get column of values
	    float scale = (float) Math.pow(10,((Number)m_exponentList.get(c)).doubleValue());
	    i = 0;
	    Iterator timeIter = ((List)m_columnList.get(0)).iterator();
	    Iterator valueIter = ((List)m_columnList.get(c+1)).iterator();
	    float time;
	    int sample = 0;
	    while (timeIter.hasNext()) {
		time = ((Number)timeIter.next()).floatValue();
		if (c == 0) {
		    // The time is stored once, on the first channel's pass.
		    compositeArray[sample*(count.length+1)] = time / 100000.0f;
		}
		Integer iVal = (Integer)valueIter.next();
		if (iVal.intValue() != 999999) {
		    m_seriesArrays[c][2*i] = time / 100000.0f;
		    // Stored integers are divided by 10^exponent. Example: exponent 2 turns 12345 into
		    // 123.45.
		    float val = iVal.floatValue() / scale;
		    m_seriesArrays[c][2*i+1] = val;
		    i++;
		    compositeArray[sample*(count.length+1)+c+1] = val;
		} else {
		    compositeArray[sample*(count.length+1)+c+1] = Float.MAX_VALUE;
		}
		sample++;
	    }

	    TimeSeries series = (TimeSeries) m_seriesList.get(c);
	    // set series julian date information
	    series.setReferenceYear(m_referenceYear);
	    series.setArray(m_seriesArrays[c]);
	    series.setDeletedList((List)badTime.get(c));
	    compositeSeries.getDimension(c+1).setTitle(series.getTitle());
	    add(series);
	}

	// composite data series holding all columns
	compositeSeries.setArray(compositeArray);
	compositeSeries.setTitle(m_file.getName());
	compositeSeries.getDimension(0).setTitle("Time in Days");

	// add coordinate information
	for (Iterator iter = m_headerLines.iterator(); iter.hasNext(); ) {
	    String headerLine = (String) iter.next();
	    String headerLineLower = headerLine.toLowerCase();
	    int xIndex = headerLineLower.indexOf("easting:");
	    int yIndex = headerLineLower.indexOf("northing:");
	    if (xIndex > -1 && yIndex > -1) {
		// "easting:" must come before "northing:" on the line, or the begin index passes the end
		// and substring throws. The values keep the text as lowercased.
		String xStr = headerLineLower.substring(xIndex+8,yIndex);
		String yStr = headerLineLower.substring(yIndex+9);
		Location location = new Location();
		location.setProperty("x", xStr);
		location.setProperty("y", yStr);
		compositeSeries.add(location);
	    }
	}

	add(compositeSeries);
    }



    /**
     * Write GS file.
     *
     * @exception IOException failed to write
     */
    public void write() throws IOException {
	BufferedWriter writer = new BufferedWriter(new FileWriter(m_file.getAbsolutePath()));
	try {
	    writeHeader(writer);
	    writeData(writer);
	} finally {
	    writer.close();
	}
    }

    private void writeHeader(BufferedWriter writer) {
        try {
            for (Iterator iter = m_headerLines.iterator(); iter.hasNext(); ) {
                String line = (String) iter.next();
                line += "\n";
                writer.write(line, 0, line.length());
            }
        } catch (IOException ioe) {
	    // Header write errors are shown and swallowed, so writeData still runs.
	    JOptionPane.showMessageDialog(null,
					  "Error saving header of file "+m_filename,
					  "IO Exception",
					  JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Write data for GS file.
     *
     * @param writer destination to write
     * @exception IOException failed to write
     */
    protected void writeData(BufferedWriter writer) throws IOException {
	boolean warned = false;  // avoid bugging the user more than once

	// The column count comes from the lists filled by readData, so writing relies on a prior read.
	// With no series, only the header is written.
	int count = m_columnList.size()-1;
	if (count < 1) return;
	int[] c = new int[count];
	int nt = 0;
	int t = 0, t0 = Integer.MIN_VALUE;
	boolean skip=false;
	String timeStr;

	// get exponents for scale factors
	float[] scaleFactor = new float[count];
	m_seriesArrays = new float[m_seriesList.size()][];
	for (int i=0; i<m_seriesList.size(); i++) {
	    m_seriesArrays[i] = ((DataSeries) m_seriesList.get(i)).getArray();
	    // calculate scale factor from exponent
	    scaleFactor[i] = (float) Math.pow(10,((Integer)m_exponentList.get(i)).doubleValue());
	}


	String line = "";
	TimeZone tz = TimeZone.getTimeZone("UTC");
	Locale lc = Locale.getDefault();

	// loop on first time series time point
	Iterator iter = ((List)m_columnList.get(0)).iterator();
	timeLoop:
	while (iter.hasNext() || t0 != Integer.MIN_VALUE) {
	    if (!skip) {
		if (t0 == Integer.MIN_VALUE) {
		    t = ((Integer)(iter.next())).intValue();
		} else {
		    t = t0;
		    t0 = Integer.MIN_VALUE;
		}
	    }

            // insert the time field
            line = AsciiIO.padLeft(t+"", 9);

	    // With m_bWriteMissingValues false, a row is written only if at least one series had a
	    // value at t.
	    boolean bWroteLine = m_bWriteMissingValues;
	    // first check all time series to see if one of them has a point before t
            for (int mindex = 0; mindex < count; mindex++) {
		// nt - c[mindex] is the index of this series' next unwritten point. c[mindex] counts rows
		// where the series had no point.
		if (nt - c[mindex] < m_seriesArrays[mindex].length/2) {
		    // If any series has a point at least 5 units before t, that earlier time is written
		    // first. t is kept in t0, and skip stops the next pass from taking a new time from the
		    // iterator.
		    int p = Math.round(m_seriesArrays[mindex][(nt-c[mindex])*2]*100000);
		    if (p <= t-5) {
			t0=t;
			t=p;
			skip = true;
			continue timeLoop;
		    }
		    skip = false;
		}
	    }


	    // now loop on each time series and get a value for time t
            for (int mindex = 0; mindex < count; mindex++) {

		int p = Integer.MAX_VALUE;
		if (nt - c[mindex] < m_seriesArrays[mindex].length/2)
		    p = Math.round(m_seriesArrays[mindex][(nt-c[mindex])*2]*100000);

		// A point within 5 units of t belongs to this row. A point more than 8 units later means
		// the series has no point at t, so its index is held. Anything else is reported and not
		// written.
		if (p < t + 5 && p > t - 5) {
                    // Value for time point found, insert it.
                    timeStr = Math.round(m_seriesArrays[mindex][(nt-c[mindex])*2+1] * scaleFactor[mindex]) + "";
		    bWroteLine = true;
                } else {
                    timeStr = "999999";
                    if (p > t + 8) {
                        // next existing sample comes after nominal time
                        c[mindex] += 1;
                    } else {
                        System.out.println("Warning: timebase mismatch: value not written at " + p);
                        if (!warned) {
                            JOptionPane.showMessageDialog(null,
                                                          "Data at " + p + " was slightly offset and was not " +
                                                          "saved.",
                                                          "Time Base Mismatch",
                                                          JOptionPane.WARNING_MESSAGE);
                            warned = true;
			}
		    }
		}
		timeStr = AsciiIO.padLeft(timeStr, 6);
		line += timeStr;
	    }  // end for loop on time series

	    // store time as dates
	    if (m_bWriteYMDH) {
		int year = m_startDate.get(Calendar.YEAR);

		GregorianCalendar calSOY = new GregorianCalendar(tz,lc);
		calSOY.clear();
		calSOY.set(Calendar.YEAR, year);
		calSOY.set(Calendar.MONTH, 0);
		calSOY.set(Calendar.DATE, 1);

		GregorianCalendar calElapsed = new GregorianCalendar(tz, lc);
		calElapsed.clear();
		// Day 1 of the time code is January 1 of the start year. Days past the year's end roll
		// into the next year through the calendar add.
		int days = t/100000;
		int infoday = days-1;
		calSOY.add(Calendar.DAY_OF_YEAR, infoday);
		
		year = calSOY.get(Calendar.YEAR);
		int m = calSOY.get(Calendar.MONTH)+1;
		int d = calSOY.get(Calendar.DATE);
		// The fraction of a day becomes an HHMM-style number. Example: t 3212500 gives days 32
		// (Feb 1), and 12500 / 100000 * 2400 = 300.
		int h = Math.round((t-100000*days+0)/100000.0f*24*100);

		line += AsciiIO.padLeft(year+"", 6) + AsciiIO.padLeft(m+"", 6) +
		    AsciiIO.padLeft(d+"", 6) + AsciiIO.padLeft(h+"", 6);
	    }

	    line += "\n";
	    if (bWroteLine) writer.write(line, 0, line.length());

	    nt += 1;
	}  // end loop on first time series
    }
}
