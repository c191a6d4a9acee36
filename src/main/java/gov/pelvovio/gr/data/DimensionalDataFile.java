/*
 * Abstract base for numeric data files with a fixed number of dimensions, loading and saving
 * through a header step followed by a data step. load reads the configured number of header lines
 * and then calls readData, which does nothing here, so subclasses supply the parsing. save returns
 * at once when no series are held. The series and header lists are synchronized wrappers, and
 * removeSeries and containsSeries lock the list while iterating it, as iteration over such a
 * wrapper requires.
 */
package gov.pelvovio.gr.data;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

public abstract class DimensionalDataFile {

protected String				m_title = "";
protected String				m_filename = "";
protected List					m_headerLines = Collections.synchronizedList(new ArrayList());
protected int					m_numHeaderLines = 0;
protected String				m_inputDelimiters = " \t\n\r\f,";
public List						m_seriesList = Collections.synchronizedList(new ArrayList());
protected float[][]				m_seriesArrays;
protected int					m_numChannels;
/**
 * One slot per dimension, allocated by the constructor and left at 0 in this class.
 */
protected int[]					m_min;
protected int[]					m_max;
protected int					m_numDimensions;

/**
 * A negative numDimensions makes the array allocation throw NegativeArraySizeException.
 */
public DimensionalDataFile(int numDimensions) {
	m_numDimensions = numDimensions;
	m_min = new int[m_numDimensions];
	m_max = new int[m_numDimensions];
}
public List load(String filename) throws IOException {
	
	BufferedReader br = new BufferedReader(new FileReader(filename));
	try {
		readHeader(br);
		readData(br);
	} finally {
		br.close();
	}
	// The filename is recorded only after the file has been read and closed without error; an
	// IOException keeps the old name.
	m_filename = filename;
	return m_seriesList;
}
/**
 * Appends without clearing, so a second load keeps the first load's header lines in front.
 */
protected void readHeader(BufferedReader br) throws IOException {

	// load the header
	for (int i = 0; i < m_numHeaderLines; i++)
		m_headerLines.add(AsciiIO.readLine(br));
}
protected void readData(BufferedReader br) throws IOException {
}
public void save(String filename) throws IOException {

	// With no series, no file is created or truncated and m_filename stays unchanged.
	if (m_seriesList.size() == 0) return;
	BufferedWriter bw = new BufferedWriter(new FileWriter(filename));
	try {
		writeHeader(bw);
		writeData(bw);
	} finally {
		bw.close();
	}
	m_filename = filename;
}
/**
 * Private and empty, so subclasses cannot replace it and save writes no header.
 */
private void writeHeader(BufferedWriter bw) throws IOException {
}
protected void writeData(BufferedWriter bw) throws IOException {
}
public int numChannels() {
	return m_numChannels;
}
/**
 * Matches by identity and remains on the last matching index; the channel count drops only when a
 * match is found.
 */
public void removeSeries(DataSeries series) {
	
	synchronized(m_seriesList) {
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
}
/**
 * No duplicate check, and the count is incremented outside any lock on the list.
 */
public void addSeries(DataSeries series) {
	m_seriesList.add(series);
	m_numChannels++;
}
public boolean containsSeries(DataSeries series) {
	
	boolean result = false;
	synchronized(m_seriesList) {
		ListIterator lit = m_seriesList.listIterator();
		while (lit.hasNext()) {
			DataSeries currentSeries = (DataSeries) lit.next();
			if (currentSeries == series)
				result = true;
		}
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

}
