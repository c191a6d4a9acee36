/* Part of the replacement for GL4Java, handing on to JOGL: the context of one GLCanvas. It draws into a
 * JOGL offscreen drawable of the canvas's size; gljSwap copies the drawn frame onto the canvas. */
package gl4java;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLDrawableFactory;
import com.jogamp.opengl.GLOffscreenAutoDrawable;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.util.awt.AWTGLReadBufferUtil;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

public class GLContext {
  private final Component m_canvas;
  private GLProfile m_profile;
  private GLOffscreenAutoDrawable m_drawable;
  private int m_width = 1, m_height = 1;
  private boolean m_resized = true;

  public GLContext(Component canvas) {
    m_canvas = canvas;
  }

  /** Sets the size of the frame drawn next. */
  public void setSize(int width, int height) {
    m_width = Math.max(1, width);
    m_height = Math.max(1, height);
    m_resized = true;
  }

  public boolean gljMakeCurrent() {
    try {
      if (m_drawable == null) {
        m_profile = GLProfile.get(GLProfile.GL2);
        GLCapabilities caps = new GLCapabilities(m_profile);
        caps.setOnscreen(false);
        m_drawable = GLDrawableFactory.getFactory(m_profile)
            .createOffscreenAutoDrawable(null, caps, null, m_width, m_height);
        m_drawable.display();
      } else if (m_resized && (m_drawable.getSurfaceWidth() != m_width || m_drawable.getSurfaceHeight() != m_height)) {
        m_drawable.setSurfaceSize(m_width, m_height);
      }
      if (m_drawable.getContext().makeCurrent() == com.jogamp.opengl.GLContext.CONTEXT_NOT_CURRENT)
        return false;
      if (m_resized) {
        m_drawable.getContext().getGL().glViewport(0, 0, m_width, m_height);
        m_resized = false;
      }
      return true;
    } catch (RuntimeException e) {
      e.printStackTrace();
      return false;
    }
  }

  public void gljSwap() {
    GL gl = m_drawable.getContext().getGL();
    gl.glFinish();
    BufferedImage frame = new AWTGLReadBufferUtil(m_profile, false).readPixelsToBufferedImage(gl, true);
    Graphics g = m_canvas.getGraphics();
    if (g != null) {
      g.drawImage(frame, 0, 0, null);
      g.dispose();
    }
  }

  public void gljCheckGL() {
    int error = m_drawable.getContext().getGL().glGetError();
    if (error != GL.GL_NO_ERROR)
      System.err.println("OpenGL error 0x" + Integer.toHexString(error));
  }

  public void gljFree() {
    m_drawable.getContext().release();
  }
}
