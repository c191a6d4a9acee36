/* Replacement for GL4Java's GLCanvas, handing on to JOGL: an AWT canvas whose frames are drawn by JOGL
 * offscreen (GLContext) and copied onto it. It calls reshape when its size changes and display when it
 * is painted. */
package gl4java.awt;

import gl4java.GLContext;
import gl4java.GLFunc;
import gl4java.GLUFunc;
import gl4java.JoglFunc;
import gl4java.drawable.GLDrawable;

import java.awt.Canvas;
import java.awt.Graphics;

public class GLCanvas extends Canvas implements GLDrawable {
  protected GLFunc gl;
  protected GLUFunc glu;
  protected GLContext glj;
  private int m_lastWidth = -1, m_lastHeight = -1;

  public GLCanvas(int width, int height, String glName, String gluName) {
    JoglFunc func = new JoglFunc();
    gl = func;
    glu = func;
    glj = new GLContext(this);
    setSize(width, height);
  }

  /** Draws one frame; overridden by the drawing class. */
  public void display() {
  }

  /** Tells the context the new size; overridden to tell the drawing class too. */
  public void reshape(int width, int height) {
    glj.setSize(width, height);
  }

  public void update(Graphics g) {
    paint(g);
  }

  public void paint(Graphics g) {
    if (getWidth() != m_lastWidth || getHeight() != m_lastHeight) {
      m_lastWidth = getWidth();
      m_lastHeight = getHeight();
      reshape(m_lastWidth, m_lastHeight);
    }
    display();
  }
}
