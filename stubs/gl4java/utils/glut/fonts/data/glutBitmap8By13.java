/* Replacement for GL4Java's glutBitmap8By13: a type only; the glyphs come from JOGL's GLUT. */
package gl4java.utils.glut.fonts.data;

import gl4java.utils.glut.fonts.GLUTBitmapFont;

public class glutBitmap8By13 extends GLUTBitmapFont {
}
