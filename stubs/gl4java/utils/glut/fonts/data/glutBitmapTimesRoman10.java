/* Replacement for GL4Java's glutBitmapTimesRoman10: a type only; the glyphs come from JOGL's GLUT. */
package gl4java.utils.glut.fonts.data;

import gl4java.utils.glut.fonts.GLUTBitmapFont;

public class glutBitmapTimesRoman10 extends GLUTBitmapFont {
}
