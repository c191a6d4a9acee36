/*
 * Tool node that collects DataDimension children, each linked to its own data series, plus at most
 * one DataSeries child. Its menu command calls createCombinationSeries. That method pairs each
 * dimension with its series and passes them to combine, which builds a new series with one
 * dimension per entry, optionally preceded by an index dimension. The new series is added back
 * through add, replacing the previous series child. The addIndexDim property, set either as a
 * GrProperty or as a string, controls the index dimension.
 */
package gov.pelvovio.gr.tools;

import gov.pelvovio.gr.GrHashList;
import gov.pelvovio.gr.GrObject;
import gov.pelvovio.gr.GrProperty;
import gov.pelvovio.gr.ObjectEffigy;
import gov.pelvovio.gr.data.DataDimension;
import gov.pelvovio.gr.data.DataSeries;
import gov.pelvovio.gr.data.TimeSeries;
import gov.pelvovio.gr.data.XyDataSeries;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class DimensionOrganizer extends GrObject implements ActionListener {
  boolean m_bAddIndexDimension = false;
  /**
   * The current series child, and the one removed when another series is added.
   */
  protected DataSeries m_series = null;

  public DimensionOrganizer() {
    setDefaults( "gov.pelvovio.gr.tools.DimensionOrganizer" );
  }

  public GrHashList getProperties() {
    GrHashList gh = super.getProperties();
    gh.put( "addIndexDim", new GrProperty( new Boolean( m_bAddIndexDimension ), "Add Index Dimension" ) );

    return gh;
  }

  /**
   * The flag is read from the Boolean value of an "addIndexDim" GrProperty. Plain string entries
   * are routed through setProperty, which handles the string form.
   */
  public void setProperties( HashMap map ) {
    super.setProperties( map );

    Iterator it = map.keySet().iterator(); // go through all map keySets and set properties from grProperty objects
    while( it.hasNext() ) {
      String key = (String)it.next();
      Object next = map.get( key );
      if( next instanceof GrProperty ) {
        GrProperty grp = (GrProperty)next;
        if( key.equals( "addIndexDim" ) )
          m_bAddIndexDimension = ( ( (Boolean)grp.value ).booleanValue() );
      }
      if( next instanceof String ) setProperty( key, (String)next );
    }
  }

  public void setProperty( String key, String value ) {
    super.setProperty( key, value );

    if( key.equals( "addIndexDim" ) )
      m_bAddIndexDimension = ( ( new Boolean( value ) ).booleanValue() );
  }

  public String toString() {
    return "Dimension Organizer";
  }

  /**
   * Objects are unwrapped to their subject before the duplicate check, so two effigies of one
   * object count once. Dimensions are appended. A series replaces the previous one but still
   * returns false, and any other type is neither added nor accepted.
   */
  public boolean add( GrObject go ) {
    GrObject obj = go;
    while( obj instanceof ObjectEffigy ) obj = ( (ObjectEffigy)obj ).getSubject();
    // make sure we only have one of each object
    if( m_children.contains( obj ) ) return false;
    // we can have many dimension objects, but for data we will just replace the old data.
    boolean bOk = false;
    if( obj instanceof DataDimension ) {
      m_children.add( obj );
      bOk = true;
    }
    if( obj instanceof DataSeries ) {
      remove( m_series );
      super.add( obj );
      m_series = (DataSeries)obj;
      bOk = false;
    }
    return bOk;
  }

  public JMenuItem getMenuCommands() {
    JMenu menu = new JMenu( "Dimension Organizer" );
    JMenuItem jmi;
    jmi = new JMenuItem( "Combine into Data Series" );
    jmi.addActionListener( this );
    menu.add( jmi );
    return menu;
  }

	public void actionPerformed( ActionEvent ae ) {
    // The item is matched by its label, so this text must stay equal to the one set in
    // getMenuCommands.
    if( ( (JMenuItem)ae.getSource() ).getText().equals( "Combine into Data Series" ) )
      createCombinationSeries();
	}

  /**
   * Dimensions without an associated series are skipped. If none remain, the result is null and
   * nothing is added.
   */
  public DataSeries createCombinationSeries() { // combines the series of the child dimensions into a new child series
    GrHashList lst = new GrHashList();
    for( Iterator it = m_children.iterator(); it.hasNext(); ) {
      GrObject obj = (GrObject)it.next();
      if( obj instanceof DataDimension ) {
        DataDimension dim = (DataDimension)obj;
        DataSeries series = dim.getAssociatedSeries();
        if( series != null) 
          lst.put( obj, series );
      }
    }
    if( lst.size() == 0 ) return null;
    DataSeries ds = combine( lst, m_bAddIndexDimension );
    add( ds );
    return ds;
  }

  public static DataSeries combine( GrHashList lst, boolean bAddIndexDimension ) {
    // to combine data series and dimensions, all series must have the same number of points!
    // lets first find shortest one:
    int minCount = Integer.MAX_VALUE;
    // The list is keyed by dimension. Only as many rows as the shortest series has are combined,
    // so longer series are truncated.
    for( Iterator sItr = lst.listIterator(); sItr.hasNext(); ) {
      DataDimension dim = (DataDimension)sItr.next();
      DataSeries series = dim.getAssociatedSeries();
      if( series != null) {
        int numPoints = series.getNumPoints();
        if( numPoints < minCount ) minCount = numPoints;
      }
    }
    // now add index dimension if desired
    if( bAddIndexDimension ) {
      // Index values run from 0 to minCount-1 and go in at position 0 with their own
      // one-dimensional series, so they become the first column.
      float[] fa = new float[ minCount ];
      for( int i=0; i < minCount; i++ )
        fa[i] = i;
      DataSeries indexSeries = new DataSeries( fa, 1 );
      lst.add( 0, indexSeries.getDimension( 0 ), indexSeries );
    }
    // now lets build the series
    int dimCount = lst.size();
    DataSeries series = null;
    // Exactly two columns give an XyDataSeries, or a TimeSeries with copied properties when the
    // first column's series is one. Any other count gives a plain DataSeries.
    if( dimCount == 2 ) {
      DataSeries tmpSeries = (DataSeries)lst.getValue( 0 );
      if( tmpSeries instanceof TimeSeries ) {
        series = new TimeSeries();
        series.setProperties( tmpSeries.getProperties() );
      } else
        series = new XyDataSeries();
    } else series = new DataSeries( dimCount );
    float[] fa = new float[ dimCount * minCount ];
    Iterator sItr = null;
    // first build the array
    for( int i=0; i<dimCount; i++ ) {
      DataDimension dim = (DataDimension)lst.getKey( i );
      int num = dim.getNum();
      DataSeries thisSeries = (DataSeries)lst.getValue( i );
      int numDimensions = thisSeries.getNumDimensions();
      float[] seriesArr = thisSeries.getArray();
      for( int i3=0; i3<minCount; i3++ ) {
        // Output is row-major. With 3 columns, row 2 of column 1 lands in fa[7] and comes from
        // column num of that row in the source array.
        fa[ i3 * dimCount + i ] = seriesArr[ i3 * numDimensions + num ];
      }
      // now lets build the series dimensions (this simply copies the properties from the old dimensions to the new)
      GrHashList gh = dim.getProperties();
      // num is dropped so the copied properties do not overwrite the new dimension's own position.
      gh.remove( "num" );
      series.getDimension( i ).setProperties( gh );
    }
    series.setArray( fa );
    series.setTitle( "New Series" );
    return series;
  }

}
