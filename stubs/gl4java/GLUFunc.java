/* Replacement for GL4Java's GLUFunc, handing on to JOGL's GLU (see JoglFunc): the GLU calls this project makes. */
package gl4java;

public interface GLUFunc {
  void gluLookAt(double eyeX, double eyeY, double eyeZ, double centerX, double centerY, double centerZ,
                 double upX, double upY, double upZ);
  void gluOrtho2D(double left, double right, double bottom, double top);
  void gluPerspective(double fovy, double aspect, double zNear, double zFar);
}
