package gov.pelvovio.sfhydro.data;

import gov.pelvovio.gr.data.AsciiIO;
import gov.pelvovio.gr.data.DataSeries;
import gov.pelvovio.gr.data.DelimitedDataFile;
import gov.pelvovio.gr.data.XyDataSeries;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A <code>BDMFDataFile</code> is a <code>DelimitedDataFile</code> for reading
 * flow and cross-sectional area output files.
 *
 * @see gr.data.DataFile
 */
public class BDMFDataFile extends DelimitedDataFile {

  public BDMFDataFile() {
    m_title = "BDMF Data File";
    m_numChannels = 2;
  }

  /**
   * Rows with at least three values are data rows. A row with one or two values sets a flag, and
   * the next one-value row after it is stored in both channels.
   */
  protected void readData(BufferedReader reader) throws IOException {
    clear();                    // ensure that there are no children

    // initialize data containers
    List valueLists = new ArrayList();
    for (int i = 0; i < m_numChannels; i++)
      valueLists.add(new ArrayList());

    int numArrays = 0;
    int length = 0;

    // initialize data array pointers
    List flowValues = (List)valueLists.get(0);
    List areaValues = (List)valueLists.get(1);

    // for each line in the file
    float[] values;
    boolean nextLineComment = false;
    while (true) {
      String line = reader.readLine();

      // get out if at the end of the file
      if ((values = (float[])AsciiIO.parseLineAsFloats(line, m_inputDelimiters)) == null)
        break;

      // A one-value row goes into both lists, so flow and area always get the same number of
      // points. Rows of other lengths are ignored while the flag is set.
      if (nextLineComment) {
        if (values.length == 1) {
          flowValues.add(new Float(values[0]));
          areaValues.add(new Float(values[0]));
          nextLineComment = false;
        }
      } else if (values.length < 3) {
        nextLineComment = true;
      } else {
        // Only rows whose first value is 50000 are kept. Flow comes from the third value and area
        // from the fifth, so such a row needs at least five values.
        if (values[0] == 50000) {
          flowValues.add(new Float(values[2]));
          areaValues.add(new Float(values[4]));
        }
      }
    }

    // copy all of the arrays into float[]s and create the DataSeries
    int channelIndex = 0;
    for (Iterator iter = valueLists.iterator(); iter.hasNext(); channelIndex++) {
      List array = (List)iter.next();
      Object[] objects = array.toArray();
      float[] points = new float[objects.length];
      // copy to the floats
      for (int i = 0; i < objects.length; i++)
        points[i] = ((Float)objects[i]).floatValue();
      objects = null;
      DataSeries newSeries;
      // A two-dimensional layout gets an XyDataSeries. Any other layout is packed m_numDimensions
      // floats per point.
      if (m_numDimensions == 2)
        newSeries = new XyDataSeries(points);
      else
        newSeries = new DataSeries(points, m_numDimensions);

      // Titles follow the list order set above: list 0 holds flow and list 1 holds area.
      if (channelIndex == 0) {
        newSeries.setTitle("Flow in CFS");
      } else if (channelIndex == 1) {
        newSeries.setTitle("Cross Secional Area");
      }

      add(newSeries);                     // add the series to the super's children
    }
  }

  /**
   * Write the header for a BDMF file (The header is Empty).
   *
   * @param writer    stream to write to.
   */
  private void writeHeader(BufferedWriter writer) throws IOException {
  }

  /**
   * Writing is not supported for this file type; does nothing.
   *
   * @param writer stream to write the data to.
   */
  protected void writeData(BufferedWriter writer) throws IOException {
  }
}
