/*
 * Holds the global PostScript output settings: output file name, orientation, font, colors, line
 * widths, symbol size and the point-reduction switches and tolerances. The settings can be reached
 * three ways: getProperties publishes them as labelled GrProperty entries, setProperties and
 * setProperty read them back by key, and plain getters and setters change them directly. All three
 * key-based methods use the same fifteen keys, so a new setting must be added to each of them.
 * PsGraph.drawPS copies the color, background, font, font size and uniform-width settings from an
 * instance before it writes any output.
 */
package gov.pelvovio.gr.visual.ps;

import gov.pelvovio.gr.GrHashList;
import gov.pelvovio.gr.GrObject;
import gov.pelvovio.gr.GrProperty;

import java.util.HashMap;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;

public class PsOptions extends GrObject
{
    //--- Global settings for PostScript
    protected String m_psFileName = "gr.ps";
    protected boolean m_bPsLandscape = true;
    protected String m_psFont = "Helvetica-Bold";
    protected float m_psFontSize = 8;
    protected boolean m_bPsColor = false;
    protected boolean m_bPsColorBg = false;
    protected float m_psLineWidth = 0.5f;
    protected boolean m_bPsUniformWidth = false;
    /**
     * Stored as an int but published as a Float. Both setProperties and setProperty round the
     * incoming value with Math.round, so 4.4 becomes 4 and 4.5 becomes 5.
     */
    protected int m_psSymbolSize = 5;

    protected boolean m_bUseLinePointReduction1 = true;
    protected float m_LPR1WidthScale = 0.25f;
    protected boolean m_bUseSymbolPointReduction = true;
    protected float m_SPRWidthScale = 0.25f;
    /**
     * Public, unlike the other settings, and this class has no getter for it; other code reads or
     * sets the field directly.
     */
    public boolean m_bDebugPointReduction = false;
    protected boolean m_bShowPrintDialog = true;

    public String toString()
    {
    	return "PostScript Options";
    }

    /**
     * Field initializers run before this body, so any value that setDefaults assigns replaces the
     * initial value given above.
     */
    public PsOptions()
    {
        setDefaults("gov.pelvovio.gr.visual.ps.PsOptions");
    }
	/**
	 * Loaded once when the class is initialized and shared by every instance through getTreeIcon;
	 * the path is built from the gr home system property.
	 */
	public static ImageIcon TREE_ICON = new ImageIcon(System.getProperty("gov.pelvovio.gr.grhome")+"/res/GrObject/PsOptions.gif");
     

    /**
     * Starts from the superclass list and adds one entry per setting. Each value is boxed as the
     * type that setProperties later casts it back to, so the values round-trip unchanged.
     */
    public GrHashList getProperties()
    {
        GrHashList oProps = super.getProperties();
        oProps.put("psFileName", new GrProperty(m_psFileName, "File Name"));
        oProps.put("psLandscape", new GrProperty(new Boolean(m_bPsLandscape), "Landscape Orientation"));
        
		GrProperty utilityProperty = new GrProperty(m_psFont, "Font");
	    // The font entry is an editable combo box, so a font name outside the standard list can
	    // still be typed in.
	    JComboBox font = new JComboBox();
	    font.setEditable(true);
	    // bFound records whether the current font is one of the standard names; nItem is the index
	    // of the name being added.
	    boolean bFound = false;
		int nItem = 0;
	    // The twelve standard Times, Helvetica and Courier faces, each as roman, oblique or
	    // italic, bold and bold-oblique or bold-italic.
	    String[] fontList = new String[] {"Times-Roman",
	    								  "Times-Italic",
	    								  "Times-Bold",
	    								  "Times-BoldItalic", 
	    								  "Helvetica",
	    								  "Helvetica-Oblique",
	    								  "Helvetica-Bold",
	    								  "Helvetica-BoldOblique", 
	    								  "Courier",
	    								  "Courier-Oblique",
	    								  "Courier-Bold",
	    								  "Courier-BoldOblique"             
	    };
	    for (String fontName:fontList)
	    {
	    	font.addItem(fontName);
	    	// The match is exact and case-sensitive; the default Helvetica-Bold matches index 6
	    	// and is selected.
	    	if (fontName.equals(m_psFont))
	    	{
	    		font.setSelectedIndex(nItem);
	    		bFound = true;
	    	}
	    	nItem++;
	    }
	    // A font not in the list, for example MyFont, is appended after the loop at index 12,
	    // which nItem holds at that point, and is selected, so the current value is always shown.
	    if (!bFound)
	    {
    		font.addItem(m_psFont);
    		font.setSelectedIndex(nItem);	    	
	    }
	    // Only the editor widget is attached here; the value carried by the property is still
	    // m_psFont.
	    utilityProperty.component = font;
        oProps.put("psFont", utilityProperty);

        oProps.put("psFontSize", new GrProperty(new Float(m_psFontSize), "Font Size"));
        oProps.put("psColor", new GrProperty(new Boolean(m_bPsColor), "Color Curves"));
        oProps.put("psColorBg", new GrProperty(new Boolean(m_bPsColorBg), "Color Background"));
        oProps.put("psLineWidth", new GrProperty(new Float(m_psLineWidth), "Line Width"));
        oProps.put("psUniformWidth", new GrProperty(new Boolean(m_bPsUniformWidth), "Uniform Line Width"));
        // The int symbol size is widened to a Float here to match the other numeric entries.
        oProps.put("psSymbolSize", new GrProperty(new Float(m_psSymbolSize), "Symbol Size"));

        oProps.put("useLinePointReduction1", new GrProperty(new Boolean(m_bUseLinePointReduction1), "Reduce Points on Lines"));
        oProps.put("LPR1WidthScale", new GrProperty(new Float(m_LPR1WidthScale), "Line Reduction Tolerance"));
        oProps.put("useSymbolPointReduction", new GrProperty(new Boolean(m_bUseSymbolPointReduction), "Reduce Points on Symbols"));
        oProps.put("SPRWidthScale", new GrProperty(new Float(m_SPRWidthScale), "Symbol Reduction Tolerance"));
        oProps.put("debugPointReduction", new GrProperty(new Boolean(m_bDebugPointReduction), "Debug Point Reduction"));
        oProps.put("showPrintDialog", new GrProperty(new Boolean(m_bShowPrintDialog), "Show Print Dialog"));
        return oProps;
    }
	
	/**
	 * Walks every key of the map. GrProperty values are cast straight to the type that
	 * getProperties used, and a value of another type throws ClassCastException. String values are
	 * passed on to setProperty, which parses them. Keys that match no setting change nothing here.
	 */
	public void setProperties(HashMap oNewProps)
    {
        super.setProperties(oNewProps);
		GrProperty oProp;
		Iterator iterator = oNewProps.keySet().iterator();
		while (iterator.hasNext())
		{
            // Keys must be Strings; any other key type fails on this cast.
            String key = (String)iterator.next();
			Object oObject = oNewProps.get(key);
			if (oObject instanceof GrProperty)
			{
				oProp = (GrProperty)oObject;
				if (key.equals("psFileName"))
					m_psFileName = (String) oProp.value;
				if (key.equals("psLandscape"))
					m_bPsLandscape = ((Boolean) oProp.value).booleanValue();
				if (key.equals("psFont"))
	                m_psFont = (String) oProp.value;
				if (key.equals("psFontSize"))
					m_psFontSize = ((Float) oProp.value).floatValue();
				if (key.equals("psColor"))
					m_bPsColor = ((Boolean) oProp.value).booleanValue();
				if (key.equals("psColorBg"))
					m_bPsColorBg = ((Boolean) oProp.value).booleanValue();
				if (key.equals("psLineWidth"))
					m_psLineWidth = ((Float) oProp.value).floatValue();
				if (key.equals("psUniformWidth"))
					m_bPsUniformWidth = ((Boolean) oProp.value).booleanValue();
				if (key.equals("psSymbolSize"))
					m_psSymbolSize = Math.round (((Float) oProp.value).floatValue());

				if (key.equals("useLinePointReduction1"))
					m_bUseLinePointReduction1 = ((Boolean) oProp.value).booleanValue();
				if (key.equals("LPR1WidthScale"))
					m_LPR1WidthScale = ((Float) oProp.value).floatValue();	
				if (key.equals("useSymbolPointReduction"))
					m_bUseSymbolPointReduction = ((Boolean) oProp.value).booleanValue();
				if (key.equals("SPRWidthScale"))
					m_SPRWidthScale = ((Float) oProp.value).floatValue();	
				if (key.equals("debugPointReduction"))
					m_bDebugPointReduction = ((Boolean) oProp.value).booleanValue();	
				if (key.equals("showPrintDialog"))
					m_bShowPrintDialog = ((Boolean) oProp.value).booleanValue();	
			}
            if (oObject instanceof String)
            {
                String sPropName = (String)oObject;
                setProperty(key, sPropName);
            }
		}
    }
		
    /**
     * Parses text values. A Boolean built from a String is true only for "true" in any letter
     * case, so "yes" gives false. new Float throws NumberFormatException on text that is not a
     * number, for example "8pt".
     */
    public void setProperty(String name, String value)
    {
        super.setProperty(name, value);
		if (name.equals("psFileName"))
			m_psFileName = (String) value;
		if (name.equals("psLandscape"))
			m_bPsLandscape = new Boolean(value).booleanValue();
		if (name.equals("psFont"))
            m_psFont = (String) value;
		if (name.equals("psFontSize"))
			m_psFontSize = new Float(value).floatValue();
		if (name.equals("psColor"))
			m_bPsColor = new Boolean(value).booleanValue();
		if (name.equals("psColorBg"))
			m_bPsColorBg = new Boolean(value).booleanValue();
		if (name.equals("psLineWidth"))
			m_psLineWidth = new Float(value).floatValue();
		if (name.equals("psUniformWidth"))
			m_bPsUniformWidth = new Boolean(value).booleanValue();
		// Text such as "4.6" is parsed as a float and rounded to 5.
		if (name.equals("psSymbolSize"))
			m_psSymbolSize = Math.round (new Float(value).floatValue());

		if (name.equals("useLinePointReduction1"))
			m_bUseLinePointReduction1 = new Boolean(value).booleanValue();
		if (name.equals("LPR1WidthScale"))
			m_LPR1WidthScale = new Float(value).floatValue();	
		if (name.equals("useSymbolPointReduction"))
			m_bUseSymbolPointReduction = new Boolean(value).booleanValue();
		if (name.equals("SPRWidthScale"))
			m_SPRWidthScale = new Float(value).floatValue();	
		if (name.equals("debugPointReduction"))
			m_bDebugPointReduction = new Boolean(value).booleanValue();	
		if (name.equals("showPrintDialog"))
			m_bShowPrintDialog = new Boolean(value).booleanValue();	
    }

	public ImageIcon getTreeIcon()
	{
		return TREE_ICON;
	}

	// getters and setters to allow interactive changes
	
	public String getPsFileName()
	{
		// Returns a new String with the same characters; throws NullPointerException if no file
		// name is set.
		return new String(m_psFileName);
	}

	public void setPsFileName(String psFileName)
	{
		m_psFileName = psFileName;
	}

	public boolean getPsLandscape()
	{
		return m_bPsLandscape;
	}

	public void setPsLandscape(boolean landscape)
	{
		m_bPsLandscape = landscape;
	}

	public boolean getPsColor()
	{
		return m_bPsColor;
	}

	public void setPsColor(boolean bColor)
	{
		m_bPsColor = bColor;
	}

	public boolean getPsColorBg()
	{
		return m_bPsColorBg;
	}

	/**
	 * Sets the flag that getPsColorBg returns. PsGraph uses it to decide whether to write explicit
	 * colors for the background, frame and text.
	 */
	public void setPsColorbg(boolean bColorBg)
	{
		m_bPsColorBg = bColorBg;
	}

	/**
	 * PsGraph copies this flag, and its frame is then stroked with line width 1 instead of 2.7.
	 */
	public boolean getPsUniformWidth()
	{
		return m_bPsUniformWidth;
	}

	public void setPsUniformWidth(boolean bUniformWidth)
	{
		m_bPsUniformWidth = bUniformWidth;
	}

	public int getPsSymbolSize()
	{
		return m_psSymbolSize;
	}

	public void setPsSymbolSize(int size)
	{
		m_psSymbolSize = size;
	}

	public float getPsLineWidth()
	{
		return m_psLineWidth;
	}

	public void setPsLineWidth(float width)
	{
		m_psLineWidth = width;
	}
	
	/**
	 * PsGraph scales its font to this size for the title and axis labels; the title baseline sits
	 * half a font size above the frame.
	 */
	public float getPsFontSize()
	{
		return m_psFontSize;
	}

	public void setPsFontSize(float size)
	{
		m_psFontSize = size;
	}

	/**
	 * Returns a copy. PsGraph uses the name in a findfont command, so it must be a font name the
	 * PostScript interpreter knows.
	 */
	public String getPsFont()
	{
		return new String(m_psFont);
	}

	public void setPsFont(String font)
	{
		m_psFont = font;
	}

	public boolean getUseLinePointReduction1()
	{
		return m_bUseLinePointReduction1;
	}

	public void setUseLinePointReduction1(boolean useLinePointReduction1)
	{
		m_bUseLinePointReduction1 = useLinePointReduction1;
	}

	public boolean getUseSymbolPointReduction()
	{
		return m_bUseSymbolPointReduction;
	}

	public void setUseSymbolPointReduction(boolean useSymbolPointReduction)
	{
		m_bUseSymbolPointReduction = useSymbolPointReduction;
	}

	public float getLPR1WidthScale()
	{
		return m_LPR1WidthScale;
	}

	public void setLPR1WidthScale(float widthScale)
	{
		m_LPR1WidthScale = widthScale;
	}
	

	public float getSPRWidthScale()
	{
		return m_SPRWidthScale;
	}

	public void setSPRWidthScale(float widthScale)
	{
		m_SPRWidthScale = widthScale;
	}
}
