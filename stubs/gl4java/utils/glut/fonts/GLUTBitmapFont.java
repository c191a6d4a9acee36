/* Replacement for GL4Java's GLUTBitmapFont: a type only; the glyphs come from JOGL's GLUT. */
package gl4java.utils.glut.fonts;

public abstract class GLUTBitmapFont {
}
