package gov.pelvovio.gr.visual.ps;

import gov.pelvovio.gr.visual.Graph;
import gov.pelvovio.gr.visual.Markup;
import gov.pelvovio.gr.visual.PageOfGraphs;

import java.awt.geom.Rectangle2D;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.List;

/**
 * Implementation of PageOfGraphs that writes the page as a PostScript file, on US letter paper
 * in points, to the file named by its PsOptions.
 */
public class PageOfPsGraphs extends PageOfGraphs implements PsElement
{
	/** Paper size and margin, in points. */
	protected static final int PAPER_WIDTH = 612;
	protected static final int PAPER_HEIGHT = 792;
	protected static final int MARGIN = 36;

	protected PrintWriter ps;

	public PageOfPsGraphs()
	{
		setDefaults("gov.pelvovio.gr.visual.ps.PageOfPsGraphs");
		setPaper();
	}

	public PageOfPsGraphs(PageOfGraphs page)
	{
		super(page);
		setPaper();
	}

	/**
	 * Sizes the page to the paper, turned as PsOptions says, so the formatter lays out for it.
	 */
	protected void setPaper()
	{
		boolean landscape = m_psOptions == null || m_psOptions.getPsLandscape();
		m_display.width = landscape ? PAPER_HEIGHT : PAPER_WIDTH;
		m_display.height = landscape ? PAPER_WIDTH : PAPER_HEIGHT;
		m_content.setBounds(MARGIN, MARGIN, m_display.width - 2 * MARGIN, m_display.height - 2 * MARGIN);
		m_bNeedsReformat = true;
	}

	public void setPsFile(PrintWriter ps)
	{
		this.ps = ps;
	}

	/**
	 * Writes the whole file named by PsOptions.
	 */
	public synchronized void drawFromThread()
	{
		try
		{
			PrintWriter out = new PrintWriter(new FileWriter(m_psOptions.getPsFileName()));
			setPsFile(out);
			drawPS();
			out.flush();
			out.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new RuntimeException("Cannot write PostScript file " + m_psOptions.getPsFileName(), e);
		}
	}

	/**
	 * Writes the header, the prolog, the page set-up, each shown graph and the page markups, then
	 * showpage.
	 */
	public synchronized void drawPS()
	{
		if (m_bNeedsReformat)
			m_formatter.reformat();
		boolean landscape = m_psOptions.getPsLandscape();
		DecimalFormat coordinateFormat = new DecimalFormat("0.##");

		ps.println("%!PS-Adobe-3.0");
		ps.println("%%Title: " + m_psOptions.getPsFileName());
		ps.println("%%Pages: 1");
		ps.println("%%BoundingBox: 0 0 " + PAPER_WIDTH + " " + PAPER_HEIGHT);
		ps.println("%%Orientation: " + (landscape ? "Landscape" : "Portrait"));
		ps.println("%%EndComments");
		writeProlog();
		ps.println("%%BeginSetup");
		ps.println("<< /PageSize [" + PAPER_WIDTH + " " + PAPER_HEIGHT + "] >> setpagedevice");
		ps.println("%%EndSetup");
		ps.println("%%Page: 1 1");
		ps.println("gsave");
		if (landscape)
			ps.println("90 rotate 0 -" + PAPER_WIDTH + " translate");

		// A colour background (as the slide format sets) fills the page with its background colour.
		if (m_psOptions.getPsColorBg())
			ps.println(m_bgColor[0] + " " + m_bgColor[1] + " " + m_bgColor[2] + " setrgbcolor 0 0 " +
			           m_display.width + " " + m_display.height + " rectfill");

		// Move to the page content origin
		ps.println(coordinateFormat.format(m_content.x) + " " + coordinateFormat.format(m_content.y) + " translate");

		synchronized (m_graphList)
		{
			for (Graph graph : m_graphList)
			{
				if (!graph.getShow()) continue;
				PsGraph psGraph = (PsGraph) graph;
				psGraph.psOptions = m_psOptions;
				psGraph.setPsFile(ps);
				psGraph.drawPS();
			}
		}

		// Markups get the same rectangles as on screen pages.
		Rectangle2D.Double display = new Rectangle2D.Double(0, 0, m_display.width, m_display.height);
		Rectangle2D.Double content = new Rectangle2D.Double(m_content.x, m_content.y, m_content.width, m_content.height);
		Rectangle2D.Double inner = new Rectangle2D.Double(0, 0, m_content.width, m_content.height);
		synchronized (m_markupList)
		{
			for (Markup markup : m_markupList)
			{
				markup.setRects(display, content, inner);
				markup.drawPS(ps);
			}
		}

		ps.println("grestore");
		ps.println("showpage");
		ps.println("%%EOF");
		ps.flush();
		m_bNeedsRedraw = false;
	}

	/**
	 * Defines the procedures that the graphs, axes, curves and markups write. Symbols take x y
	 * and read /radius; texts take (string) x y.
	 */
	protected void writeProlog()
	{
		ps.println("%%BeginProlog");
		ps.println("/np { newpath } bind def");
		ps.println("/mv { moveto } bind def");
		ps.println("/rl { rlineto } bind def");
		ps.println("/l { lineto } bind def");
		ps.println("/st { stroke } bind def");
		ps.println("/thick { " + m_psOptions.getPsLineWidth() + " mul } bind def");
		ps.println("/solid { [] 0 setdash } bind def");
		ps.println("/dash { [6 3] 0 setdash } bind def");
		ps.println("/dot { [1 2] 0 setdash } bind def");
		ps.println("/chaindash { [6 2 2 2] 0 setdash } bind def");
		ps.println("/vardash { [8 2 4 2] 0 setdash } bind def");
		ps.println("/loosedot { [1 4] 0 setdash } bind def");
		ps.println("/chaindot { [4 2 1 2] 0 setdash } bind def");
		ps.println("/leftshow { moveto show } bind def");
		ps.println("/centershow { moveto dup stringwidth pop -2 div 0 rmoveto show } bind def");
		ps.println("/rightshow { moveto dup stringwidth pop neg 0 rmoveto show } bind def");
		ps.println("/yshow { gsave translate 90 rotate dup stringwidth pop -2 div 0 moveto show grestore } bind def");
		ps.println("/squarepath { np radius neg dup mv radius 2 mul 0 rl 0 radius 2 mul rl radius -2 mul 0 rl closepath } def");
		ps.println("/circlepath { np radius 0 mv 0 0 radius 0 360 arc closepath } def");
		ps.println("/triuppath { np 0 radius mv radius neg dup l radius radius neg l closepath } def");
		ps.println("/tridownpath { np 0 radius neg mv radius neg radius l radius radius l closepath } def");
		ps.println("/diamondpath { np 0 radius mv radius 0 l 0 radius neg l radius neg 0 l closepath } def");
		ps.println("/onepixel { gsave translate np 0 0 0.5 0 360 arc fill grestore } def");
		ps.println("/plussign { gsave translate np radius neg 0 mv radius 0 l 0 radius neg mv 0 radius l st grestore } def");
		ps.println("/xsymbol { gsave translate np radius neg dup mv radius dup l radius neg radius mv radius radius neg l st grestore } def");
		ps.println("/tickmark { gsave translate np 0 0 mv 0 radius l st grestore } def");
		String[][] shapes = { {"circle", "circlepath"}, {"square", "squarepath"}, {"triup", "triuppath"},
			{"tridown", "tridownpath"}, {"diamond", "diamondpath"} };
		for (String[] shape : shapes)
		{
			ps.println("/o" + shape[0] + " { gsave translate " + shape[1] + " st grestore } def");
			ps.println("/f" + shape[0] + " { gsave translate " + shape[1] + " fill grestore } def");
		}
		ps.println("%%EndProlog");
	}

	protected Graph newGraph()
	{
		return new PsGraph();
	}

	protected Graph newGraph(Graph graph)
	{
		return new PsGraph(graph);
	}
}
