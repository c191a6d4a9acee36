package gov.pelvovio.gr.visual.gl;

import gov.pelvovio.gr.visual.Axis;
import gov.pelvovio.gr.visual.Zoom;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;

/** Y A X I S */
public class GlYAxis extends GlAxis
{

	public static ImageIcon TREE_ICON = new ImageIcon(System.getProperty("gov.pelvovio.gr.grhome") + "/res/GrObject/GlYAxis.gif");

	//*******************************************************
	//* Constructor
	public GlYAxis()
	{
		// Dimension 1 selects the vertical direction.
		m_dimension = 1;
		setDefaults("gov.pelvovio.gr.visual.gl.GlYAxis");
	}

	//*******************************************************
	//* Constructor - possibly along real bounding box
	public GlYAxis(Zoom min, Zoom max)
	{
		super(min, max);
		m_dimension = 1;
		setDefaults("gov.pelvovio.gr.visual.gl.GlYAxis");
	}

	//*******************************************************
	//* Constructor from a general Axis
	public GlYAxis(Axis a)
	{
		super(a);
		m_dimension = 1;
	}

	//**************************************************
	//* getTreeIcon()
	public ImageIcon getTreeIcon()
	{
		return(TREE_ICON);
	}

	//*******************************************************
	//* drawGL()
	public void drawGL()
	{
	   // get updated positions
	   update();

		// Without a positive major increment there are no ticks to draw.
		if (m_majorTickInc <= 0) return;

		gl.glPushMatrix();
		// rotate the horizontal axis drawing into a vertical position
		gl.glTranslated(m_oppMin, -m_min, 0);
		// Turns the horizontal drawing of GlAxis a quarter turn so it runs upward; the matrix pop
		// keeps this from affecting later drawing.
		gl.glRotatef(90, 0, 0, 1);
		gl.glTranslated(m_min, -m_oppMax, 0);
		super.drawGL();
		gl.glPopMatrix();

		m_bNeedsRedraw = false;
	}

	//*******************************************************
	//* Draw text axis elements ; reimplemented for rotated x axis
	public void drawText(double xPos, double yPos, double length, int font)
	{
		if (!m_bShowText) return;
		// A zero or negative increment would keep the label loop below from advancing.
		if (m_majorTickInc <= 0) return;

		double zoomLength = m_max - m_min;
		double scale = length/zoomLength;
		double yStart = yPos;

		// draw label text
		gl.glPushMatrix();
		// Labels start 4 units below yPos but never below 0.
		yStart -= 4;
		if (yStart < 0) yStart = 0;
		gl.glTranslated(xPos, yStart, 0);    
		double tick = m_majorStart;
		NumberFormat format_graph = new DecimalFormat(m_zoom.getFormatString());
		String str;
		// The 1% slack keeps the last label when rounding leaves tick just above m_max.
		while (tick - m_max <= .01*m_majorTickInc)
		{
			// to make sure "0" does not get written out as "-0" in the labels
			if (Math.abs(tick-0) <= .01*m_majorTickInc) tick=0;

			str = format_graph.format(tick);

			// Places labels left of the axis at about 5 units per character plus a gap of 7,
			// clamped so text does not start past the window edge. "-12.5" gives -32, or -20 when
			// xPos is 20.
			double len = -7-5.0f*str.length();
			if (len < -xPos) len = -xPos;
			gl.glRasterPos2d(len, (double)((tick-m_min)*scale)); 
			glut.glutBitmapString(font, str);
			tick += m_majorTickInc;
		}
		gl.glPopMatrix();

		// draw axis text
		if (m_bShowTitle)
		{
			gl.glPushMatrix();
			// The title sits 9 units above the top of the axis.
			gl.glTranslated(0, (m_max-m_min)*scale+yStart+9,0);

			// break the title into lines at line feeds
			StringTokenizer tokenizer = new StringTokenizer(m_title, "\n");   
			while (tokenizer.hasMoreTokens())
			{
				gl.glRasterPos2f(0,0);
				glut.glutBitmapString(font, tokenizer.nextToken());
				gl.glTranslated(0, -10, 0);  // go down line
			}

			gl.glPopMatrix();
		}
	}

	//*******************************************************
	//* toString  -  return a String representation of this object
	public String toString()
	{
		return("Y Axis");
	}
}
