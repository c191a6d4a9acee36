package gov.pelvovio.gr.visual.gl;

import gl4java.GLFunc;
import gl4java.GLUFunc;
import gl4java.drawable.GLDrawable;

/** An interface used to draw Grapher GraphicalElements with OpenGL.
  * In most cases, this will be a custom wrapper for a GraphicalElement
  * defined in the Grapher library.
  * This interface is made necessary because GraphicalElement itself
  * does not know that OpenGL even exists, and cannot be made dependent on it.
  * Any GraphicalElement which is intended to be drawn with OpenGL must have
  * a drawGL method. */
public interface GlElement {
  /** Give this GlElement references to OpenGL utility classes.
    * Before this is called, none of the OpenGL stuff will work.
    * @param inGld Reference to OpenGL drawable class.
    * @param inGlFunc Reference to OpenGL functions class.
    * @param inGluFunc Reference to OpenGL utility functions class. */
  public void setOpenGL(GLDrawable inGld,GLFunc inGlFunc,GLUFunc inGluFunc);
  
  /** Draws the object to an OpenGL drawable. */
  public void drawGL();
}
