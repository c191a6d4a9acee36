/*
 * Parses delimited rows of id, date, time and one value into a date column and one value column,
 * then hands them to interleaveColumns with the id as every series name. Each row's date and time
 * are read from fixed character positions and built into a UTC calendar.
 */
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

public class Noaa1DataFile extends TimeSeriesDataFile
{

    public Noaa1DataFile()
    {
        m_title = "DWR Data File";
        m_numHeaderLines = 4;
    }

    protected void readData(BufferedReader br) throws IOException
    {
        String id = "NOAA";
        TimeZone tz = TimeZone.getTimeZone("UTC");
        Locale loc = java.util.Locale.getDefault();
        // The double-quote character is added to the delimiters so quoted fields split without
        // their quotes; this changes m_inputDelimiters for the object, not just for this call.
        char quotes = (char)34;

        m_inputDelimiters += quotes;

        for (;;)
        {

            String line = br.readLine();
            String[] tokens = AsciiIO.parseLine(line, m_inputDelimiters);

            if (tokens == null) break;
            // Rows with fewer than four tokens are skipped.
            if (tokens.length<4)
            continue;

            // Column lists are added until there are at least tokens.length-5 of them, and the id
            // is taken from the first token of a row that causes this.
            while (tokens.length>m_columnList.size()+5){
                m_columnList.add(new ArrayList());
                id = tokens[0];
            }

            // The date token must be laid out yyyy?mm?dd and the time token hh?mm with single
            // separator characters; e.g. 2001-03-15 and 14:30 give 15 March 2001 at 14:30.
            String token = tokens[1].substring(0,4);
            int y = Integer.valueOf(token).intValue();

            token = tokens[1].substring(5,7);
            int m = Integer.valueOf(token).intValue();

            token = tokens[1].substring(8,10);
            int d = Integer.valueOf(token).intValue();

            token = tokens[2].substring(0,2);
            int h = Integer.valueOf(token).intValue();
            token = tokens[2].substring(3,5);
            int mn = Integer.valueOf(token).intValue();

            GregorianCalendar currentDate = new GregorianCalendar(tz, loc);
            currentDate.clear();
            currentDate.set(Calendar.YEAR, fourDigitYear(y));
            currentDate.set(Calendar.MONTH, m-1);
            currentDate.set(Calendar.DAY_OF_MONTH, d);
            currentDate.set(Calendar.HOUR_OF_DAY, h);
            currentDate.set(Calendar.MINUTE, mn);

            List col1 = (List)m_columnList.get(0);
            col1.add(currentDate);

            //value token follows the id, date and time tokens
            for (int i = 3; i<4; i++)
            {
                // Only token 3 is read, into value column 1; a non-numeric value throws
                // NumberFormatException.
                List col = (List)m_columnList.get(i-2);
                Float val = new Float(tokens[i]);
                col.add(val);
            }
        }
        // Every series gets the id of the last row that added a column, or NOAA if none did.
        int n = m_columnList.size()-1;  //subtract date column
        String[] names = new String[n];
        for (int i = 0; i<names.length; i++)
        {
            names[i] = "" + id;
        }
        interleaveColumns(names, null);
    }
}
