package gov.pelvovio.gr.visual.gl;

import gov.pelvovio.gr.visual.Axis;
import gov.pelvovio.gr.visual.Zoom;

/** X A X I S */
public class GlXAxis extends GlAxis
{

//*******************************************************
//* Constructor
public GlXAxis()
{
   // Dimension 0 selects the horizontal direction.
   m_dimension = 0;
   setDefaults("gov.pelvovio.gr.visual.gl.GlXAxis");
}

//*******************************************************
//* Constructor - possibly along real bounding box
public GlXAxis(Zoom min, Zoom max)
{
   super(min, max);
   m_dimension = 0;
   setDefaults("gov.pelvovio.gr.visual.gl.GlXAxis");
}
   
//*******************************************************
//* Constructor from a general Axis
public GlXAxis(Axis a)
{
	// setDefaults is not called here, so values set through super(a) are kept.
	super(a);
	m_dimension = 0;
}

//*******************************************************
//* toString  -  return a String representation of this object
public String toString()
{
   return("X Axis");
}

}
