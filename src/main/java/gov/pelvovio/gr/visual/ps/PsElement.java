package gov.pelvovio.gr.visual.ps;

import java.io.PrintWriter;

/**
* PsElement is the common interface to all encapsulated PostScript drawing objects.
* Objects that implement PsElement must be capable of drawing themselves using
* PostScript code written to a PrintWriter.
*/

public interface PsElement {
	/**
	 * Must be called before drawPS, which writes to this writer.
	 */
	public void setPsFile( PrintWriter ps );
	public void drawPS() ;
}
