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
import java.util.TimeZone;

/**
 * A <code>DssAsciiDataFile</code> is a <code>TimeDataFile</code> for reading
 * Delimited ASCII data.
 *
 * @see gr.data.TimeDataFile
 */
public class DssAsciiDataFile extends TimeDataFile
{
  /**
   * This dss file's header titles.
   */
  protected String[] m_titles;

  /**
   * The dss file's header types.
   */
  protected String[] m_types;

  public DssAsciiDataFile() {
    m_title = "DSS ASCII Data File";
    m_numHeaderLines = 3;
  }

  /**
   * Line 2 holds comma-separated type numbers after ':'. Line 3 holds quote-delimited titles after
   * ':'.
   */
  protected void readHeader(BufferedReader reader) throws IOException {
    super.readHeader(reader);
    // get the file title
    m_title = (String)m_headerLines.get(0);

    // With no ':' in the line, indexOf gives -1, so substring(0) keeps the whole line.
    String line = (String)m_headerLines.get(1);
    // isolate the types
    m_types = AsciiIO.parseLine(line.substring(line.indexOf(':') + 1).trim(), ",");

    // get the titles
    line = (String)m_headerLines.get(2);
    line = line.substring(line.indexOf(':') + 1).trim();
    m_titles = AsciiIO.parseLine(line, "\"");
    // Splitting on the quote leaves titles at even indexes and separators at odd ones. For
    // example, {Flow, ",", Stage} becomes {Flow, Stage}. With an even count, the last slot stays
    // null.
    String[] newTitles = new String[m_titles.length / 2 + 1];
    for (int i = 0; i < m_titles.length; i += 2)
      newTitles[i / 2] = m_titles[i];

    m_titles = newTitles;
  }

  /**
   * List 0 holds the calendars. List i + 1 holds value column i and is created the first time a
   * line reaches that column.
   */
  protected void readData(BufferedReader reader) throws IOException {
    clear();                    // ensure that there are no children

    // initialize data containers
    List valueLists = new ArrayList();
    for (int i = 0; i < m_numChannels; i++)
      valueLists.add(new ArrayList());

    // get the time list for convenience
    List calendars = (List)valueLists.get(0);

    // all times are in UTC
    TimeZone timeZone = TimeZone.getTimeZone("UTC");
    Locale locale = Locale.getDefault();

    String line;
    // for each line in the file
    while ((line = reader.readLine()) != null) {
      int space = line.indexOf(' ');
      // Only lines with a space are data. The text before the space is ddMMMyyyy, and the 4 chars
      // after it are hhmm. For example, "05MAR1997 1430" gives 5 March 1997, 14:30.
      if (space < 0)
        continue;

      // save off the time pieces of the string
      String day = line.substring(0, 2);
      String month = line.substring(2, 5);
      String year = line.substring(5, 9);
      String hour = line.substring(space + 1, space + 3);
      String minute = line.substring(space + 3, space + 5);

      // get the numeric month
      int mo = 0;
      String[] months = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};
      // Here mo is 0-based, as Calendar.MONTH needs. A month name that isn't in the table falls
      // back to January.
      for (int i = 0; i < 12; i++)
        if (month.equals(months[i])) {
          mo = i;
          break;
        }

      // save the calendar object
      GregorianCalendar calendar = new GregorianCalendar(timeZone, locale);
      calendar.clear();        // clear the previous time
      calendar.set(Calendar.YEAR, TimeDataFile.fourDigitYear(Integer.parseInt(year)));
      calendar.set(Calendar.MONTH, mo);
      calendar.set(Calendar.DATE, Integer.parseInt(day));
      // The calendar is lenient by default, so an hour of 24 rolls over to 00 of the next day.
      calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
      calendar.set(Calendar.MINUTE, Integer.parseInt(minute));
      calendars.add(calendar);

      // save off the values
      float[] values = (float[])AsciiIO.parseLineAsFloats(line.substring(space + 5), m_inputDelimiters);

      for (int i = 0; i < values.length; i++) {
        List values2;
        // Lists created late hold fewer points than the time list.
        if (valueLists.size() < i + 2) {
          values2 = new ArrayList();
          valueLists.add(values2);
        } else
          values2 = (List)valueLists.get(i + 1);
        values2.add(new Float(values[i]));
      }
    }

    // mark the missing points
    List deletedIndexes =
      TimeDataFile.markMissingPoints(calendars, TimeDataFile.medianIncrement(calendars));

    // get the starting date
    m_startDate = (GregorianCalendar)((GregorianCalendar)calendars.get(0)).clone();
    // get the ending date
    GregorianCalendar endDate =
      (GregorianCalendar)((GregorianCalendar)calendars.get(calendars.size() - 1)).clone();

    m_referenceYear = m_startDate.get(Calendar.YEAR);

    List seriesList = TimeDataFile.interleaveArrays(valueLists);

    // add the series
    int channelIndex = 0;
    for (Iterator iter = seriesList.iterator(); iter.hasNext(); channelIndex++) {
      TimeSeries series = (TimeSeries)iter.next();
      // m_types and m_titles are indexed by series order. A type that isn't an integer throws
      // NumberFormatException.
      series.setType(Integer.parseInt(m_types[channelIndex]));
      series.setTitle(m_titles[channelIndex]);
      List deletedList = new ArrayList();
      // copy over the list of deleted value indexes for the series
      for (Iterator iter2 = deletedIndexes.iterator(); iter2.hasNext();) {
        Float f = (Float)iter2.next();
        deletedList.add(new Float(f.floatValue()));
      }
      series.setDeletedList(deletedList);

      // clip the series
      series.selectArea(new float[] {-Float.MAX_VALUE, -Float.MAX_VALUE},
                        new float[] {Float.MAX_VALUE, -9998}, true);
      // The selection just above covers every point whose value is at or below -9998.
      series.deleteSelectedPoints();

      add(series);                     // add the series to the super's children
    }
  }
}
