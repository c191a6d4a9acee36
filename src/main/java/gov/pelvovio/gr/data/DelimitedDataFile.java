/*
 * Reads and writes a text file of numeric columns as a GrFile whose children are data series. read
 * keeps a set number of header lines, then parses each later line into floats and builds one
 * XyDataSeries from the first two columns. write puts those header lines back, then prints every
 * child DataSeries, after unwrapping any ObjectEffigy, side by side with one point per row. add
 * wraps each child in an ObjectEffigy unless it is already an effigy whose depictProperties flag
 * is false. The nested dialog edits the header line count and the column assignment string.
 */
package gov.pelvovio.gr.data;

import gov.pelvovio.gr.GrFile;
import gov.pelvovio.gr.GrHashList;
import gov.pelvovio.gr.GrObject;
import gov.pelvovio.gr.GrProperty;
import gov.pelvovio.gr.ObjectEffigy;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DelimitedDataFile extends GrFile {

	protected String		m_title = "";
	protected String		m_filename = "";
	
	/**
	 * Filled by readHeader and written back unchanged by writeHeader, so the header of a read
	 * survives a later write.
	 */
	protected List			m_headerLines = new ArrayList();
	protected int			m_numHeaderLines = 0;
	/**
	 * Only the options dialog shows and changes this string; readData and writeData do not consult
	 * it.
	 */
	private String			m_colAssignments = "xyxy";
	/**
	 * These are StringTokenizer delimiters, so a run of spaces and commas counts as one separator
	 * and empty fields are not produced.
	 */
	protected String		m_inputDelimiters = " \t\n\r\f,";
	public List				m_seriesList = new ArrayList();
	protected float[][]		m_seriesArrays;
	/**
	 * readData sets this to the token count of the first data line; addSeries and removeSeries add
	 * or subtract one.
	 */
	protected int			m_numChannels = 1;
	protected int			m_numDimensions = 2;

/**
 * Built once, when the class loads, from the gov.pelvovio.gr.grhome system property.
 */
public static ImageIcon TREE_ICON = new ImageIcon(System.getProperty("gov.pelvovio.gr.grhome")+"/res/GrObject/" +
												  "DelimitedDataFile.gif");
public DelimitedDataFile() {
	super();
	m_title = "Delimited Data File";
}
/* ============================================================================
	Compatible <code>GrObject</code>s to this class: <code>XyDataSeries</code>.
	<i>NOTE: An implementation of this method must always return true, but
	otherwise update this <code>GrObject</code> to reflect its new child.</i>
============================================================================ */
public boolean add(GrObject gro) {
	// Returns true in every branch, as the method contract above requires.
	if (gro instanceof ObjectEffigy) {
		if (!((ObjectEffigy) gro).depictProperties)
			m_children.add(gro);
		else 
			m_children.add(new ObjectEffigy(gro));
	} else 
		m_children.add(new ObjectEffigy(gro));
		
	return true;
}
public ImageIcon getTreeIcon() {
	return TREE_ICON;
}
public void read() throws IOException {

	// The header must be read first so that readData starts at the first data line; the reader is
	// closed even when parsing throws.
	BufferedReader br = new BufferedReader(new FileReader(m_file.getAbsolutePath()));
	try {
		readHeader(br);
		readData(br);
	} finally {
		br.close();
	}
}
public void write() throws IOException {
	// FileWriter replaces any existing contents of the file.
	BufferedWriter bw = new BufferedWriter(new FileWriter(m_file.getAbsolutePath()));
	try {
		writeHeader(bw);
		writeData(bw);
	} finally {
		bw.close();
	}
}
protected void readHeader(BufferedReader br) throws IOException {

	// load the header
	m_headerLines.clear();
	// AsciiIO.readLine drops each '\r', so a CRLF header line is stored without it, and clearing
	// the list first stops repeated reads from piling up header lines.
	for (int i = 0; i < m_numHeaderLines; i++)
		m_headerLines.add(AsciiIO.readLine(br));
}
protected void readData(BufferedReader br) throws IOException {

	clear();	// clear out previous data, if any
	
	// first go through and get all lines into columns
	ArrayList in = new ArrayList();
	int ch = 0;

	int channel = 0;
	float tempArray[];
	// The loop ends only when br.readLine returns null at end of stream, because parseLine then
	// returns null. A blank line yields an empty array, not null, so it is kept as a row with no
	// values.
	while((tempArray = AsciiIO.parseLineAsFloats(br.readLine(), m_inputDelimiters)) != null)
			in.add(tempArray);
	
	// number of channels is taken from the first line
	m_numChannels = ((float[]) in.get(0)).length;
	// With no lines after the header, in.get(0) above throws IndexOutOfBoundsException.
	int numPts = in.size();
	
	// Now write data to the array
	float pts[] = new float[numPts*m_numChannels];
	int pt = 0;
	// Rows are copied with a stride of m_numChannels. A shorter row leaves its missing slots at 0,
	// and a longer row loses its extra values. With 3 channels, the row "1 2" fills 1, 2, 0. A
	// token that is not a number arrives here as -Float.MAX_VALUE.
	while(in.size() > 0) {
		tempArray = (float[]) in.get(0);	// Get in first Array element
		for (int i=0; i < tempArray.length && i < m_numChannels; i++)	// Copy the line's values
			pts[pt+i] = tempArray[i];
		pt += m_numChannels;
		in.remove(0);	// Remove first array element (Done with it).
	}
	// Only columns 0 and 1 are kept, interleaved as x, y. For example, rows "1 2 3" and "4 5 6"
	// give pts {1,2,3,4,5,6} and xyPts {1,2,4,5}.
	float xyPts[] = new float[numPts*2];
	for (int i=0; i < numPts; i++) {	// put first two values in file into XY data
		xyPts[i*2] = pts[i*m_numChannels];
		xyPts[i*2+1] = pts[i*m_numChannels + 1];
	}
	XyDataSeries newDS = null;
	newDS = new XyDataSeries(xyPts);
	// Goes through add, so the new series is stored wrapped in an ObjectEffigy.
	add(newDS);
}
private void writeHeader(BufferedWriter bw) throws IOException {
	
	ListIterator it = m_headerLines.listIterator();
	String line;
	while (it.hasNext()) {
		line = (String) it.next();
		// Each header line gets "\n" whatever the platform line separator is.
		bw.write(line, 0, line.length());
		bw.write("\n");
	}
}
protected void writeData(BufferedWriter bw) throws IOException {
	
	// padLeft adds spaces only up to this width, so a longer value is printed in full and the
	// columns shift.
	int width = 10;
	String line;
	String pt;
	String charBuffer = "";
	// Prints at most five decimals with no trailing zeros: 2.5f gives "2.5" and 3f gives "3".
	NumberFormat fmt = new DecimalFormat("0.#####");	// set output format 
	// Sized by the child count, but only DataSeries children fill a slot, and totalChannels counts
	// those slots.
	float rawData[][] = new float[m_children.size()][];
	int numDims[] = new int[m_children.size()];
	int maxLen = 0;
	int totalChannels = 0;
	
	Object o;
	Iterator it = m_children.iterator();
	while (it.hasNext()) {
		o = it.next();
		// traverse effigy -- WARNING allows circular dependency!!
		while (o instanceof ObjectEffigy) o = ((ObjectEffigy) o).getSubject();
		if (o instanceof DataSeries) {
			DataSeries ds = (DataSeries) o;
			// maxLen is the longest point count among the series and sets how many rows are
			// written.
			if (ds.getNumPoints() > maxLen)
				maxLen = ds.getNumPoints();
			
			// Values are later read at p*numDims+j, which treats each array as consecutive points
			// of numDims values each.
			rawData[totalChannels] = ds.getArray();
			numDims[totalChannels] = ds.getNumDimensions();
			totalChannels++;
		}
	}
	
	// the following routine allows for different length arrays, but writes them
	// out uniformly
	for (int p = 0; p < maxLen; p++) {
		line = "";
		for (int i = 0; i < totalChannels; i++) {
			for (int j = 0; j < numDims[i]; j++) {
				// A series that runs out before maxLen prints "0" in each of its columns. For
				// example, a 2D series with 2 points beside one with 3 points prints "0" and "0"
				// in row 2.
				if (rawData[i].length <= p*numDims[i]+j)
					pt = "0";
				else
					pt = fmt.format(rawData[i][p*numDims[i]+j]);
				
				line += (AsciiIO.padLeft(pt, width)+" ");
			}
		}
		// Each value is followed by a space, so every row ends with a space before the newline.
		line += "\n";
		bw.write(line, 0, line.length());
	}
}
public int numChannels() {
	return m_numChannels; 
}
/**
 * Matches by identity and remains on the last matching index if the list holds the series twice;
 * the channel count drops only when a match is found.
 */
public void removeSeries(DataSeries series) {
	
	int i = 0;
	int delete = -1;
	ListIterator lit = m_seriesList.listIterator();
	while (lit.hasNext()) {
		DataSeries currentSeries = (DataSeries) lit.next();
		if (currentSeries == series)
			delete = i;
		i++;
	}
	if (delete >= 0) {
		m_seriesList.remove(delete);
		m_numChannels--;
	}
}
/**
 * No duplicate check, so adding the same series twice counts two channels.
 */
public void addSeries(DataSeries series) {
	m_seriesList.add(series);
	m_numChannels++;
}
public boolean containsSeries(DataSeries series) {
	
	boolean result = false;
	ListIterator lit = m_seriesList.listIterator();
	while (lit.hasNext()) {
		DataSeries currentSeries = (DataSeries) lit.next();
		if (currentSeries == series)
			result = true;
	}
	return result;
}
public float[] getSeriesArray(int i) {
	return m_seriesArrays[i];
}
public String getFilename() {
	return m_filename;
}
public String getTitle() {
	return m_title;
}
public void setNumHeaderLines(int numHeaderLines) {
	m_numHeaderLines = numHeaderLines;
}
public void setInputDelimiters(String delimiters) {
	m_inputDelimiters = delimiters;
}
public GrHashList getProperties() {
	GrHashList properties = super.getProperties();
	// Stored as a String so that setProperties can hand it straight to setProperty for parsing.
	properties.put("numHeaderLines", new GrProperty("" + m_numHeaderLines, "Number of Header Lines"));
	return properties;
}
/**
 * Accepts either a plain String or a GrProperty wrapping a String; any other value, or a missing
 * key, leaves the count unchanged.
 */
public void setProperties(HashMap properties) {
	super.setProperties(properties);
	Object o = properties.get("numHeaderLines");
	if (o instanceof GrProperty) o = ((GrProperty) o).value;
	if (o instanceof String) setProperty("numHeaderLines", (String) o);
}
public void setProperty(String name, String value) {
	super.setProperty(name, value);
	// Trimming lets a value such as " 3 " parse; non-numeric text throws NumberFormatException.
	if (name.equals("numHeaderLines")) m_numHeaderLines = Integer.parseInt(value.trim());
}
public boolean hasOptionsDialog() {
	return true;
}
public void showOptionsDialog(Frame owner) {
	
	// The dialog is modal, so show blocks until OK or Cancel disposes it.
	DDFConfigDialog dlg = new DDFConfigDialog(owner, "Input Config", true);
	dlg.setConfig(m_numHeaderLines, m_colAssignments);
	dlg.show();
	// Both settings change only when OK was pressed; Cancel or closing the window keeps the old
	// values.
	if (!dlg.m_bOkPressed) return;
	m_numHeaderLines = dlg.getNumHeaderLines();
	m_colAssignments = dlg.getColAssignments();
}

/* ===========================================================================
	Dialog for setting the number of header lines and the column assignments.
=========================================================================== */
public class DDFConfigDialog extends JDialog {

	/**
	 * Set only by the button handlers; closing the window another way leaves it false.
	 */
	public boolean		m_bOkPressed = false;
	
	// define dialog layout variables 
	private	JTextField	numHeadersField = new JTextField();
	private JTextField	columnField = new JTextField();
		
/**
 * Any exception from building the layout is printed, and the dialog is still constructed, possibly
 * without its controls.
 */
public DDFConfigDialog(Frame parent, String title, boolean modal) {
    super(parent, title, modal);
    
    try {
      jbInit();
      pack();
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
}
/**
 * Creates a dialog with no owner, an empty title, and no modality.
 */
public DDFConfigDialog() {
	this(null, "", false);
}
// layout framework for class
void jbInit() throws Exception {
	
	// define all layout variables
	JPanel jPanel1 = new JPanel();
	JPanel jPanel2 = new JPanel();
	JPanel jPanel3 = new JPanel();
	JPanel jPanel4 = new JPanel();
	JButton okButton = new JButton("OK");
	JButton cancelButton = new JButton("Cancel");
	JPanel buttonPanel = new JPanel();
	
		// OK Button Crunch
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okButton_actionPerformed(e);
			}
		});
		// Cancel Button Crunch
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelButton_actionPerformed(e);
			}
		});
					
	// set up basic dialog panel with equal filled spacing
	jPanel1.setLayout(new BoxLayout(jPanel1, BoxLayout.Y_AXIS));
	// This 350-pixel rigid area sets the minimum width of the vertical column.
	jPanel1.add(Box.createRigidArea(new Dimension(350,5)));
	
	// set up rest of panel
	jPanel2.setLayout(new BoxLayout(jPanel2, BoxLayout.Y_AXIS));
	
	// So, set up multi-elements rows
		// 1). Number of Header Lines
		jPanel3.setLayout(new BoxLayout(jPanel3, BoxLayout.X_AXIS));
		jPanel3.add(new JLabel("Number of Header Lines"));
		jPanel3.add(Box.createRigidArea(new Dimension(5, 0)));
		jPanel3.add(numHeadersField);
		jPanel3.add(Box.createRigidArea(new Dimension(0, 5)));
		jPanel1.add(jPanel3);
		jPanel1.add(Box.createRigidArea(new Dimension(0, 5)));
		
		// 2). Column Assignments
		jPanel4.setLayout(new BoxLayout(jPanel4, BoxLayout.X_AXIS));
		jPanel4.add(new JLabel("Column Assignments"));
		jPanel4.add(Box.createRigidArea(new Dimension(5, 0)));
		jPanel4.add(Box.createHorizontalGlue());

		jPanel4.add(columnField);
		jPanel1.add(jPanel4);
		jPanel1.add(Box.createRigidArea(new Dimension(0, 5)));
	    
	jPanel1.add(Box.createRigidArea(new Dimension(0, 5)));

	// Set up OK, Cancel Buttons and add to dialog panel
	buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
	buttonPanel.add(okButton);
	buttonPanel.add(Box.createRigidArea(new Dimension(5, 0)));
	buttonPanel.add(cancelButton);
    jPanel1.add(buttonPanel);
    
	getContentPane().add(jPanel1);
	}
/**
 * Must be called before show so the fields open with the current values.
 */
void setConfig(int numHeaderLines, String colAssignments) {
	numHeadersField.setText("" + numHeaderLines);
	columnField.setText(colAssignments);
}
/**
 * Integer.parseInt throws NumberFormatException on blank or non-integer text, and that exception
 * reaches showOptionsDialog after OK.
 */
int getNumHeaderLines() {
	return Integer.parseInt(numHeadersField.getText());
}
String getColAssignments() {
	return columnField.getText();
}
/**
 * dispose ends the modal show call, which returns control to showOptionsDialog.
 */
void okButton_actionPerformed(ActionEvent e) {
	m_bOkPressed = true;
	dispose();
}
void cancelButton_actionPerformed(ActionEvent e) {
	m_bOkPressed = false;
	dispose();
}
}
}
