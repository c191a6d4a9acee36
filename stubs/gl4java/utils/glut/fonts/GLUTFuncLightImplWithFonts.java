/* Replacement for GL4Java's GLUTFuncLightImplWithFonts: JOGL's GLUT carries its bitmap fonts, so this
 * adds nothing to GLUTFuncLightImpl. */
package gl4java.utils.glut.fonts;

import gl4java.GLFunc;
import gl4java.GLUFunc;
import gl4java.utils.glut.GLUTFuncLightImpl;

public class GLUTFuncLightImplWithFonts extends GLUTFuncLightImpl {
  public GLUTFuncLightImplWithFonts(GLFunc gl, GLUFunc glu) {
    super(gl, glu);
  }
}
