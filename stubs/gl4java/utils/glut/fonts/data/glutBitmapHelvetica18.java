/* Replacement for GL4Java's glutBitmapHelvetica18: a type only; the glyphs come from JOGL's GLUT. */
package gl4java.utils.glut.fonts.data;

import gl4java.utils.glut.fonts.GLUTBitmapFont;

public class glutBitmapHelvetica18 extends GLUTBitmapFont {
}
