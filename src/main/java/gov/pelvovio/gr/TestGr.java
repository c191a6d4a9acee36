package gov.pelvovio.gr;

import gov.pelvovio.gr.data.XyDataSeries;
import gov.pelvovio.gr.visual.j2d.J2dGraph;
import gov.pelvovio.gr.visual.j2d.PageOfJ2dGraphs;

import javax.swing.JFrame;

/**
 * Simple program that tests the library starting with a subclass of JFrame
 * for the parent window and then going through various initializations for
 * creating a page of J2dGraph graphs (which don't use open GL) and showing
 * it in the parent.
 */
public class TestGr extends JFrame
{
	public TestGr( String title )
	{
		super( title );
	}

	public static void main( String[] args )
	{
        GrController controller = new GrController();
        controller.setUsingOpenGL( false );
        
		JFrame parent = new TestGr( "Test Gr" );
		
        controller.setupAndShow( parent );
         
        float[] yfloats = new float[] { 0, 1, 1, 2, 2, 3, 4, 2, 5, 4 };
        XyDataSeries tmpds = new XyDataSeries( yfloats );

        J2dGraph tmpgraph = new J2dGraph();
        tmpgraph.add( tmpds );
         
        PageOfJ2dGraphs tmppage = new PageOfJ2dGraphs();
        tmppage.add( tmpgraph );
        controller.add( tmppage );
         
        tmppage.selectAllGraphs();
        controller.zoomAll();
	}

}
