/* Replacement for GL4Java's AWTTextureLoader: reads the image file with ImageIO. */
package gl4java.utils.textures;

import gl4java.GLFunc;
import gl4java.GLUFunc;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;

public class AWTTextureLoader extends TextureLoader {
  /**
   * The component is ignored here, while GL4Java's loader uses it to load the image through AWT.
   */
  public AWTTextureLoader(Component component, GLFunc gl, GLUFunc glu) {
    super(gl, glu);
  }

  public boolean readTexture(String fileName) {
    try {
      image = ImageIO.read(new File(fileName));
    } catch (IOException e) {
      System.err.println("Could not read texture " + fileName + ": " + e.getMessage());
      image = null;
    }
    return image != null;
  }
}
