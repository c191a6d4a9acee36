/*
 * Reads delimited coordinate lines into point series. Each data line's values are shifted by fixed
 * offsets on the first two fields and appended to a pending list. An END line turns the pending
 * values into a series: an XyDataSeries when there are two dimensions, otherwise a DataSeries of
 * m_numDimensions values per point.
 */
package gov.pelvovio.sfhydro.data;

import gov.pelvovio.gr.data.AsciiIO;
import gov.pelvovio.gr.data.DataSeries;
import gov.pelvovio.gr.data.DelimitedDataFile;
import gov.pelvovio.gr.data.XyDataSeries;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LineDataFile extends DelimitedDataFile
{
    double[]        m_offsets;

    public LineDataFile()
    {
        m_title = "Line Data File";
        m_numDimensions = 2;
        // Subtracted from the first and second value of each data line respectively; later values
        // are kept as read.
        m_offsets = new double[] { 600000, 4200000 };
    }

    protected void readData(BufferedReader br) throws IOException
    {
        clear();
        List columnList = new ArrayList();
        for (int i = 0; i<m_numChannels; i++)
        {
            columnList.add(new ArrayList());
        }

        for (;;)
        {

            String line = br.readLine();
            String[] tokens = AsciiIO.parseLine(line, m_inputDelimiters);
            if (tokens == null) break;
            // Lines with fewer than two tokens carry no point; only one starting with END closes
            // the current series, and values read after the last END never become a series.
            if (tokens.length < 2) {  //marks a new line (no length)
                if ((tokens.length > 0)&&(tokens[0].equals("END")))
                    breakSeries(columnList);
                continue;
            }
            for (int i = 0; i<tokens.length; i++)
            {
                // Every value goes into the first list, so a series is stored flat as consecutive
                // coordinates.
                List col = (List)columnList.get(0);
                // Replacing D with E lets Fortran-style exponents such as 1.5D+03 parse as
                // doubles.
                tokens[i] = tokens[i].replace('D', 'E');
                double num = Double.parseDouble(tokens[i]);
                //different easting values
                if (i < m_offsets.length) num = num-m_offsets[i];
                col.add(new Float(num));
            }
        }

    }

    protected void breakSeries(List columnList)
    {
        for (java.util.Iterator i = columnList.iterator(); i.hasNext(); )
        {
            List xyList = (List)i.next();
            Object[] xy = xyList.toArray();
            // A list with fewer values than one point stops the loop, so later lists are not
            // turned into series either.
            if (xy.length < m_numDimensions) break;  //assume missing columns at end
            float[] fArray = new float[xy.length];
            for (int j = 0; j<fArray.length; j++)
                fArray[j] = ((Float)xy[j]).floatValue();
            DataSeries series = null;
            if (m_numDimensions != 2)
            {
                series = new DataSeries(fArray, m_numDimensions);
            }
            else
            {
                series = new XyDataSeries(fArray);
            }

            add(series);
        }
        columnList.clear();
        // Fresh empty lists are put back so the next series starts empty with the same number of
        // lists.
        for (int i = 0; i<m_numChannels; i++)
        {
            columnList.add(new ArrayList());
        }
    }
}
