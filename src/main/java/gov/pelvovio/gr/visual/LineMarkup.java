package gov.pelvovio.gr.visual;

import gov.pelvovio.gr.GrHashList;

import java.io.PrintWriter;

import javax.swing.ImageIcon;

public class LineMarkup extends Markup {
	
	public float x2=0, y2=0;
	
	public static ImageIcon TREE_ICON = new ImageIcon(System.getProperty("gov.pelvovio.gr.grhome") +
			"/res/GrObject/LineMarkup.gif");
	
	public LineMarkup() {
		super();
		m_xCoordinateLevel = 2;
		m_yCoordinateLevel = 2;
		x = .3f;
		y = 0;
		x2 = .3f;
		y2 = 1;
		m_bUserChangeable = false;
	}
	
	public GrHashList getProperties() {
		GrHashList grhl = super.getProperties();
		grhl.remove("title");
		grhl.remove("showTitle");
		return  grhl;	
	}
	
	public ImageIcon getTreeIcon() {
		return TREE_ICON;
	}

	public void drawGL() {
		if (!m_bShow)
			return;
		// Saving the matrix and the line and color attributes keeps the white color and width out
		// of later drawing.
		gl.glPushMatrix();
		gl.glPushAttrib(gl.GL_LINE_BIT | gl.GL_CURRENT_BIT);
		gl.glColor3f(1,1,1);
		gl.glLineWidth(2);
		gl.glBegin(gl.GL_LINES);
		gl.glVertex2f(transformX(x),transformY(y));
		gl.glVertex2f(transformX(x2),transformY(y2));
		gl.glEnd();
		gl.glPopAttrib();
		gl.glPopMatrix();
	}
	
	public void drawPS(PrintWriter pw) {
	}
	
	public String toString () {
		return "Line Markup";
	}
	
}
