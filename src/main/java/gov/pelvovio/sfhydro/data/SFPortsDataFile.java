/*
 * Reads rows whose values lie between the first space and a parenthesized M/d/yyyy H:m timestamp.
 * readHeader builds a series title from the parameter and site names found after colons in the
 * first two header lines. readData collects times and value columns and marks gaps using the
 * median time step. It then turns each value column into a TimeSeries whose type is chosen from
 * that title, and removes values of -9998 or lower from each series.
 */
package gov.pelvovio.sfhydro.data;

import gov.pelvovio.gr.data.AsciiIO;
import gov.pelvovio.gr.data.TimeDataFile;
import gov.pelvovio.gr.data.TimeSeries;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class SFPortsDataFile extends TimeDataFile
{
    protected String  m_seriesTitle = "";

    public SFPortsDataFile()
    {
        m_title = "SFPorts Data File";
        m_numHeaderLines = 7;
    }

    protected void readHeader(BufferedReader br) throws IOException
    {
        super.readHeader(br);

        String line = (String)m_headerLines.get(0);
        int k = line.indexOf(':');
        String siteName = line.substring(k+1).trim();
        line = (String)m_headerLines.get(1);
        k = line.indexOf(':');
        m_seriesTitle = line.substring(k+1).trim()+" at "+siteName;
    }

    protected void readData(BufferedReader br) throws IOException
    {
        clear();
        List columnList = new ArrayList();
        // m_numChannels must be at least 1 so list 0 exists for the times; value lists beyond that
        // are added as rows need them.
        for (int i = 0; i<m_numChannels; i++)
        {
            columnList.add(new ArrayList());
        }

        List timeList = (List)columnList.get(0);  //timecodes go in first column

        TimeZone tz = TimeZone.getTimeZone("UTC");
        Locale loc = java.util.Locale.getDefault();
        SimpleDateFormat parser;
        //values follow the first space and precede the date in parentheses
        for (;;)
        {

            int p1, p2, p3;

            String line = br.readLine();
            if (line == null) break;
            p1 = line.indexOf('(');
            p2 = 0;
            if (p1>=0)
                p2 = line.indexOf(')',p1+1);
            // Only lines with a '(' followed later by ')' hold a data row; others are ignored.
            if ((p1>=0)&&(p2>=0))
            {
                String dateStr = line.substring(p1+1, p2);
                parser = new SimpleDateFormat("M/d/yyyy H:m");
                parser.setTimeZone(tz);
                GregorianCalendar currentDate = new GregorianCalendar(tz, loc);
                currentDate.clear();
                // Parsing in UTC with the pattern M/d/yyyy H:m accepts unpadded fields, e.g.
                // 3/5/2004 7:5 is 07:05 on 5 March.
                currentDate.setTime(parser.parse(dateStr, new ParsePosition(0)));
                timeList.add(currentDate);
                p3 = line.indexOf(' ');
                // Values sit between the first space and the '(' and are split with the input
                // delimiters; value i goes to list i+1.
                String dataTokens = line.substring(p3+1, p1);
                float[] data = AsciiIO.parseLineAsFloats(dataTokens, m_inputDelimiters);
                for (int i = 0; i<data.length; i++)
                {
                    List col = null;
                    if (columnList.size()<i+2)
                    {
                        col = new ArrayList();
                        columnList.add(col);
                    } else col = (List)columnList.get(i+1);
                    Float val = new Float(data[i]);
                    col.add(val);
                }
            }
        }
        // The median step between the times is passed to markMissingPoints, and the list it
        // returns is copied into every series.
        long median = TimeDataFile.medianIncrement(timeList);
        List lastDeadtimeList = TimeDataFile.markMissingPoints(timeList, median);
        // At least one dated row is needed, or get(0) throws.
        m_startDate = (GregorianCalendar)((GregorianCalendar)timeList.get(0)).clone();
        GregorianCalendar lastDate = (GregorianCalendar)((GregorianCalendar)timeList.get(timeList.size()-1)).clone();
        m_referenceYear = m_startDate.get(Calendar.YEAR);

        List seriesList = TimeDataFile.interleaveArrays(columnList);
        int i = 0;
        for (java.util.Iterator k = seriesList.iterator(); k.hasNext(); )
        {
            TimeSeries series = (TimeSeries)k.next();
            // Type defaults to the column index and is then overridden by keywords in the title;
            // later checks win, so a title with both temp and level gets 23.
            series.setType(i);
            series.setTitle(m_seriesTitle);
            String tcLower = m_seriesTitle.toLowerCase();
            if (tcLower.indexOf("sal")>=0) series.setType(5);
            if (tcLower.indexOf("temp")>=0) series.setType(6);
            if (tcLower.indexOf("cond")>=0) series.setType(8);
            if (tcLower.indexOf("speed")>=0) series.setType(21);
            if ((tcLower.indexOf("stage")>=0)||(tcLower.indexOf("height")>=0)||(tcLower.indexOf("level")>=0)) series.setType(23);
            // Each series gets its own copy of the deleted list, so changing one series' list
            // leaves the others unchanged.
            ArrayList temp= new ArrayList();
            for (java.util.Iterator l = lastDeadtimeList.iterator();l.hasNext();){
                temp.add(new Float(((Float)l.next()).floatValue()));
            }
            series.setDeletedList(temp);
            // The selection box covers all x and the y values from the lowest float up to -9998,
            // so fill values such as -9999 are selected and then deleted.
            float[] low = new float[]{-3.4028235E+38f,-3.4028235E+38f};
            float[] high = new float[]{Float.MAX_VALUE,-9998};
            //Subtract values equal to -9999 from the array if it exists:
            series.selectArea(low, high, true);
            series.deleteSelectedPoints();
            add(series);
            ++i;
        }
    }
}
