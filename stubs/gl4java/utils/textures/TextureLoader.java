/* Replacement for GL4Java's TextureLoader, handing on to JOGL through GLFunc: holds an image as RGB bytes,
 * bottom row first as OpenGL reads them, and uploads it as a texture. */
package gl4java.utils.textures;

import gl4java.GLFunc;
import gl4java.GLUFunc;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public abstract class TextureLoader {
  protected final GLFunc gl;
  protected final GLUFunc glu;
  protected BufferedImage image;

  protected TextureLoader(GLFunc gl, GLUFunc glu) {
    this.gl = gl;
    this.glu = glu;
  }

  /** Reads the image in the named file; isOk tells whether it could. */
  public abstract boolean readTexture(String fileName);

  public boolean isOk() {
    return image != null;
  }

  public int getImageWidth() {
    return image.getWidth();
  }

  public int getImageHeight() {
    return image.getHeight();
  }

  public byte[] getTexture() {
    return rgbBytes(image);
  }

  /** Uploads the image to the bound 2-D texture, scaled to sides that are powers of two. */
  public void texImage2DScaled2Pow2() {
    int width = Integer.highestOneBit(image.getWidth() * 2 - 1);
    int height = Integer.highestOneBit(image.getHeight() * 2 - 1);
    BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = scaled.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    g.drawImage(image, 0, 0, width, height, null);
    g.dispose();
    // GL_TEXTURE_2D, 3 components, GL_RGB, GL_UNSIGNED_BYTE
    gl.glTexImage2D(3553, 0, 3, width, height, 0, 6407, 5121, rgbBytes(scaled));
  }

  private static byte[] rgbBytes(BufferedImage img) {
    int width = img.getWidth(), height = img.getHeight();
    byte[] bytes = new byte[width * height * 3];
    int i = 0;
    for (int y = height - 1; y >= 0; y--)
      for (int x = 0; x < width; x++) {
        int rgb = img.getRGB(x, y);
        bytes[i++] = (byte)(rgb >> 16);
        bytes[i++] = (byte)(rgb >> 8);
        bytes[i++] = (byte)rgb;
      }
    return bytes;
  }
}
