/*
 * Reads and writes X-Y data as plain text columns. readData collects every parsed row into
 * per-column lists. The first column is taken as X, and each further column becomes one
 * XyDataSeries of interleaved x,y pairs. writeData prints one row per point, using X from the
 * first series followed by Y from every series.
 */
package gov.pelvovio.gr.data;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class XyDataFile extends DimensionalDataFile {
  /**
   * Column 0 holds X and the rest hold Y, each as a list of Float. readData never clears it, so
   * reading twice appends to it.
   */
  protected List m_columnList = new ArrayList();

  public XyDataFile() {
    super( 2 );
    m_title = "X-Y Data";
  }

  protected XyDataSeries newSeries() {
    return new XyDataSeries();
  }


  protected XyDataSeries newSeries( float[] fa ) {
    return new XyDataSeries( fa );
  }


  protected XyDataSeries newSeries( int num, String title ) {
    return new XyDataSeries( num, title );
  }


  protected void readData( BufferedReader in ) throws IOException {
    float[] fa;
    // read data into columnList
    while( ( fa = AsciiIO.parseLineAsFloats( in.readLine(), m_inputDelimiters ) ) != null ) {
      // A wider row adds columns, while a shorter row fills only its leading columns, so columns
      // can differ in length.
      while( fa.length > m_columnList.size() ) {
        List newColumn = new ArrayList();
        m_columnList.add( newColumn );
      }
      for( int i=0; i<fa.length; i++ )
        ( (List)m_columnList.get( i ) ).add( new Float( fa[i] ) );
    }
    // convert columnList into seriesList
    int nc = Math.max( 0, m_columnList.size()-1 );
    m_seriesArrays = new float[ nc ][];
    int i2 = 0;
    for( i2 = 0; i2 < nc; i2++ ) { // for each data column
      // The array is sized from the Y column. Pairing stops at the shorter of X and Y, so with 3 Y
      // values but only 2 X values the last pair stays 0,0.
      m_seriesArrays[ i2 ] = new float[ 2 * ((List)m_columnList.get( i2+1 )).size() ];
      int i3 = 0;
      Iterator x = ((List)m_columnList.get( 0 )).iterator();
      Iterator y = ((List)m_columnList.get( i2+1 )).iterator();
      while( x.hasNext() && y.hasNext() ) {
        float xf = ((Number)x.next()).floatValue();
        float yf = ((Number)y.next()).floatValue();
        m_seriesArrays[ i2 ][ 2*i3 ] = xf;
        m_seriesArrays[ i2 ][ 2*i3+1 ] = yf;
        i3++;
      }
      // The number starts at 0, so the second file column is titled "Data Column 0".
      XyDataSeries series = newSeries( i2, "Data Column " + i2 );
      series.setArray( m_seriesArrays[ i2 ] );
      m_seriesList.add( series );
    }
  }

  private void writeHeader( BufferedWriter out ) {
    // not implemented
  }


  protected void writeData( BufferedWriter out ) throws IOException {
    String s;
    NumberFormat nf = new DecimalFormat( "0.00" );
    // The row count comes from the first series, so an empty series list throws here. Any series
    // with fewer points runs past its array.
    int max = ( (DataSeries)m_seriesList.get( 0 ) ).getCount();
    for( int i=0; i < max; i++ ) {
      Iterator si = m_seriesList.iterator();
      // Values are formatted to two decimals and padded to width 10, so 3.14159 becomes "
      // 3.14".
      s = AsciiIO.padLeft( nf.format( ( (DataSeries)m_seriesList.get( 0 ) ).getArray()[ 2*i ] ), 10 );
        while( si.hasNext() ) {
          float[] fa = ( (DataSeries)si.next() ).getArray();
          s += " ";
          s += AsciiIO.padLeft( nf.format( fa[ 2*i + 1 ] ), 10 );
        }
        s += "\n";
        out.write( s, 0, s.length() );
    }
  }
}
