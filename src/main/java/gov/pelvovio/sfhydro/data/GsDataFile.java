/*
 * Reads and writes a fixed-column text format of regularly spaced multichannel time series whose
 * times are integers equal to a day number times 100000. readHeader must run before readData. It
 * fills the header lines, the start date, the channel count, a power-of-ten exponent per channel,
 * and one empty column list for time plus one per channel. readData fills those lists and turns
 * them into TimeSeries arrays of (time/100000, value/10^exponent) pairs, leaving 999999 entries
 * out and recording them as deleted points. save writes the stored header lines back, then
 * writeData rebuilds the rows from the series arrays, lining each channel up against the time
 * column and filling gaps with 999999.
 */
package gov.pelvovio.sfhydro.data;

import gov.pelvovio.gr.data.AsciiIO;
import gov.pelvovio.gr.data.DataSeries;
import gov.pelvovio.gr.data.TimeSeries;
import gov.pelvovio.gr.data.TimeSeriesDataFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class GsDataFile extends TimeSeriesDataFile
{
    /**
     * Integer exponent for each channel, in channel order; readData divides raw values by 10 to
     * this power and writeData multiplies by it again.
     */
    ArrayList       m_exponentList = new ArrayList();
    boolean         m_bReadMissingValues = true;
    boolean         m_bWriteMissingValues = false;
    /**
     * When true, writeData appends year, month, day and an hour value to every data row.
     */
    boolean         m_bWriteYMDH = true;
    double          m_timeInc = 0.;

    public GsDataFile()
    {
        m_title = "GS Data File";
        m_numHeaderLines = 6;
    }

    //assumes time inc is increasing order and regular
    protected void readHeader(BufferedReader br) throws IOException
    {
        String dataline = "";
        try {
            dataline = AsciiIO.readLine(br);
            m_title = dataline.trim() + "  ";
            m_headerLines.add(dataline);  //line 1
            m_headerLines.add(AsciiIO.readLine(br));  //line2
            m_headerLines.add(AsciiIO.readLine(br));  //line3
            dataline = AsciiIO.readLine(br);  //line4
            int m=0, d=0, y=0, hrmin=0, hr=0, min=0;
            String yrmodahrmin = dataline.substring(0,20);
            m_title += yrmodahrmin;
            y = Integer.valueOf(yrmodahrmin.substring(0,9).trim()).intValue(); //column 1 -  9
            m = Integer.valueOf(yrmodahrmin.substring(9,12).trim()).intValue(); //column 10-12
            d = Integer.valueOf(yrmodahrmin.substring(12,15).trim()).intValue(); //column 13-15
            hrmin = Integer.valueOf(yrmodahrmin.substring(15,20).trim()).intValue(); //column 16-20
            hr = hrmin/100;
            min = hrmin - hr*100;
            m_referenceYear = fourDigitYear(y);
            // The start date is built in UTC on a cleared calendar so no current-time fields leak
            // into it; each channel series later gets its own clone.
            m_startDate = new GregorianCalendar( TimeZone.getTimeZone("UTC") );
            m_startDate.clear();
            m_startDate.set(Calendar.YEAR, fourDigitYear(y));
            m_startDate.set(Calendar.MONTH, m-1);
            m_startDate.set(Calendar.DAY_OF_MONTH, d);
            m_startDate.set(Calendar.HOUR_OF_DAY, hr);
            m_startDate.set(Calendar.MINUTE, min);
            int hour = hr-hr*100;
            // The channel count in columns 41-46 decides how many channel lines follow and how
            // many column lists are created.
            m_numChannels = Integer.valueOf(dataline.substring(40,46).trim()).intValue(); //column 41-46
            String hourline = AsciiIO.padLeft("" + fourDigitYear(y), 9) + dataline.substring(9,dataline.length());
            m_headerLines.add(hourline);  //line5
            if (hourline.length() >= 40) {
                // Columns 31-40 give the time step in days; multiplying by 100000 puts it in the
                // same integer units as the data times, and readData replaces it once three rows
                // are read.
                m_timeInc = Double.valueOf(hourline.substring(30,40).trim()).doubleValue();  //column 31-40, incre of time base
                m_timeInc *= 100000;
            }
            m_headerLines.add(AsciiIO.readLine(br));  //line6 - time base
            m_headerLines.add(AsciiIO.readLine(br));  //line7
            // One line per channel: name in columns 3-22, power-of-ten exponent in 23-28 and a
            // type code in 29-34; a non-numeric exponent or type throws NumberFormatException.
            for (int c=0; c<m_numChannels; c++) {
                dataline = AsciiIO.readLine(br);
                String name1 = dataline.substring(2,22).trim(); //columns 3-22
                m_headerLines.add(dataline);  //line 8->n
                Integer exponent = Integer.valueOf(dataline.substring(22,28).trim()); //columns 23 -28
                m_exponentList.add(exponent);
                int channelType = Integer.valueOf(dataline.substring(28,34).trim()).intValue(); //columns 29 -34
                TimeSeries series = new TimeSeries(channelType, name1);
                series.setStartDate((GregorianCalendar)m_startDate.clone());
                m_seriesList.add(series);
            }
            m_headerLines.add(AsciiIO.readLine(br));
        } catch (IOException ioe) {
              // The failure is shown to the user and then rethrown so the caller still stops
              // loading.
              javax.swing.JOptionPane.showMessageDialog(null,"Error reading file "+m_filename,"IO Exception",
                      javax.swing.JOptionPane.ERROR_MESSAGE);
              throw ioe;
        }
        // Column 0 holds times and columns 1..numChannels hold raw integer values; readData
        // derives its channel count from this size.
        for (int i = 0; i<m_numChannels+1; i++) {
            m_columnList.add(new ArrayList());
        }
    }

    //assuming time inc is increasing order and regular
    protected void readData(BufferedReader br) throws IOException
    {
        String dataline = "";
        Integer valueFirst = new Integer(java.lang.Integer.MIN_VALUE);
        // n is the channel count, one less than the number of column lists built by readHeader.
        int n=m_columnList.size()-1;
        Integer value;

        // numPoints counts valid values per channel to size the output arrays; deleted holds, per
        // channel, flat (time, 0) pairs for gap rows and 999999 entries.
        int[] numPoints = new int[n];
        ArrayList deleted = new ArrayList();
        for (int i=0; i<n; i++) {
            deleted.add(new ArrayList());
        }
        // The first three times are captured in order, with MIN_VALUE meaning not yet seen.
        int timeInc = Integer.MIN_VALUE;
        int timeLast = Integer.MIN_VALUE;
        int thirdTime = Integer.MIN_VALUE;
        double DblTimeInc = 0.;
        double DtimeLast = 0.;
        do {
            dataline = br.readLine();
            if (dataline != null) {
              //read time
              if (dataline.length()<=9) continue;
              try
              {
                  value= Integer.valueOf(dataline.substring(0,9).trim());  //column 1 -  9
              } catch (NumberFormatException nfe) { continue; }
              ((List)m_columnList.get(0)).add(value);
              //lookforMissingvalues
              if (timeInc<= Integer.MIN_VALUE) {
                // A negative first time moves the reference year forward by one before it is given
                // to every series.
                timeInc = value.intValue();   //starting time
                if (timeInc < 0)
                  m_referenceYear++;
              } else
              if (timeLast<= Integer.MIN_VALUE) {
                timeLast = value.intValue();  //now have two items so can
              } else
              if (thirdTime<= Integer.MIN_VALUE) {
                thirdTime = value.intValue();
                // The step is the mean of the first two intervals: times 100000, 104167 and 108333
                // give (108333-100000)/2 = 4166.5.
                m_timeInc = ((float)(thirdTime-timeInc))/2;
                DtimeLast = thirdTime;
              }

              if (thirdTime > Integer.MIN_VALUE) {
                //mark missing values
                double dt= DtimeLast+m_timeInc;
                while (dt<value.intValue()-(.9*m_timeInc)) {
                  for (int i=0; i<n; i++) {  //add marked time for deleted plot
                    List delList = (List)deleted.get(i);
                    delList.add(new Float((float)dt/100000));
                    delList.add(new Float(0.));
                  }
                  dt += m_timeInc;
                }
                DtimeLast= value.intValue();
              }

              for (int i=0; i<n; i++) {
                boolean markedDelete = false;
                // Channel i occupies the 6 columns starting at column 10+6i; a line too short for
                // n channels makes substring throw StringIndexOutOfBoundsException.
                String token = dataline.substring(i*6+9, i*6+15).trim();  //readin colum 10-72
                List col = (List)m_columnList.get(i+1);
                // Both the literal 999999 and an unparsable token are kept in the column as 999999
                // so rows stay aligned with the time column, and both are listed as deleted at
                // this row's time.
                if (token.equals("999999"))
                  markedDelete = true;
                Integer tokenValue;
                try
                {
                  tokenValue= Integer.valueOf(token);
                }
                catch (NumberFormatException nfe)
                {
                  markedDelete = true;
                  tokenValue= new Integer(999999);
                }
                if (markedDelete) {
                  List delList = (List)deleted.get(i);
                  delList.add(new Float(value.floatValue()/100000));
                  delList.add(new Float(0.));
                } else {
                  numPoints[i]++;
                }
                col.add(tokenValue);
              }
            }
        } while (dataline != null);

        // Each channel array interleaves x,y pairs for its valid rows only; x is time/100000 in
        // days and y is raw/10^exponent, e.g. 1234 with exponent 2 gives 12.34.
        m_seriesArrays = new float[n][];
        for (int i=0; i<n; i++) {
            m_seriesArrays[i] = new float[2*numPoints[i]];
            float scaleFactor = (float)Math.pow(10., ((Number)m_exponentList.get(i)).doubleValue() );
            int ptNum = 0;
            java.util.Iterator xIterator = ((List)m_columnList.get(0)).iterator();
            java.util.Iterator yIterator = ((List)m_columnList.get(i+1)).iterator();
            while (xIterator.hasNext()) {
                float x = ((Number)xIterator.next()).floatValue();
                Integer y1 = (Integer)yIterator.next();
                if( y1.intValue()!= 999999){
                    m_seriesArrays[i][2*ptNum] = x/100000.f;
                    float yi1 = y1.floatValue();
                    yi1 = yi1/scaleFactor;
                    m_seriesArrays[i][2*ptNum+1] = yi1;
                    ++ptNum;
                }
            }
            TimeSeries series = (TimeSeries)m_seriesList.get(i);
            series.setReferenceYear(m_referenceYear);  //for simulated
            series.setArray(m_seriesArrays[i]);
            series.setDeletedList((List)deleted.get(i));  //contains missing values
        }
    }

    public void save(String filename)
    {
        // The writer is closed even if writing fails; m_filename changes only after a successful
        // write, and IO errors are reported by a dialog rather than thrown.
        try {
            BufferedWriter bw = new BufferedWriter(new FileWriter(filename));
            try {
                writeHeader(bw);
                writeData(bw);
            } finally {
                bw.close();
            }
            m_filename = filename;
        } catch (IOException e) {
            javax.swing.JOptionPane.showMessageDialog(null,"Error saving file "+m_filename,"IO Exception",
                    javax.swing.JOptionPane.ERROR_MESSAGE);
        }
    }

    private void writeHeader(BufferedWriter bw)
    {
        try {
            // Header lines are written back verbatim, each followed by a newline; an error is
            // shown and swallowed, so save still goes on to writeData.
            for (java.util.Iterator i = m_headerLines.iterator(); i.hasNext(); ) {
                String line = (String)i.next();
                line += "\n";
                bw.write(line, 0, line.length());
            }
        } catch (IOException e) {
            javax.swing.JOptionPane.showMessageDialog(null,"Error saving header of file "+m_filename,"IO Exception",
                    javax.swing.JOptionPane.ERROR_MESSAGE);
        }
    }

    protected void writeData(BufferedWriter bw) throws IOException
    {
        // m_columnList structure:  0=time, 1=first ydata, 2=next ydata...
        boolean showMessage = false;
        // The channel count comes from the column lists while the arrays and scales come from
        // m_seriesList, so both must describe the same channels in the same order.
        int n=m_columnList.size()-1;
        if (n<1)
            return;  //unlikely problem

        // lastTimes[i] counts rows at which channel i did not advance, so ncount-lastTimes[i] is
        // the index of its next unwritten point.
        int[] lastTimes = new int[n];
        float[] scales = new float[n];
        m_seriesArrays = new float[m_seriesList.size()][];
        for (int i = 0; i<m_seriesList.size(); i++) {
            m_seriesArrays[i]= ((DataSeries)m_seriesList.get(i)).getArray();
            float scaleFactor = (float)Math.pow(10., ((Integer)m_exponentList.get(i)).doubleValue() );
            scales[i] = scaleFactor;
        }
        int ncount = 0;  //number of time points
        int timeout = 0;
        // squishValue holds a time-column value postponed because some channel had an earlier
        // point to write first; MIN_VALUE means none is pending, and the loop keeps running until
        // it is written.
        int squishValue = Integer.MIN_VALUE;
        boolean squished = false;
        TimeZone tz = TimeZone.getTimeZone("UTC");
        Locale loc = java.util.Locale.getDefault();
        //now write data by time and channel, taking missing data in channels into account
        Iterator xIterator = ((List)m_columnList.get(0)).iterator();  //time
        while (xIterator.hasNext() || squishValue != Integer.MIN_VALUE)
        {
            // While squished, timeout already holds the earlier channel time chosen in the
            // previous pass, so no new time is taken.
            if (squished != true) {
                if (squishValue == Integer.MIN_VALUE) {
                    timeout = ((Integer)xIterator.next()).intValue(); //next step
                }
                else
                {
                    timeout = squishValue;
                    squishValue = Integer.MIN_VALUE;
                }
            }
            String s = AsciiIO.padLeft("" + timeout, 9);

            boolean writeLine = m_bWriteMissingValues;
            boolean foundReal=false;
            for (int i = 0; i<n; i++)
            {
                int ttdz = Integer.MAX_VALUE;
                // First pass: if any channel's next point is at least 5 units before the current
                // row time, that earlier time is written first and the current time is postponed.
                if ((ncount-lastTimes[i])<m_seriesArrays[i].length/2)
                {
                    float ttime = m_seriesArrays[i][2*(ncount-lastTimes[i])];
                    ttdz = Math.round(ttime*100000);
                    if (ttdz<=timeout-5)
                    { //need to insert more time or squish  loop until
                        //move columns to maintain order
                        squishValue = timeout;
                        timeout = ttdz;
                        squished = true;
                        foundReal = true;
                        break;
                    }
                    squished = false;
                }
            }
            if (foundReal) continue;
            for (int i = 0; i<n; i++)
            {
                //only writes real data points for this variable (list)
                //write mark value if real data doesn't match time
                int ttdz = Integer.MAX_VALUE;
                // Second pass: a channel whose next point is within 4 units of the row time writes
                // its value scaled back to an integer; otherwise it writes 999999.
                if ((ncount-lastTimes[i])<m_seriesArrays[i].length/2)
                {
                    float ttime = m_seriesArrays[i][2*(ncount-lastTimes[i])];
                    ttdz = Math.round(ttime*100000);
                }
                int j;
                if (ttdz < timeout+5 && ttdz > timeout-5)  //allow for small time offset?
                {
                  j = Math.round(m_seriesArrays[i][2*(ncount-lastTimes[i])+1]*scales[i]);
                  writeLine = true;  //have data to write
                }
                else
                {
                  j = 999999;
                  // A point more than 8 units later stays pending for a later row; an offset of 5
                  // to 8 units is not written, with a warning that appears as a dialog only once
                  // per call, because ncount moves past it.
                  if (ttdz > timeout+8)  //next value needed? (computer rounding errors)
                    lastTimes[i]++;
                  else
                  {
                    //Only a small mismatch, so write 999999 except inform user data not saved this time
                    java.io.PrintStream p = System.out;
                    p.println("Warning: timebase mismatch: value not written at " + ttdz);
                    if (showMessage==false)
                    {
                        javax.swing.JOptionPane.showMessageDialog(null, "Data at "+ttdz+" was slightly offset and was not saved.", "Time Base Mismatch",
                            javax.swing.JOptionPane.WARNING_MESSAGE);
                        showMessage = true;
                    }
                  }
                }

                String s1 = AsciiIO.padLeft("" + j, 6);
                s += s1;
            }
            if (m_bWriteYMDH)
            {
              //calculate m, d, y and add to string
              int year = m_startDate.get(Calendar.YEAR);
              // Time codes count days from 1 January of the start year, with day 1 being 1
              // January: time 3250000 is day 32, 1 February, and its fraction 50000 gives 12
              // hours, written as 1200.
              GregorianCalendar currentDate = new GregorianCalendar(tz, loc);
              currentDate.clear();
              currentDate.set(Calendar.YEAR, year);
              currentDate.set(Calendar.MONTH, 0);
              currentDate.set(Calendar.DAY_OF_MONTH, 1);
              int fractionalDays = timeout/100000;
              currentDate.add(Calendar.DAY_OF_YEAR, fractionalDays-1);
              int y = currentDate.get(Calendar.YEAR);
              int m = currentDate.get(Calendar.MONTH)+1;
              int d = currentDate.get(Calendar.DAY_OF_MONTH);
              int hh = timeout-fractionalDays*100000;
              float hours = (float)hh/100000*24;
              hh = Math.round( hours*100);
              s += (AsciiIO.padLeft("" + y, 6)+
                  AsciiIO.padLeft("" + m, 6)+
                  AsciiIO.padLeft("" + d, 6)+
                  AsciiIO.padLeft("" + hh, 6));
            }
            s += "\n";
            // A row where no channel had data is written only when m_bWriteMissingValues is set;
            // ncount advances either way.
            if (writeLine)
            bw.write(s, 0, s.length());
            ncount++;
        }
    }
}
