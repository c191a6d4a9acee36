package gov.pelvovio.sfhydro.data;

import gov.pelvovio.gr.data.AsciiIO;
import gov.pelvovio.gr.data.TimeDataFile;
import gov.pelvovio.gr.data.TimeSeries;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * A <code>Db1DataFile</code> is a <code>TimeDataFile</code> for reading
 * Delimited ASCII data.
 *
 * Values at or below -999980 or at or above 999980 are treated as missing.
 *
 * @see gr.data.TimeDataFile
 */
public class Db1DataFile extends TimeDataFile
{
  public Db1DataFile() {
    m_title = "DB1 Data File";
    m_numHeaderLines = 11;
  }

  // uses the second header line as the title
  protected void readHeader(BufferedReader reader) throws IOException {
    super.readHeader(reader);
    m_title = (String)m_headerLines.get(1);
  }

  /**
   * The last header line is split on "_" for the series titles. Its fifth name titles the first
   * data column, because the first four values on each row form the date and time.
   */
  protected void readData(BufferedReader reader) throws IOException {
    // get the names of the columns from the last header line
    int lastIndex = m_headerLines.size() - 1;
    String header = (String)m_headerLines.get(lastIndex);

    StringTokenizer tokens = new StringTokenizer(header, "_");
    String[] names = new String[tokens.countTokens()];
    int i = 0;
    while (tokens.hasMoreTokens())
      names[i++] = tokens.nextToken();

    List columns = new ArrayList();
    // create a column for the times and one for each parameter
    List calendars = new ArrayList();
    columns.add(calendars);

    // all times are in UTC
    TimeZone timeZone = TimeZone.getTimeZone("UTC");
    Locale locale = Locale.getDefault();

    float[] values;
    boolean firstLine = true;
    while (true) {
      String line = reader.readLine();

      // get out if at the end of the file
      if ((values = (float[])AsciiIO.parseLineAsFloats(line, m_inputDelimiters)) == null)
        break;

      // skip the line if it isn't long enough
      if (values.length < 5)
        continue;

      // make sure the columns are big enough
      if (firstLine) {
        // The column count is fixed by the first kept line: one time column plus one for each
        // value after the fourth. For example, 7 values give 4 columns. Later lines must not have
        // more values than that first line.
        while (values.length > columns.size() + 3)
          columns.add(new ArrayList());

        firstLine = false;
      }

      // Time
      int hour = (int)(values[3] / 100);
      // The time field is hours times 100, with the fraction in hundredths of an hour, not hhmm.
      // For example, 1250 gives hour 12 and minute (12.50 - 12) * 60 = 30. The int cast truncates
      // the minute.
      int minute = (int)(((float)values[3] / 100f - (float)hour) * 60f);

      GregorianCalendar calendar = new GregorianCalendar(timeZone, locale);
      // A new calendar starts at the current time, so clearing it zeroes the seconds and
      // milliseconds that are never set.
      calendar.clear();        // clear the previous time
      calendar.set(Calendar.YEAR, TimeDataFile.fourDigitYear((int)values[0]));
      // The file's month is 1-based, and Calendar.MONTH is 0-based.
      calendar.set(Calendar.MONTH, (int)(values[1] - 1));
      calendar.set(Calendar.DATE, (int)values[2]);
      calendar.set(Calendar.HOUR_OF_DAY, hour);
      calendar.set(Calendar.MINUTE, minute);
      ((List)columns.get(0)).add(calendar);

      // loop through the parameters
      for (int x = 4; x < values.length; x++)
        ((List)columns.get(x - 3)).add(new Float(values[x]));
    }

    // If there are no data lines, calendars is empty and the get(0) calls below throw.
    List flaggedValues = TimeDataFile.markMissingPoints(calendars, TimeDataFile.medianIncrement(calendars));

    // get the starting date
    m_startDate = (GregorianCalendar)((GregorianCalendar)calendars.get(0)).clone();
    // get the ending date
    GregorianCalendar endDate = (GregorianCalendar)((GregorianCalendar)calendars.get(calendars.size() - 1)).clone();

    m_referenceYear = m_startDate.get(Calendar.YEAR);

    List seriesList = TimeDataFile.interleaveArrays(columns);

    // set the title of each series
    int index = 0;
    for (Iterator iter = seriesList.iterator(); iter.hasNext(); index++) {
      TimeSeries series = (TimeSeries)iter.next();
      series.setType(index);
      // Series index 0 was filled from value column 4, so names[index + 4] matches that value
      // column.
      series.setTitle(names[index + 4]);
      List deletedList = new ArrayList();
      // set the deleted list for the series
      for (Iterator iter2 = flaggedValues.iterator(); iter2.hasNext();)
        deletedList.add(new Float(((Float)iter2.next()).floatValue()));

      series.setDeletedList(deletedList);

      // select values up to -999980 for deletion
      float[] from = {-Float.MAX_VALUE, -Float.MAX_VALUE};
      // The second coordinate is the data value, so this selects every point at or below -999980
      // at any time.
      float[] to = {Float.MAX_VALUE, -999980};
      series.selectArea(from, to, true);
      // select values 999980 and up for deletion
      from[0] = -Float.MAX_VALUE;
      from[1] = 999980;
      to[0] = Float.MAX_VALUE;
      to[1] = Float.MAX_VALUE;
      series.selectArea(from, to, true);
      // Both selections are made before one delete, so points in either band are removed together.
      series.deleteSelectedPoints();
      add(series);                     // add the series to the super's children
    }
  }
}
