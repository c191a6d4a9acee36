/* Part of the replacement for GL4Java: the GLFunc and GLUFunc calls, handed on to JOGL's GL2 and GLU
 * on the context that GLContext made current. */
package gl4java;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.glu.GLU;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class JoglFunc implements GLFunc, GLUFunc {
  private final GLU glu = new GLU();
  // Kept so that the client-side vertex array lives until glDrawArrays has read it.
  private FloatBuffer vertexArray;

  private static GL2 gl() {
    return com.jogamp.opengl.GLContext.getCurrentGL().getGL2();
  }

  public void glBegin(int mode) { gl().glBegin(mode); }
  public void glBindTexture(int target, int texture) { gl().glBindTexture(target, texture); }
  public void glBlendFunc(int sfactor, int dfactor) { gl().glBlendFunc(sfactor, dfactor); }
  public void glClear(int mask) { gl().glClear(mask); }
  public void glClearColor(float r, float g, float b, float a) { gl().glClearColor(r, g, b, a); }
  public void glClipPlane(int plane, double[] equation) { gl().glClipPlane(plane, equation, 0); }
  public void glColor3f(float r, float g, float b) { gl().glColor3f(r, g, b); }
  public void glColor3fv(float[] v) { gl().glColor3fv(v, 0); }
  public void glColor4f(float r, float g, float b, float a) { gl().glColor4f(r, g, b, a); }
  public void glCullFace(int mode) { gl().glCullFace(mode); }
  public void glDeleteTextures(int n, int[] textures) { gl().glDeleteTextures(n, textures, 0); }
  public void glDisable(int cap) { gl().glDisable(cap); }
  public void glDrawArrays(int mode, int first, int count) { gl().glDrawArrays(mode, first, count); }
  public void glEnable(int cap) { gl().glEnable(cap); }
  public void glEnableClientState(int array) { gl().glEnableClientState(array); }
  public void glEnd() { gl().glEnd(); }
  public void glGenTextures(int n, int[] textures) { gl().glGenTextures(n, textures, 0); }
  public void glGetFloatv(int pname, float[] params) { gl().glGetFloatv(pname, params, 0); }
  public void glHint(int target, int mode) { gl().glHint(target, mode); }
  public void glLineStipple(int factor, short pattern) { gl().glLineStipple(factor, pattern); }
  public void glLineWidth(float width) { gl().glLineWidth(width); }
  public void glLoadIdentity() { gl().glLoadIdentity(); }
  public void glLoadMatrixf(float[] m) { gl().glLoadMatrixf(m, 0); }
  public void glLogicOp(int opcode) { gl().glLogicOp(opcode); }
  public void glMatrixMode(int mode) { gl().glMatrixMode(mode); }
  public void glMultMatrixf(float[] m) { gl().glMultMatrixf(m, 0); }
  public void glPointSize(float size) { gl().glPointSize(size); }
  public void glPolygonMode(int face, int mode) { gl().glPolygonMode(face, mode); }
  public void glPopAttrib() { gl().glPopAttrib(); }
  public void glPopMatrix() { gl().glPopMatrix(); }
  public void glPushAttrib(int mask) { gl().glPushAttrib(mask); }
  public void glPushMatrix() { gl().glPushMatrix(); }
  public void glRasterPos2d(double x, double y) { gl().glRasterPos2d(x, y); }
  public void glRasterPos2f(float x, float y) { gl().glRasterPos2f(x, y); }
  public void glRotatef(float angle, float x, float y, float z) { gl().glRotatef(angle, x, y, z); }
  public void glScaled(double x, double y, double z) { gl().glScaled(x, y, z); }
  public void glScalef(float x, float y, float z) { gl().glScalef(x, y, z); }
  public void glTexCoord2f(float s, float t) { gl().glTexCoord2f(s, t); }
  public void glTexEnvi(int target, int pname, int param) { gl().glTexEnvi(target, pname, param); }
  public void glTexImage2D(int target, int level, int internalFormat, int width, int height, int border,
                           int format, int type, byte[] pixels) {
    // The rows come tightly packed, whatever their length.
    gl().glPixelStorei(GL2.GL_UNPACK_ALIGNMENT, 1);
    // Unlike GL4Java, which passes the upload straight to OpenGL, this leaves the unpack alignment
    // at 1 for every later pixel upload on the context.
    gl().glTexImage2D(target, level, internalFormat, width, height, border, format, type, ByteBuffer.wrap(pixels));
  }
  public void glTexParameteri(int target, int pname, int param) { gl().glTexParameteri(target, pname, param); }
  public void glTranslated(double x, double y, double z) { gl().glTranslated(x, y, z); }
  public void glTranslatef(float x, float y, float z) { gl().glTranslatef(x, y, z); }
  public void glVertex2d(double x, double y) { gl().glVertex2d(x, y); }
  public void glVertex2f(float x, float y) { gl().glVertex2f(x, y); }
  public void glVertex2i(int x, int y) { gl().glVertex2i(x, y); }
  public void glVertex3d(double x, double y, double z) { gl().glVertex3d(x, y, z); }
  public void glVertex3f(float x, float y, float z) { gl().glVertex3f(x, y, z); }
  public void glVertexPointer(int size, int type, int stride, float[] pointer) {
    vertexArray = Buffers.newDirectFloatBuffer(pointer);
    gl().glVertexPointer(size, type, stride, vertexArray);
  }
  public void glViewport(int x, int y, int width, int height) { gl().glViewport(x, y, width, height); }

  public void gluLookAt(double eyeX, double eyeY, double eyeZ, double centerX, double centerY, double centerZ,
                        double upX, double upY, double upZ) {
    glu.gluLookAt(eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
  }
  public void gluOrtho2D(double left, double right, double bottom, double top) {
    glu.gluOrtho2D(left, right, bottom, top);
  }
  public void gluPerspective(double fovy, double aspect, double zNear, double zFar) {
    glu.gluPerspective(fovy, aspect, zNear, zFar);
  }
}
