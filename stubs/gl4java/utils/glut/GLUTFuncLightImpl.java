/* Replacement for GL4Java's GLUTFuncLightImpl, handing on to JOGL's GLUT on the current context.
 * The font numbers are JOGL's BITMAP_* numbers. */
package gl4java.utils.glut;

import com.jogamp.opengl.util.gl2.GLUT;

import gl4java.GLFunc;
import gl4java.GLUFunc;

public class GLUTFuncLightImpl implements GLUTFunc {
  private final GLUT glut = new GLUT();

  public GLUTFuncLightImpl(GLFunc gl, GLUFunc glu) {
  }

  public void glutBitmapString(int font, String string) {
    glut.glutBitmapString(font, string);
  }

  public void glutWireCube(double size) {
    glut.glutWireCube((float)size);
  }
}
