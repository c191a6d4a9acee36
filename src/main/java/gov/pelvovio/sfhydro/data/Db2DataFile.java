package gov.pelvovio.sfhydro.data;

import gov.pelvovio.gr.data.AsciiIO;
import gov.pelvovio.gr.data.TimeSeriesDataFile;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * A <code>Db2DataFile</code> is a <code>TimeSeriesDataFile</code> for reading
 * Delimited ASCII data.
 *
 * All these files are missing point flagged as < -999000
 *
 * @see gr.data.TimeSeries
 */
public class Db2DataFile extends TimeSeriesDataFile
{

  public Db2DataFile() {
    m_title = "DB2 Data File";
    m_numHeaderLines = 7;
  }

  protected void readHeader(BufferedReader reader) throws IOException {
    super.readHeader(reader);
    m_title = (String)m_headerLines.get(0);
  }

  /**
   * Column 0 of m_columnList holds calendars, and column x holds value x of each line. A missing
   * value is recorded in deletedColumns at index x - 1.
   */
  protected void readData(BufferedReader reader) throws IOException {
    // create a column of deleted indices for each data array
    List deletedColumns = new ArrayList();
    float[] values;
    boolean firstElement = true;
    // the last header line has the column names
    int lastIndex = m_headerLines.size() - 1;
    String header = (String)m_headerLines.get(lastIndex);
    StringTokenizer tokens = new StringTokenizer(header, "_");
    String[] names = new String[tokens.countTokens()];
    int i = 0;
    while (tokens.hasMoreTokens())
      names[i++] = tokens.nextToken();

    // all times are in UTC
    TimeZone timeZone = TimeZone.getTimeZone("UTC");
    Locale locale = Locale.getDefault();

    while ((values = (float[])AsciiIO.parseLineAsFloats(reader.readLine(), m_inputDelimiters)) != null) {
      // A line needs a date and at least one value.
      if (values.length < 2)
        continue;
      // see if there are enough columns for this line
      while (values.length > m_columnList.size()) {
        m_columnList.add(new ArrayList());
        deletedColumns.add(new ArrayList());
      }

      // Time
      // pickup the year
      int yr = (int)(values[0] / 10000f);
      // pickup the month
      float restOfEquation = (values[0] / 100f - (float)yr * 100f);
      // The date is packed as yymmdd. For example, 970315 gives yr 97, mo 9703.15 - 9700 = 3, and
      // da 970315 - 300 - 970000 = 15.
      int mo = (int)(restOfEquation);
      // pickup the day
      restOfEquation = (values[0] - (float)mo * 100f - (float)yr * 10000f);
      int da = (int)restOfEquation;

      GregorianCalendar calendar = new GregorianCalendar(timeZone, locale);
      calendar.clear();
      calendar.set(Calendar.YEAR, fourDigitYear(yr));
      calendar.set(Calendar.MONTH, mo - 1);
      calendar.set(Calendar.DATE, da);
      // Every point is stamped at noon, since the line carries no time of day.
      calendar.set(Calendar.HOUR_OF_DAY, 12);
      calendar.set(Calendar.MINUTE, 0);
      if (firstElement) {
        setStartDate(calendar);
        firstElement = false;
      }

      // put the date in the first column
      ((List)m_columnList.get(0)).add(calendar);

      // loop through the dimension values
      boolean anyKept = false;
      for (int x = 1; x < values.length; x++) {
        List datapoints = (List)m_columnList.get(x);
        // A value below -999000 counts as missing. It holds its place with null, so the columns
        // stay in step with the times, and the point goes into the deleted list instead.
        if (values[x] < -999000f) {
          datapoints.add(null);
          // mark the point as deleted
          List dead = (List)deletedColumns.get(x - 1);
          // Each deleted point is stored as a pair: its decimal julian time and a zero value.
          dead.add(new Float(TimeSeriesDataFile.julianDecimal(calendar, m_referenceYear)));
          dead.add(new Float(0));
        } else {
          datapoints.add(new Float(values[x]));       // add to the data points
          anyKept = true;
        }
      }
      // A line with every value missing takes back its calendar and its places.
      if (!anyKept)
        for (int x = 0; x < values.length; x++) {
          List column = (List)m_columnList.get(x);
          column.remove(column.size() - 1);
        }
    }

    // create the column names
    String[] columnNames = new String[m_columnList.size() - 1];
    // The first header name belongs to the date column, so the value names start at names[1].
    for (int x = 0; x < columnNames.length; x++)
      columnNames[x] = names[x + 1];

    interleaveColumns(columnNames, deletedColumns);
  }
}
