/*
 * A PostScript x axis. Each constructor sets m_dimension to 0 after the superclass constructor
 * runs, and only the copying constructor skips setDefaults.
 */
package gov.pelvovio.gr.visual.ps;

import gov.pelvovio.gr.visual.Axis;
import gov.pelvovio.gr.visual.Zoom;

public class PsXAxis extends PsAxis implements PsElement
{
    public PsXAxis()
    {
		super();
		this.m_dimension = 0;
		setDefaults("gov.pelvovio.gr.visual.ps.PsXAxis");
    }
    
    public PsXAxis(Zoom zoom, Zoom crossZoom)
    {
		super(zoom, crossZoom);
		this.m_dimension = 0;
		setDefaults("gov.pelvovio.gr.visual.ps.PsXAxis");
    }
    
    public PsXAxis(Axis oldAxis)
    {
		super(oldAxis);
		this.m_dimension = 0;
    }
    
    public String toString()
    {
    	return "X Axis";
    }
}
