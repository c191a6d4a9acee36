package gov.pelvovio.gr.visual.ps;

import gov.pelvovio.gr.data.XyDataSeries;
import gov.pelvovio.gr.visual.Axis;
import gov.pelvovio.gr.visual.Curve;
import gov.pelvovio.gr.visual.Graph;
import gov.pelvovio.gr.visual.Markup;
import gov.pelvovio.gr.visual.TextMarkup;
import gov.pelvovio.gr.visual.Zoom;

import java.awt.geom.Rectangle2D;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.List;

/**
 * Renders a Graph as PostScript text written to the PrintWriter given to setPsFile. That writer
 * must be set before drawPS or drawFrame is called.
 */
public class PsGraph extends Graph implements PsElement
{
	protected PrintWriter ps;

	//--- PostScript-specific parameters	
	protected boolean m_bColorCurves = false;				// Draw the curves in color?
	protected boolean m_bColorBg = false;					// Use colors for background, frame and text?
	protected String m_font = "Helvetica-Bold";				// Font family
	protected float m_fontSize = 8;							// Size in points
	protected boolean m_bUniformWidth = false;				// Draw all objects with equal line width?

	//--- Access to global PostScript options
	public PsOptions psOptions = null;

	public PsGraph()
	{
		super();
		setDefaults("gov.pelvovio.gr.visual.ps.PsGraph");
	}

	public PsGraph(Zoom baseZoom)
	{
		super(baseZoom);
		setDefaults("gov.pelvovio.gr.visual.ps.PsGraph");
	}

	/**
	 * Unlike the other constructors, this does not call setDefaults; all state comes from the
	 * source graph.
	 */
	public PsGraph(Graph source)
	{
		super(source);
	}

	//== Factory methods to allow class inheritance ==================================

	/**
	 * Factory method to allow class inheritance
	 * @return New XAxis 
	 */
	protected Axis newXAxis()
	{
		return new PsXAxis();
	}
	
	/**
	 * Factory method to allow class inheritance
	 * @return New YAxis
	 */
	protected Axis newYAxis()
	{
		return new PsYAxis();
	}
	
	/**
	 * Factory method to allow class inheritance
	 * @return New Curve
	 */
	protected Curve newCurve()
	{
		return new PsCurve();
	}
	
	/**
	 * Factory method to allow class inheritance
	 * @param curve the data series for the new Curve
	 * @return A Curve 
	 */
	protected Curve newCurve(XyDataSeries curve)
	{
		return new PsCurve(curve);
	}
	
	/**
	 * Factory method to allow class inheritance
	 * @param curve the Curve to clone
	 * @return A Curve 
	 */
	protected Curve newCurve(Curve curve)
	{
		return new PsCurve(curve);
	}

	/**
	 * Copies the axes from the given graph
	 */
	@Override
	protected void copyAxes(Graph source)
	{
		// The axes are rebuilt as PostScript axes, and each is given the other's zoom. The graph's
		// zooms are then re-pointed at the new axes' zooms so that curves and markups read the
		// same view range.
		m_xAxis = new PsXAxis(source.getXAxis());
		m_yAxis = new PsYAxis(source.getYAxis());
		m_xAxis.setOpposingZoom(m_yAxis.getZoom());
		m_yAxis.setOpposingZoom(m_xAxis.getZoom());
		m_xZoom = m_xAxis.getZoom();
		m_yZoom = m_yAxis.getZoom();
	}
	
	//== Code to handle output
	
	public void setPsFile(PrintWriter psFile)
	{
	    ps = psFile;
  	}

    /**
     * Render the Graph to PostScript
     */	
	public void drawPS()
	{
		// When options are present they overwrite the per-graph settings on every draw. Without
		// them, the field values stay in effect.
		if (psOptions != null)
		{
			m_bColorCurves = psOptions.getPsColor();
			m_bColorBg = psOptions.getPsColorBg();
			m_font = psOptions.getPsFont();
			m_fontSize = psOptions.getPsFontSize();
			m_bUniformWidth = psOptions.getPsUniformWidth();
		}

		// Keeps at most two decimals, e.g. 3.14159 prints as "3.14" and 5.0 as "5".
		DecimalFormat coordinateFormat = new DecimalFormat("0.##");

		// Translate to origin of drawable space
		ps.println("\ngsave");
		// The two translates add up, so later coordinates are relative to the frame's lower-left
		// corner. The gsave above stays open until the final grestore.
		ps.println(coordinateFormat.format(m_display.x) + " " + coordinateFormat.format(m_display.y) + " translate");
		
		// Translate to lower left of frame 
		ps.println(coordinateFormat.format(m_frame.x) + " " + coordinateFormat.format(m_frame.y) + " translate");
		
        // This inner gsave holds the clip path. Its grestore after the curves removes the clip
        // before the frame, titles and markups are drawn.
        ps.println("\ngsave");
		enableClipping();

		// Scale the axes relative to the local height
		m_xAxis.setDisplayScale(m_local.height / 20.0f);
		// Both axes scale from the height, e.g. a local height of 400 gives a display scale of 20.
		m_yAxis.setDisplayScale(m_local.height / 20.0f);

		((PsAxis)m_xAxis).setLocalRect(m_frame);
		// The y axis is drawn rotated 90 degrees, so its local rectangle swaps the frame's width
		// and height.
		Rectangle2D.Double yRect = new Rectangle2D.Double();
		yRect.width = m_frame.height;
		yRect.height = m_frame.width;
		((PsAxis)m_yAxis).setLocalRect(yRect);

		if (m_bColorBg)
			ps.println("1 1 1 setrgbcolor"); 
		
		((PsAxis)m_xAxis).psOptions = psOptions;
		((PsAxis)m_xAxis).setPsFile(ps);
		((PsXAxis)m_xAxis).drawPS();		
		((PsAxis)m_yAxis).psOptions = psOptions;	
		((PsAxis)m_yAxis).setPsFile(ps);
		((PsYAxis)m_yAxis).drawPS();
		// Round line joins apply to the curves only and are reset to 0 afterwards.
		ps.println("1 setlinejoin");

		// The cast assumes every curve is a PsCurve, which the newCurve factories here produce.
		synchronized(m_curves)
		{
			for (PsCurve curve:(List<PsCurve>)m_curves)
			{
				curve.psOptions = psOptions;
				// Order matters: when curves are not colored, the "-1" set below overwrites this
				// value. The property stays on the curve after drawing.
				if (!m_bColorBg)
					curve.setProperty("bleach", "-0.5");
				curve.setPsFile(ps);
				curve.setLocalRect(m_frame);
				curve.setAxisRange((float) m_xZoom.getViewMin(), (float) m_xZoom.getViewMax(), (float) m_yZoom.getViewMin(), (float) m_yZoom.getViewMax());
				if (!m_bColorCurves)
		 			curve.setProperty("bleach", "-1"); 			
		        curve.drawPS();
		        // Deleted markers are drawn here, inside the clip, only when they are not drawn
		        // outside it.
		        if (!m_bDrawDeletedOutside)
		        	curve.drawDeletedMarkers();
			}
		}
		ps.println("0 setlinejoin");
		// and disable clipping, so that we can draw the axes and labels
		ps.println("\n% Done drawing curves and axes.  Disable clipping.");
        ps.println("grestore");
		if (m_bDrawDeletedOutside)
		{
			synchronized(m_curves)
			{
				for (PsCurve curve:(List<PsCurve>)m_curves)
					curve.drawDeletedMarkers();
			}
		}

		// Called after the clip is removed, so the frame stroke is not cut in half at the edge.
		drawFrame();
		ps.println("gsave");
		
		if (m_bColorBg)
		{
			ps.println(m_textColor[0] + " " + m_textColor[1] + " " + m_textColor[2] + " setrgbcolor"); 
		}
		if (m_bShowTitle)
			drawText(m_font, m_fontSize); 

		((PsXAxis)m_xAxis).drawText(m_font, m_fontSize, 0.0, 0.0, m_frame.width);
		((PsYAxis)m_yAxis).drawText(m_font, m_fontSize, 0.0, 0.0, m_frame.height);

		ps.println("grestore");
		// Undoes the frame translate so markups are placed from the display origin.
		ps.println(coordinateFormat.format(-m_frame.x) + " " + coordinateFormat.format(-m_frame.y) + " translate");

		// Special case:  reuse the Markup drawPS method, but pass in remapped rectangles for 'display' and 'local'
		Rectangle2D.Double display = new Rectangle2D.Double(0, 0, m_display.width, m_display.height);
		// Frame as a fraction of the local size, e.g. frame x 50 on a width of 500 gives 0.1.
		Rectangle2D.Double local = new Rectangle2D.Double((double) (m_frame.x / m_local.width), (double)( m_frame.y / m_local.height), (double)(m_frame.width / m_local.width), (double)(m_frame.height / m_local.height));
		// View range in data units, which markups map onto the remapped rectangles.
		Rectangle2D.Double plot = new Rectangle2D.Double(m_xZoom.getViewMin(), m_yZoom.getViewMin(), m_xZoom.getViewLength(), m_yZoom.getViewLength());

		synchronized(m_markupList)
		{
			for (Markup markup:(List<Markup>)m_markupList)
			{
				markup.setRects(display, local, plot);
				markup.drawPS(ps);
			}
		}

		ps.println("\n% Move back to page content origin.");
		ps.println("grestore");
		m_bNeedsRedraw = false;
	}

	/**
	 * Does nothing for PostScript output
	 */
	private void drawAsSelected()
	{
	}
	
	/**
	 * No background is drawn for PostScript output
	 */
	protected void drawBackground()
	{
	}

	/**
	 * Draw a frame around the plot area
	 */	
	protected void drawFrame()
	{
	    DecimalFormat coordinateFormat = new DecimalFormat("0.##");
	    
		ps.println("\n% Draw a frame around the plot area");
        
        ps.println("gsave");
		if (m_bColorBg)
		{
			ps.println(m_frameColor[0] + " " + m_frameColor[1] + " " + m_frameColor[2] + " setrgbcolor");
		}	        	
		// Draw the bounding rectangle 
		ps.println("solid");
		
		// Width in "thick" units: 2.7 for the frame normally, 1 when all widths are uniform.
		float lineWidth = m_bUniformWidth ? 1 : 2.7f;
		
		ps.println(lineWidth + " thick setlinewidth");
		ps.println("newpath");
		ps.println("0 0  moveto");
		ps.println(coordinateFormat.format(m_frame.width) + " 0 rlineto");
		ps.println("0 " + coordinateFormat.format(m_frame.height) + " rlineto");
		ps.println(coordinateFormat.format(-m_frame.width) + " 0 rlineto");
		ps.println("closepath  stroke");
        ps.println("grestore");
  	}

	/**
	 * The clip path is the frame rectangle in frame-relative coordinates, so this must run after
	 * the frame translate.
	 */
	protected void enableClipping()
	{
		// Enable clipping.
		DecimalFormat coordinateFormat = new DecimalFormat("0.##");

		ps.println("\n% Define a clipping area.");
		ps.println("newpath");
		ps.println("0 0  moveto");
		ps.println(coordinateFormat.format(m_frame.width) + " 0 rlineto");
		ps.println("0 " + coordinateFormat.format(m_frame.height) + " rlineto");
		ps.println(coordinateFormat.format(-m_frame.width) + " 0 rlineto");
		ps.println("closepath  clip");
	}

	/**
	 * Write the graph title above the plot area
	 *
	 * @param font the name of the font for the graph title
	 * @param fontSize the size of the font for the graph title
	 */
    protected void drawText(String font, float fontSize)
    {
		// If showing title, draw it at the top of the graph	    
	    if (m_bShowTitle)
	    {
		    DecimalFormat coordinateFormat = new DecimalFormat("0.##");
		    
			// Set the font for the graph title
			ps.println("\n% Set the font for the graph title");
			ps.println("/" + font + " findfont " + coordinateFormat.format(fontSize) + " scalefont setfont");

			float x0 = 0;
			// The title baseline sits half a font size above the top of the frame.
			float y0 = fontSize / 2 + (float) m_frame.height;
			ps.println("(" + TextMarkup.escapePs(m_title) + ") " + coordinateFormat.format(x0) + " " + coordinateFormat.format(y0) + " leftshow");
	    }
	}

	public void layoutFrame()
	{
		// Scales the frame by the local size, e.g. a width of 0.8 on a local width of 500 becomes
		// 400.
		super.layoutFrame();
		m_frame.x *= m_local.width;
		m_frame.y *= m_local.height;
		m_frame.width *= m_local.width;
		m_frame.height *= m_local.height;
	}
	
	/**
	 * Display and local sizes are always kept equal here.
	 */
	public void setHeight(int height)
	{
		m_display.height = height;
		m_local.height = height;
	}
	
	public void setWidth(int width)
	{
		m_display.width = width;
		m_local.width = width;
	}
}
