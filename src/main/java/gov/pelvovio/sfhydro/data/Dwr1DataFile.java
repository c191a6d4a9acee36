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
import java.util.TimeZone;

/**
 * A <code>Dwr1DataFile</code> is a <code>TimeSeriesDataFile</code> for reading
 * Delimited ASCII data.
 *
 * @see gr.data.DataFile
 */
public class Dwr1DataFile extends TimeSeriesDataFile {
  public Dwr1DataFile() {
    m_title = "DWR Data File";
    m_numHeaderLines = 4;
  }

  /**
   * Each line is split into strings: a ddMMMyyyy date, an hhmm time, then the values. Value x goes
   * into column x - 1, and column 0 holds the calendars.
   */
  protected void readData(BufferedReader reader) throws IOException {
    // build the month list
    String[] months = {
                      "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"

    };

    // create a column of deleted indices for each data array
    List deletedColumns = new ArrayList();

    // all times are in UTC
    TimeZone timeZone = TimeZone.getTimeZone("UTC");
    Locale locale = Locale.getDefault();

    String[] values;
    boolean firstElement = true;
    while ((values = AsciiIO.parseLine(reader.readLine(), m_inputDelimiters)) != null) {
      if (values.length < 3)
        continue;
      // see if there are enough columns for this line
      while (values.length > m_columnList.size() + 1) {
        m_columnList.add(new ArrayList());
        deletedColumns.add(new ArrayList());
      }

      // Time
      int yr = Integer.valueOf (values[0].substring (5, 9)).intValue();
      String mon = values[0].substring(2, 5);
      // A month name that isn't in the table leaves mo at 1, which is January.
      int mo = 1;
      for (int i = 0; i < months.length; i++)
        if (mon.equals(months[i]))
          mo = i + 1;
      int da = Integer.valueOf (values[0].substring (0, 2)).intValue();
      // The time is hhmm. For example, 1430 gives hr 14 and mi 30.
      int time = (int)(Integer.valueOf (values[1]).intValue());
      int hr = time / 100;
      int mi = time % 100;
      GregorianCalendar calendar = new GregorianCalendar(timeZone, locale);
      calendar.clear();
      calendar.set(Calendar.YEAR, TimeSeriesDataFile.fourDigitYear(yr));
      calendar.set(Calendar.MONTH, mo-1);
      calendar.set(Calendar.DATE, da);
      calendar.set(Calendar.HOUR_OF_DAY, hr);
      calendar.set(Calendar.MINUTE, mi);
      if (firstElement) {
        setStartDate(calendar);
        firstElement = false;
      }

      // put the date in the first column
      ((List)m_columnList.get(0)).add(calendar);

      // loop through the dimension values
      boolean anyKept = false;
      for (int x = 2; x < values.length; x++) {
        List datapoints = (List)m_columnList.get(x - 1);
        // The value is truncated before the test, so -900.5 becomes -900 and is kept. A missing
        // value holds its place with null, so the columns stay in step with the times, and adds a
        // pair of time and zero to the deleted list.
        if (Float.valueOf(values[x].trim()).intValue() < -900) {
          datapoints.add(null);
          // mark the point as deleted
          List dead = (List)deletedColumns.get(x - 2);
          dead.add(new Float(TimeSeriesDataFile.julianDecimal(calendar, m_referenceYear)));
          dead.add(new Float(0));
        } else {
          datapoints.add(new Float(values[x]));       // add to the data points
          anyKept = true;
        }
      }
      // A line with every value missing takes back its calendar and its places.
      if (!anyKept)
        for (int x = 1; x < values.length; x++) {
          List column = (List)m_columnList.get(x - 1);
          column.remove(column.size() - 1);
        }
    }

    // create the column names
    String[] columnNames = new String[m_columnList.size() - 1];
    for (int x = 0; x < columnNames.length; x++)
      columnNames[x] = "Data Column " + String.valueOf(x);

    interleaveColumns(columnNames, deletedColumns);
  }
}
