/*
 * Java 2D drawables: receive a Graphics2D, then render with drawJ2d.
 */
package gov.pelvovio.gr.visual.j2d;

import java.awt.Graphics2D;

public interface J2dElement {
    public void setGraphics2D(Graphics2D j2d);
    public void drawJ2d();
}
