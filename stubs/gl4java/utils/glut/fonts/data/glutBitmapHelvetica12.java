/* Replacement for GL4Java's glutBitmapHelvetica12: a type only; the glyphs come from JOGL's GLUT. */
package gl4java.utils.glut.fonts.data;

import gl4java.utils.glut.fonts.GLUTBitmapFont;

public class glutBitmapHelvetica12 extends GLUTBitmapFont {
}
