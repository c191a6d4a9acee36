/*
 * Two-dimensional data series holding x,y pairs interleaved in one array, with dimension 0 locked
 * in every constructor. It adds wrappers that turn x/y bounds into the corner-array form used by
 * the inherited selection methods. It can also resample onto another series' x values and smooth
 * with a moving average that trims the edges afterwards.
 */
package gov.pelvovio.gr.data;

import gov.pelvovio.gr.GrObject;

import javax.swing.ImageIcon;

public class XyDataSeries extends DataSeries {

  public static ImageIcon TREE_ICON = new ImageIcon( System.getProperty( "gov.pelvovio.gr.grhome" ) + "/res/GrObject/XyDataSeries.gif" );


  public XyDataSeries() {
    super( 2 );
    m_dims[0].setProperty( "locked", "true" ) ;
  }

  public XyDataSeries( int num, String title ) {
    super( num, title, 2 );
    m_dims[0].setProperty( "locked", "true" ) ;
  }

  public XyDataSeries( float[] fa ) {
    super( fa, 2 );
    m_dims[0].setProperty( "locked", "true" ) ;
  }
    
  /**
   * Properties are set before the data is copied in, on a fresh empty series.
   */
  public GrObject createCopy( boolean copyObjects ) {
    XyDataSeries series = new XyDataSeries();
    series.setProperties( getProperties() );
    series.copyFromDataSeries( this, copyObjects );
    return series;
  }

  public ImageIcon getTreeIcon() {
    return TREE_ICON;
  }


  /**
   * Packs the bounds into min and max corner arrays ordered x,y for the array-based overload.
   */
  public boolean containsSelectedPoint( float xMin, float xMax, float yMin, float yMax, boolean includePartial ) {
    float[] fa1 = new float[2];
    float[] fa2 = new float[2];
    fa1[0] = xMin;
    fa1[1] = yMin;
    fa2[0] = xMax;
    fa2[1] = yMax;
    return containsSelectedPoint( fa1, fa2, includePartial );
  }


  public void selectArea( float xMin, float xMax, float yMin, float yMax, boolean includePartial ) {
    float[] fa1 = new float[2];
    float[] fa2 = new float[2];
    fa1[0] = xMin;
    fa1[1] = yMin;
    fa2[0] = xMax;
    fa2[1] = yMax;
    selectArea( fa1, fa2, includePartial );
  }

  /**
   * Keeps oldSeries' x values and gives each one a new y taken from this series. That y is either
   * interpolated, or averaged over the span from the midpoint with the previous x to the midpoint
   * with the next. With x values 0,2,4, the span for 2 is 1 to 3, and for 0 it is 0 to 1. The
   * result replaces this series' data, so it takes oldSeries' point count.
   */
  public void resample( XyDataSeries oldSeries ) {
    float[] oldArr = oldSeries.getArrayCopy();
    float[] partnerOldArr = oldSeries.getArray();
    float newVal = 0f;
    for( int i = 0; i < oldArr.length; i += m_numDimensions ) {
      oldArr[i] = partnerOldArr[i];
      // At the first and last point the neighbour index falls back to the point itself, which
      // halves the span on that side.
      int c2 = i - m_numDimensions; if( c2 < 0 ) c2 = i;
      int c3 = i + m_numDimensions; if( c3 >= oldArr.length ) c3 = i;
      if( m_bInterpolateSamples )
        newVal = getInterpolatedValue( oldArr[ i ] );
      else
        newVal = findSpanAverage( ( oldArr[i] + oldArr[c2] ) / 2, ( oldArr[i] + oldArr[c3] ) / 2, -1 );
      // With two dimensions this is the y slot of the pair.
      oldArr[ i + m_numDimensions - 1 ] = newVal;
    }
    setArray( oldArr );
  }

  /**
   * Does nothing with fewer than 2 points, nonpositive maxPoints or zero width. Each point from
   * m_begin to m_end gets the average over a window of |movingWidth| centred on its x, taken over
   * the values as they were before. Afterwards the selection is cleared and points within about
   * half a window of either end are selected and deleted, followed by updateMinMax.
   */
  public void applyMovingAverage( float movingWidth, int maxPoints ) {
    if( m_numPoints < 2 ) return;
    if( maxPoints <= 0 || Math.abs( movingWidth ) <= 0 ) return;
    // With width 10 and maxPoints 5 the step is 2, and it only shifts the inner start of the
    // end-trim range.
    float movingStep = Math.abs( movingWidth ) / maxPoints;
    float[] averages = new float[ m_end - m_begin + 1 ];
    for( int i = m_begin; i <= m_end; i++ ) {
      float time = m_array[ i * m_numDimensions ];
      averages[ i - m_begin ] = findSpanAverage(
        time - Math.abs( movingWidth ) / 2,
        time + Math.abs( movingWidth ) / 2,
        maxPoints
      );
    }
    for( int i = m_begin; i <= m_end; i++ )
      m_array[ i * m_numDimensions + 1 ] = averages[ i - m_begin ];

    deselectAll();
    // If x starts at 0 and ends at 100 with width 10 and step 2, the ranges are -1 to 5 at the
    // start and 97 to 101 at the end.
    selectArea(
      m_array[ m_begin * m_numDimensions ] - (float)1, m_array[ m_begin * m_numDimensions ] + Math.abs( movingWidth ) / 2,
      -Float.MAX_VALUE, Float.MAX_VALUE, true );
    selectArea(
      m_array[ m_begin * m_numDimensions ] + Math.abs( movingWidth ) / 2, m_array[ m_begin * m_numDimensions ] + Math.abs( movingWidth ) / 2,
      -Float.MAX_VALUE, Float.MAX_VALUE, false );
    selectArea(
      m_array[ m_end * m_numDimensions ] - Math.abs( movingWidth ) / 2 + movingStep, m_array[ m_end * m_numDimensions ] + (float)1,
      -Float.MAX_VALUE, Float.MAX_VALUE, true );
    selectArea(
      m_array[ m_end * m_numDimensions ] - Math.abs( movingWidth ) / 2, m_array[ m_end * m_numDimensions ] - Math.abs( movingWidth ) / 2,
      -Float.MAX_VALUE, Float.MAX_VALUE, false );
    deleteSelectedPoints();
    updateMinMax();
  }
}
