package gov.pelvovio.sfhydro.gr.tools;

import gov.pelvovio.gr.GrHashList;
import gov.pelvovio.gr.GrObject;
import gov.pelvovio.gr.GrProperty;
import gov.pelvovio.gr.ObjectEffigy;
import gov.pelvovio.gr.data.AsciiIO;
import gov.pelvovio.gr.data.DataSeries;
import gov.pelvovio.gr.data.XyDataSeries;
import gov.pelvovio.gr.tools.DataManipulator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * GodinFilter.java
 * 
 * A method of filtering timeseries data that are affected by the tides.
 * The data are resampled to hourly intervals and then passed through three
 * successive boxcar filters of 24, 24 and 25 points.
 */
public class GodinFilter 
	extends GrObject 
	implements DataManipulator, ActionListener
{

	/**
	 * Index of the time value inside each record. Records lie back to back in the arrays, so
	 * element (rec, dim) sits at rec * numDimensions + dim.
	 */
	int m_tDim = 0;
	/**
	 * Dimensions filtered on the static-time path. The setters keep them in ascending order
	 * because checkForStaticTime looks them up with binarySearch.
	 */
	int[] m_fDims = { 1 };
	/**
	 * Used only on the static-time path. Above zero, each filtered component is resampled to this
	 * interval; zero or less keeps the hourly output.
	 */
	float m_outputInterval = 0;
	/**
	 * Used only on the static-time path; a value of 1 leaves the times untouched.
	 */
	float m_timeScale = 1;
	boolean m_bParabolicInterpolation = false;

	public GodinFilter() {
		super();
		setDefaults("gov.pelvovio.sfhydro.gr.tools.GodinFilter");
	}
	
	public static ImageIcon TREE_ICON = new ImageIcon(System.getProperty("gov.pelvovio.gr.grhome") + "/res/GrObject/GodinFilter.gif");

	/**
	 * Permit only DataSeries to be added to this group of calculations.
	 * Other objects are searched for DataSeries among their children.
	 */
	public boolean add(GrObject a) {
		// Effigies may wrap other effigies, so unwrap until the subject is reached. Duplicates are
		// then detected on the subject itself.
		while ( a instanceof ObjectEffigy ) {
			a = ((ObjectEffigy)a).getSubject();
		}
		if ( m_children.contains(a) ) {
			return false;
		}
		boolean didAdd = false;
		if ( a instanceof DataSeries ) {
			DataSeries newSeries = (DataSeries)a;
			m_children.add(newSeries);
			didAdd = true;
		} else {
			// Containers are searched recursively; true is returned if any descendant series was
			// added.
			for ( Enumeration e = a.children(); e.hasMoreElements(); ) {
				if ( add((GrObject)e.nextElement()) ) {
					didAdd = true;
				}
			}
		}
		return didAdd;
	}

	public GrHashList getProperties() {
		GrHashList gh = super.getProperties();
		gh.put("tDim", new GrProperty(new Integer(m_tDim), "Time Dimension"));
		// Check to see how many dimensions are in the data, so that we can add the
		// appropriate number of dimensions to be filtered.
		int numDimensions = Integer.MAX_VALUE;
		try {
			// With no children, or a first child that is not a DataSeries, this throws and every
			// entry of m_fDims is listed.
			numDimensions = ((DataSeries)m_children.get(0)).getNumDimensions();
		} catch (Exception e) {
			// no big deal, just use MAX_VALUE
		}
		String fDims = "" + m_fDims[0];
		// The listing is limited only by the dimension count of the first child.
		for (int i = 1; i < m_fDims.length && i <= numDimensions; i++) {
			fDims += ", " + m_fDims[i];
		}
		gh.put("fDims", new GrProperty(fDims, "Dimensions to be Filtered"));
		gh.put("interval", new GrProperty(new Float(m_outputInterval), "Output Interval"));
		gh.put("timeScale", new GrProperty(new Float(m_timeScale), "Time Scale in Days"));
		gh.put("parabolicInterpolation", new GrProperty(
			new Boolean(m_bParabolicInterpolation), "Parabolic Interpolation"));
		return gh;
	}

	public void setProperties(HashMap h) {
		super.setProperties(h);
		for (Iterator itr = h.keySet().iterator(); itr.hasNext(); ) {
			String key = (String)itr.next();
			Object o = h.get(key);
			if (o instanceof GrProperty) {
				GrProperty p = (GrProperty)o;
				if (key.equals("tDim")) {
					m_tDim = ((Integer)p.value).intValue();
				}
				if (key.equals("fDims")) {
					m_fDims = AsciiIO.parseLineAsInts( (String)p.value, " \t\n\r\f," );
					// Sorted because checkForStaticTime uses Arrays.binarySearch on this array,
					// which needs ascending order.
					Arrays.sort(m_fDims);
				}
				if (key.equals("interval")) {
					m_outputInterval = ((Float)p.value).floatValue();
				}
				if (key.equals("timeScale")) {
					m_timeScale = ((Float)p.value).floatValue();
				}
				if (key.equals("parabolicInterpolation")) {
					m_bParabolicInterpolation = ((Boolean)p.value).booleanValue();
				}
			}
			if (o instanceof String) {
				// String values are parsed by setProperty.
				setProperty(key, (String)o);
			}
		}
	}

	public void setProperty(String key, String value) {
		super.setProperty(key, value);
		if (key.equals("tDim")) {
			m_tDim = Integer.parseInt(value);
		}
		if (key.equals("fDims")) {
			m_fDims = AsciiIO.parseLineAsInts( value, " \t\n\r\f," );
			// Sorted for the same reason as in setProperties.
			Arrays.sort(m_fDims);
		}
		if (key.equals("interval")) {
			m_outputInterval = Float.parseFloat(value);
		}
		if (key.equals("timeScale")) {
			m_timeScale = Float.parseFloat(value);
		}
		if (key.equals("parabolicInterpolation")) {
			m_bParabolicInterpolation = new Boolean(value).booleanValue();
		}
	}

	public ImageIcon getTreeIcon() {
		return TREE_ICON;
	}

	/** 
	 * Filter each of the given timeseries. Series whose time dimension holds
	 * runs of equal values are processed by checkForStaticTime instead.
	 */
	public void performAction(List targetGroups) {
		for (Iterator itr = targetGroups.iterator(); itr.hasNext(); ) {
			// Every entry must be a DataSeries or the cast throws.
			DataSeries ts = (DataSeries)itr.next();
			// A null result means the series has already been processed.
			ts = checkForStaticTime(ts);
			if (ts != null) {
				performAction(ts);
			}
		}
	}
	
	public void performAction(DataSeries target) {
	
		int numDimensions = target.getNumDimensions();
		// Give the DataSeries the okay to do the resampling.
		target.m_bParabolicInterpolation = m_bParabolicInterpolation;
		// Resample the input data into hour intervals. Use the given data, no over-sampling.
		target.resample(1f / 24f, 0, m_tDim);
		float[] a = target.getArray();

		int initialOperatorLength = 24;
		
		// The 1st run through the data will put us this many points short
		int totalWidthOfOperator = initialOperatorLength - 1;
		// Each pass shortens the series by (operator length - 1) records. Example: 100 hourly
		// records of 3 dimensions (300 floats) leave 77 records after pass one, 54 after pass two
		// and 30 after pass three. The first output is input record 35 (12 + 11 + 12).
		int pointsShorter = totalWidthOfOperator * numDimensions;
		
		// First run through the data
		int outNumRecs = (a.length - pointsShorter);
		// I'll do a blanket check on the number of records in the outgoing array.
		// If there are less records than zero, we're out of luck!
		if (outNumRecs < 0) {
			// Returning here leaves the target resampled but not filtered.
			return;
		}
		float[] b = new float[outNumRecs];
		int endRecNum = b.length / numDimensions;
		for (int recNum = 0; recNum < endRecNum; recNum++) {
			for (int dimNum = 0; dimNum < numDimensions; dimNum++) {
				// A 24-point window starting at recNum is centred at recNum + 11.5. This pass
				// takes the time from recNum + 12 and the second pass from recNum + 11, so the two
				// half-hour shifts cancel.
				int inIndex = (recNum + (initialOperatorLength / 2)) * numDimensions + dimNum;
				// The time value is copied from the window centre, not averaged.
				if (dimNum == m_tDim) {
					b[recNum * numDimensions + dimNum] = a[inIndex];
				} else {
					float val = 0;
					for (int filtNum = 0; filtNum < initialOperatorLength; filtNum++) {
						val += a[recNum * numDimensions + filtNum * numDimensions + dimNum];
					}
					b[recNum * numDimensions + dimNum] = val / initialOperatorLength;
				}
			}
		}
		// The next pass still averages 24 points; operatorLength only sets its loss (23 records)
		// and its centre offset (11).
		int operatorLength = initialOperatorLength - 1;

		// Do it again... Second run through the data
		outNumRecs = (b.length - (operatorLength * numDimensions));
		// I'll do a blanket check on the number of records in the outgoing array.
		// If there are less records than zero, we're out of luck!
		if (outNumRecs < 0) {
			return;
		}
		float[] c = new float[outNumRecs];
		endRecNum = c.length / numDimensions;
		for (int recNum = 0; recNum < endRecNum; recNum++) {
			for (int dimNum = 0; dimNum < numDimensions; dimNum++) {
				int inIndex = (recNum + (operatorLength / 2)) * numDimensions + dimNum;
				if (dimNum == m_tDim) {
					c[recNum * numDimensions + dimNum] = b[inIndex];
				} else {
					float val = 0;
					for (int filtNum = 0; filtNum < initialOperatorLength; filtNum++) {
						val += b[recNum * numDimensions + filtNum * numDimensions + dimNum];
					}
					c[recNum * numDimensions + dimNum] = val / initialOperatorLength;
				}
			}
		}
		operatorLength = initialOperatorLength;

		// Do it again... Third and final run through the data
		operatorLength++;	// the third pass uses a 25 point operator
		outNumRecs = (c.length - ((operatorLength - 1) * numDimensions));
		// I'll do a blanket check on the number of records in the outgoing array.
		// If there are less records than zero, we're out of luck!
		if (outNumRecs < 0) {
			return;
		}
		float[] d = new float[outNumRecs];
		endRecNum = d.length / numDimensions;
		for (int recNum = 0; recNum < endRecNum; recNum++) {
			for (int dimNum = 0; dimNum < numDimensions; dimNum++) {
				int inIndex = (recNum + (operatorLength / 2)) * numDimensions + dimNum;
				if (dimNum == m_tDim) {
					d[recNum * numDimensions + dimNum] = c[inIndex];
				} else {
					float val = 0;
					for (int filtNum = 0; filtNum < operatorLength; filtNum++) {
						val += c[recNum * numDimensions + filtNum * numDimensions + dimNum];
					}
					d[recNum * numDimensions + dimNum] = val / operatorLength;
				}
			}
		}
		// The target now holds the shorter filtered array.
		target.setArray(d);
		target.selectAll();
	}

	/**
	 * Check whether the time dimension holds runs of equal values, i.e. several
	 * contiguous records share the same t. If the first three runs have equal
	 * lengths, each record position within a run is filtered as its own
	 * timeseries, the results are written back into the given series and null
	 * is returned. Otherwise the series is returned unchanged.
	 */
	public DataSeries checkForStaticTime(DataSeries ts) {
		float[] a = ts.getArray();
		int numDimensions = ts.getNumDimensions();
		// Count the records in each of the first three runs of equal time values.
		int runUntil = a.length;
		int[] dimLengths = new int[3];
		int controlDim = 0;
		int runLength = controlDim;
		for (int i = 0; i < 3; i++) {
			// Fewer than three runs means the series is not treated as static-time.
			if (runLength >= runUntil) {
				// If we run out of data, just return the original series.
				return ts;
			}
			float value = a[runLength + m_tDim];
			// Times are compared with exact float equality. A run that reaches the end of the data
			// is counted as it stands.
			while (a[runLength + m_tDim] == value) {
				runLength += numDimensions;
				dimLengths[i]++;
				if (runLength >= runUntil) {
					break;
				}
			}
		}
		// Floats per time step. Example: 4 records of 3 dimensions at each t give 12.
		int recordSize = dimLengths[0] * numDimensions;
		// The series counts as static-time only if the three runs are equal and each is longer
		// than one record.
		if ((dimLengths[0] == dimLengths[1]) &&
				(dimLengths[0] == dimLengths[2]) &&
				(dimLengths[0] > 1)) {

			if (m_timeScale != 1) {
				// Change the time scale right in place.
				ts.selectAll();
				ts.modifySelectedPoints(3, m_tDim, m_timeScale);
				ts.deselectAll();
				// Read again so the extraction below sees the rescaled times.
				a = ts.getArray();
			}

			// If 3 runs of equal lengths are found then the data at a constant t
			// are contiguous. We'll separate the components and send them
			// separately to the performAction(DataSeries) method.
			XyDataSeries ds = new XyDataSeries();
			float[] tw = null;
			// One (t, value) pair per time step, with t taken from the first record of each step.
			// Integer division drops a trailing partial step.
			int audNumRecs = a.length / recordSize;
			float[] audryBits = new float[audNumRecs * 2];
			for (int dnum = 0; dnum < audNumRecs; dnum++) {
				audryBits[dnum * 2] = a[dnum * recordSize + m_tDim];
			}
			int numTime = 0;
			for (int dlNum = 0; dlNum < dimLengths[0]; dlNum++) {
				for (int filterIndex = 0; filterIndex < m_fDims.length; filterIndex++) {
					for (int dnum = 0; dnum < audNumRecs; dnum++) {
						// Value of this dimension at record position dlNum within each step.
						audryBits[dnum * 2 + 1] = a[dnum * recordSize + dlNum * numDimensions + m_fDims[filterIndex]];
					}
					ds.setArray(audryBits);
					// Filtering this two-column series averages the values and takes each time
					// from its window centre.
					int savedTDim = m_tDim;
					m_tDim = 0;
					try {
						performAction(ds);
					} finally {
						m_tDim = savedTDim;
					}
					if (m_outputInterval > 0) {
						ds.resample(m_outputInterval, 0.0f, 0);
					}
					float[] bits = ds.getArray();
					// Create the array if this is the first time through the loop
					if (tw == null) {
						numTime = ds.getCount();
						tw =  new float[numTime * recordSize];
						for (int tdln = 0; tdln < dimLengths[0]; tdln++) {
							for (int i = 0; i < numTime; i++) {
								tw[i * recordSize + tdln * numDimensions + m_tDim] = bits[i * 2 + 0];
							}
						}
					}
					for (int i = 0; i < numTime; i++) {
						tw[i * recordSize + dlNum * numDimensions + m_fDims[filterIndex]] = bits[i * 2 + 1];
					}
				}
				
				// Now that all the filtered dimensions have been recalculated,
				// interpolate the unfiltered ones to match the new pattern.
				for (int dnum = 0; dnum < numDimensions; dnum++) {
					// Correct only while m_fDims is sorted.
					int j = Arrays.binarySearch(m_fDims, dnum);
					// If the dimension is not the Time dimension, and is not to be filtered...
					if (dnum != m_tDim && j < 0) {
						// The even slots of audryBits still hold the step times, so only the
						// values are replaced.
						for (int i = 0; i < audNumRecs; i++) {
							audryBits[i * 2 + 1] = a[i * recordSize + dlNum * numDimensions + dnum];
						}
						XyDataSeries aDs = new XyDataSeries(audryBits);
						// Interpolated onto the time base of the last filtered series so it lines
						// up with the filtered values.
						aDs.resample(ds);
						float[] aBits = aDs.getArray();
						for (int i = 0; i < numTime; i++) {
							tw[i * recordSize + dlNum * numDimensions + dnum] = aBits[i * 2 + 1];
						}
					}
				}
			}
			// Replaces the whole array of the given series with the rebuilt one.
			ts.setArray(tw);
			// The processing has already occurred.
			// Return null so that performAction will ignore this DataSeries!
			return null;
		} else {
			// if the t dimension wasn't static, return the original dataseries.
			return ts;
		}
	}

	public JMenuItem getMenuCommands() {
		JMenu jm = new JMenu("Godin Filter");
		JMenuItem item;
		item = new JMenuItem("Calculate");
		item.addActionListener(this);
		jm.add(item);
		return jm;
	}

	public void actionPerformed(ActionEvent ae) {
		// Must be a calculate command
		if ( ((JMenuItem)ae.getSource()).getText().equals("Calculate") ) {
			recalculate();
		}
	}

	public void recalculate() {
		List objectsToAnalyze = new ArrayList(m_children);
		performAction(objectsToAnalyze);
	}	

	public String toString() {
		return "Godin Filter";
	}

}
