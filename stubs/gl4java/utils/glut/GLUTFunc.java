/* Replacement for GL4Java's GLUTFunc (see GLUTFuncLightImpl, which hands on to JOGL's GLUT). */
package gl4java.utils.glut;

public interface GLUTFunc {
  void glutBitmapString(int font, String string);
  void glutWireCube(double size);
}
