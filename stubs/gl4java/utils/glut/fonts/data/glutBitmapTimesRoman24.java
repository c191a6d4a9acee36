/* Replacement for GL4Java's glutBitmapTimesRoman24: a type only; the glyphs come from JOGL's GLUT. */
package gl4java.utils.glut.fonts.data;

import gl4java.utils.glut.fonts.GLUTBitmapFont;

public class glutBitmapTimesRoman24 extends GLUTBitmapFont {
}
