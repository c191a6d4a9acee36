/* Replacement for GL4Java's GLEnum, handing on to JOGL: the OpenGL constants that this project reads. */
package gl4java;

/**
 * Constants not listed here are missing, unlike GL4Java's GLEnum, which declares the whole OpenGL
 * set.
 */
public interface GLEnum {
  int GL_POINTS = 0x0000;
  int GL_LINES = 0x0001;
  int GL_LINE_LOOP = 0x0002;
  int GL_LINE_STRIP = 0x0003;
  int GL_TRIANGLES = 0x0004;
  int GL_TRIANGLE_FAN = 0x0006;
  int GL_QUADS = 0x0007;
  int GL_CURRENT_BIT = 0x0001;
  int GL_POINT_BIT = 0x0002;
  int GL_LINE_BIT = 0x0004;
  int GL_POLYGON_BIT = 0x0008;
  int GL_ENABLE_BIT = 0x2000;
  int GL_COLOR_BUFFER_BIT = 0x4000;
  int GL_SRC_ALPHA = 0x0302;
  int GL_ONE_MINUS_SRC_ALPHA = 0x0303;
  int GL_BACK = 0x0405;
  int GL_FRONT_AND_BACK = 0x0408;
  int GL_POINT_SMOOTH = 0x0B10;
  int GL_LINE_STIPPLE = 0x0B24;
  int GL_CULL_FACE = 0x0B44;
  int GL_MODELVIEW_MATRIX = 0x0BA6;
  int GL_BLEND = 0x0BE2;
  int GL_FLOAT = 0x1406;
  int GL_MODELVIEW = 0x1700;
  int GL_PROJECTION = 0x1701;
  int GL_FILL = 0x1B02;
  int GL_CLIP_PLANE0 = 0x3000;
  int GL_CLIP_PLANE1 = 0x3001;
  int GL_CLIP_PLANE2 = 0x3002;
  int GL_CLIP_PLANE3 = 0x3003;
  int GL_VERTEX_ARRAY = 0x8074;
}
