/*
 * A PostScript y axis. drawPS rotates the coordinate system so the shared PsAxis drawing runs
 * vertically, and drawText writes the tick labels and the title to the left of the frame. PsGraph
 * calls drawPS while clipping is active and calls drawText afterwards, passing the frame height as
 * the length.
 */
package gov.pelvovio.gr.visual.ps;

import gov.pelvovio.gr.visual.Axis;
import gov.pelvovio.gr.visual.Zoom;

import java.text.DecimalFormat;
import java.util.StringTokenizer;

public class PsYAxis extends PsAxis implements PsElement
{
    public PsYAxis()
    {
		super();
		this.m_dimension = 1;
		setDefaults("gov.pelvovio.gr.visual.ps.PsYAxis");
    }
    
    public PsYAxis(Zoom zoom, Zoom crossZoom)
    {
		super(zoom, crossZoom);
		this.m_dimension = 1;
		setDefaults("gov.pelvovio.gr.visual.ps.PsYAxis");
    }
    
    public PsYAxis(Axis oldAxis)
    {
		super(oldAxis);
		this.m_dimension = 1;
    }

	public void drawPS()
	{
	    DecimalFormat coordinateFormat = new DecimalFormat("0.##");

		ps.println("\n% Set up for drawing y-axis");
        ps.println("gsave");
		// Together with the translation, the rotation lays the inherited axis output along the
		// vertical edge; the grestore below undoes both.
		ps.println(("90 rotate"));
		ps.println("0 " + coordinateFormat.format(-m_local.height) + " translate");

		super.drawPS();

		ps.println("\n% Done drawing y-axis.  Restore previous transformation");
        ps.println("grestore");

 		m_bNeedsRedraw = false;
 	}

	public void drawText(String font, double fontSize, double originX, double originY, double length)
	{
		if (!m_bShowText)
			return;
	
		if (m_majorTickInc <= 0)
			return;
		
	    DecimalFormat coordinateFormat = new DecimalFormat("0.##");

		// Set the font for the axis titles
		ps.println("\n% Set the font for the axis titles");
		ps.println("/" + font + " findfont " + coordinateFormat.format(fontSize) + " scalefont setfont");

        ps.println("gsave");
		// Moves 0.6 font sizes left of originX, so labels shown right-justified at x 0 end just
		// short of the axis.
		ps.println((coordinateFormat.format(originX - (fontSize * 0.6))) + " " + coordinateFormat.format(originY) + " translate");

		// Points per data unit; a length of 200 with m_min 0 and m_max 10 gives 20, so the tick at
		// 5 sits 100 points up.
		double tickPixelsPerUnit = length / (m_max - m_min);

		double tickValue = m_majorStart;

		DecimalFormat oLabelFormat = new DecimalFormat(m_zoom.getFormatString());

		// Runs up to 1% of an increment past m_max, so a last tick pushed slightly above m_max by
		// repeated floating-point additions still gets a label.
		while ((tickValue - m_max) <= (0.01 * m_majorTickInc))
		{
			// Snap values within rounding error of zero to exactly zero
			if (Math.abs(tickValue - 0) <= (0.01 * m_majorTickInc))
			{
				tickValue = 0;
			}

			// Lowers the baseline by 0.35 of the font size, 2.8 points at size 8, so the text sits
			// around the tick position.
			float labelY = (float) ((tickPixelsPerUnit * (tickValue - m_min)) - (0.35f * fontSize));
			String tickLabel = oLabelFormat.format(tickValue);

			// Print a label, right justified at (0, y)
			ps.println("(" + tickLabel + ") 0 " + coordinateFormat.format(labelY) + " rightshow");
			tickValue += m_majorTickInc;
		}

		if (m_bShowTitle)
		{
			ps.println(String.valueOf(-fontSize * 3) + " 0 translate");

			// Half the axis length, the midpoint at which each title line is placed.
			float labelY = (float) (tickPixelsPerUnit * (m_max - m_min) / 2);

	       	// The title is split at newlines, and empty lines are dropped by the tokenizer. With
	       	// two lines at size 8, the first line lands at x -24 - 17.6 + 8.8 = -32.8 and the
	       	// second at -24.
	       	StringTokenizer lines = new StringTokenizer(m_title, "\n");
			ps.println((coordinateFormat.format(-fontSize * 1.1 * lines.countTokens())) + String.valueOf(" 0 translate"));

			while (lines.hasMoreTokens())
			{
				String line = lines.nextToken();

				// Print one title line at (0, y)
				ps.println(coordinateFormat.format(fontSize * 1.1) + String.valueOf(" 0 translate"));
				ps.println("(" + line + ") 0 " + coordinateFormat.format(labelY) + " yshow");
			}
		}
		ps.println("grestore");
	}

    public String toString()
    {
    	return "Y Axis";
    }

}
