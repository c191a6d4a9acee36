/*
 * Puts back points that were deleted earlier from X-Y series, limited to those whose x lies within
 * the current selection. performAction casts each list entry to XyDataSeries and passes it to
 * fill. fill picks the matching x,y pairs from the series' deleted list, sorts them by x, and
 * removes them from that list. restore then merges them into the point array with newly computed y
 * values and clears the selection.
 */
package gov.pelvovio.gr.tools;

import gov.pelvovio.gr.data.XyDataSeries;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InterpolatingGapFiller implements DataManipulator {

  public void performAction( List dataSeriesList ) {
    for( Iterator itSt = dataSeriesList.iterator(); itSt.hasNext(); ) {
      XyDataSeries xyObj = (XyDataSeries)itSt.next();
      fill( xyObj );
    }
  }

  public static void fill( XyDataSeries xyObj ) {
    // Start values are at opposite extremes so the loop can narrow them. A selection that touches
    // index 0 or the end leaves that side unbounded.
    int firstSelected = xyObj.getEnd();
    int lastSelected = 0;
    int[] selectedIndexes = xyObj.getSelectedIndexes();
    float[] fa = xyObj.getArray();
    for( int i=0; i < xyObj.getNumSelected(); i++ ) {
      if( selectedIndexes[i] < firstSelected ) firstSelected = selectedIndexes[i];
      if( selectedIndexes[i] > lastSelected ) lastSelected = selectedIndexes[i];
    }
    float firstSelX = 0, lastSelX = 0;
    if( firstSelected == 0 )
      firstSelX = -Float.MAX_VALUE;
    else
      firstSelX = fa[ firstSelected * 2  ];
    if( lastSelected == xyObj.getEnd() )
      lastSelX = Float.MAX_VALUE;
    else
      lastSelX = fa[ lastSelected * 2  ];

    List dList = xyObj.getDeletedList();
    synchronized( dList ) {
      List restoreList = new ArrayList();
      // loop through undo info to build the restore list
      for( Iterator itfl = dList.iterator(); itfl.hasNext(); ) {
        Float x1 = (Float)itfl.next();
        Float x2 = (Float)itfl.next();
        if( x1.floatValue() > firstSelX && x1.floatValue() < lastSelX ) {
          int insertHere = restoreList.size();
          for( int i4=0; i4<restoreList.size(); i4+=2 ) {
            if( ((Float)restoreList.get( i4 )).floatValue() > x1.floatValue() ) {
              insertHere = i4;
              break;
            }
          }
          restoreList.add( insertHere, x1 );
          restoreList.add( insertHere + 1, x2 );
        }
      }
      // remove entries from undolist
      for( Iterator itr = restoreList.iterator(); itr.hasNext(); ) {
        Float xFloat = (Float)itr.next();
        boolean keepLooking = true;
        int index = 0;
        while( keepLooking ) {
          if( dList.get( index ) == xFloat ) dList.remove( index );
          else index++;
          if( dList.size() <= index ) keepLooking = false;
        }
      }
      restore( xyObj, restoreList );
    }
  }

  /**
   * The points list must hold sorted x,y pairs, and it is emptied along the way because both
   * entries are removed while the stored y is discarded. A restored point before all originals
   * takes the first y. One after them takes the previous y, and any other takes the value
   * interpolated from the series before setArray.
   */
  public static void restore( XyDataSeries series, List points ) {
    float[] fOrig = series.getArray();
    float[] fNew = new float[ series.getCount() * 2 + points.size() ];
    int i2 = 0;
    boolean bAfter = false;
    float x = 0;
    for( int i=0; i < fNew.length-1; i+=2 ) {
      float nextX = Float.MAX_VALUE;
      if( points.size() > 0 ) nextX = ((Float)points.get( 0 )).floatValue();
      if( nextX < fOrig[i2] || bAfter == true ) {
        x = nextX;
        points.remove( 0 );
        float y = 0;
        if( i == 0 ) // first point - just use y of the first entry
          y = fOrig[1];
        else if( bAfter == true ) // last point - just use last y
          y = fNew[i-1];
        else y = series.getInterpolatedValue( nextX );
        fNew[i] = x;
        fNew[i+1] = y;
        points.remove( 0 );
        x = nextX;
      } else {
        fNew[i] = fOrig[i2];
        i2++;
        fNew[i+1] = fOrig[i2];
        // Once the last original pair has been copied, i2 stops and bAfter sends every remaining
        // slot to the restored points. With two original points this happens after the second.
        if( i2 < fOrig.length-2 ) i2++;
        else bAfter = true;
      }
    }
    series.setArray( fNew );
    series.deselectAll();
  }
}
