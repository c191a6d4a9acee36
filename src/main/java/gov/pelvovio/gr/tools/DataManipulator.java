/*
 * Single-method contract for tools that act on a list of data series.
 */
package gov.pelvovio.gr.tools;

import java.util.List;

public interface DataManipulator {

  public void performAction( List dataSeriesList );

}
