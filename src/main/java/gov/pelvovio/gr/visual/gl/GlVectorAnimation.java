/*
 * Draws one OpenGL symbol (arrow, two-tone arrow or bar) per data point: its position comes from
 * x, y and optional z coordinates, and its direction and length from u, v and optional w. Each of
 * the seven coordinates t,x,y,z,u,v,w is read from a child data series chosen by m_seriesNums, at
 * a dimension chosen by m_dimNums. add and remove call resetDataDims, which copies the children's
 * arrays, strides and unit scales into per-slot arrays that drawGL reads. setOpenGL must supply
 * the GL handles before drawGL runs. The property methods map the scale, symbol, colour and
 * coordinate mapping to and from text.
 */
package gov.pelvovio.gr.visual.gl;

import gl4java.GLFunc;
import gl4java.GLUFunc;
import gl4java.drawable.GLDrawable;

import gov.pelvovio.gr.GrHashList;
import gov.pelvovio.gr.GrObject;
import gov.pelvovio.gr.GrObjectContainer;
import gov.pelvovio.gr.GrProperty;
import gov.pelvovio.gr.ObjectEffigy;
import gov.pelvovio.gr.data.AsciiIO;
import gov.pelvovio.gr.data.DataDimension;
import gov.pelvovio.gr.data.DataSeries;
import gov.pelvovio.gr.visual.ColorProperty;
import gov.pelvovio.gr.visual.ColorScheme;
import gov.pelvovio.gr.visual.GraphicalElement;

import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;

public class GlVectorAnimation extends GraphicalElement implements GlElement
{
    // OpenGL Functions Interface
    protected GLDrawable gld    = null;
    protected GLFunc     gl     = null;
    protected GLUFunc    glu    = null;

    /**
     * When true, u, v and w are Cartesian components that get turned into a bearing and a length;
     * when false, u is the length, v is the bearing in degrees and w is the yaw.
     */
    protected boolean    m_bUsingUV = false; //else bearing-distance

    // The data arrays of the child series are combined into 7 data
    // coordinates, which must be redone if a data series is removed.
    protected float[][] m_dataArrays          = new float[7][]; // t,x,y,z,mx,my,mz
    /**
     * Gives, for each coordinate t,x,y,z,u,v,w, the child slot (0-6, in order of addition) that
     * holds it. By default every coordinate comes from the first series.
     */
    protected int[]     m_seriesNums          = { 0,0,0,0,0,0,0 };
    /**
     * Gives the dimension within that series; -1 marks an absent z or w. The defaults read t, x
     * and y from dimensions 0-2 and u and v from dimensions 3-4.
     */
    protected int[]     m_dimNums             = { 0,1,2,-1,3,4,-1 };
    /**
     * Holds each slot's dimension count, used as the row stride: point i, dimension d is at
     * i*numDims+d, so with 5 dimensions, point 3, dimension 2 sits at index 17.
     */
    protected int[]     m_numDims             = { 0,0,0,0,0,0,0 };
    /**
     * Indexed by coordinate, not by slot; every value read in drawGL is multiplied by its
     * coordinate's unit scale.
     */
    protected float[]   m_dimScales           =   { 1,1,1,1,1,1,1 };
        // The child data series, kept for their counts, bounds and
        // unit scales.
        protected DataSeries[] m_seriesArray = { null, null, null, null, null, null, null };

    protected float m_scale  = 1f;
    protected float m_color[] = { 1f, .2f, .2f };
    protected ColorScheme m_colorScheme = null;
    /**
     * Becomes the z scale of each symbol's whole matrix, so the default 0 flattens positions and
     * symbols onto the z=0 plane.
     */
    protected float m_zScale = 0;
    /**
     * Index 0 is the simple arrow, 1 the two-tone arrow and 2 the bar.
     */
    protected int   m_symbolIndex = 1;

    public static ImageIcon TREE_ICON = new ImageIcon(System.getProperty("gov.pelvovio.gr.grhome") + "/res/GrObject/GlVectorAnimation.gif" );

    public GlVectorAnimation()
    { super();
      GrObjectContainer c = new GrObjectContainer();
        c.setName("Unrotated Source");
        this.add( c );
        this.setDefaults("gov.pelvovio.gr.visual.gl.GlVectorAnimation");
    }
    public GlVectorAnimation(DataSeries newSeries)
    { super();
      GrObjectContainer c = new GrObjectContainer();
        c.setName("Unrotated Source");
        this.add( c );
        // Going through add puts the series in slot 0 and builds the drawing arrays.
        this.add( newSeries );
        this.setDefaults("gov.pelvovio.gr.visual.gl.GlVectorAnimation");
    }

    // -- Composite Element Stuff -------
    public boolean add(GrObject data)
    {   while (data instanceof ObjectEffigy)
            data = ((ObjectEffigy)data).getSubject();
        // Effigy wrappers are unwrapped to their subject first, so a series added both wrapped and
        // bare is caught as a duplicate.
        if (m_children.contains(data))
            return false;
        if (data instanceof DataSeries)
        {   // always add at end:
            // Slot numbers follow child order, so appending keeps existing slots where they are.
            super.add(data);
            // add pre-processed pieces of data to internal arrays
            resetDataDims();
            return true;
        }
        return false;
    }
    /**
     * After a removal, later series move down one slot, so m_seriesNums may then name a different
     * series; resetDataDims rebuilds the slots either way.
     */
    public boolean remove(GrObject object)
    { boolean b = super.remove( object );
      // remove pre-processed pieces of data to internal arrays
      resetDataDims();
      return b;
    }
    public GrObject remove(int index)
    { GrObject g = super.remove( index );
      resetDataDims();
      return g;
    }

    public ImageIcon getTreeIcon()
    {   return TREE_ICON; }

    /**
     * seriesNums and dimNums are written as ", "-separated lists, which is the form setProperty
     * parses back.
     */
    public GrHashList getProperties()
    {  GrHashList rp = super.getProperties();

        rp.put("scale", new GrProperty(new Float(m_scale), "Scale"));
        rp.put("zScale", new GrProperty(new Float(m_zScale), "Z Scale"));
        rp.put("usingUV", new GrProperty(new Boolean(m_bUsingUV), "U-V instead of Direction-Magnitude"));
        String valueString = "";
        for( int i = 0; i < m_seriesNums.length ; i++ )
        { if( i > 0 )
            valueString += ", ";
          valueString += "" + m_seriesNums[i];
        }
        rp.put("seriesNums", new GrProperty(valueString, "Series Numbers for T,X,Y,Z,U,V,W"));
        valueString = "";
        for( int i = 0; i < m_dimNums.length ; i++ )
        { if( i > 0 )
            valueString += ", ";
          valueString += "" + m_dimNums[i];
        }
        rp.put("dimNums", new GrProperty(valueString, "Dimension Numbers for T,X,Y,Z,U,V,W"));
        // The combo preselects the current index, and the property value holds its display name,
        // which setProperty matches after trimming and lowercasing.
        GrProperty p = new GrProperty("", "Symbol Type");
        JComboBox typeCombo = new JComboBox();
        String[] symbolTypeList = {"Simple Arrow", "Two Tone Arrow", "Simple Bar" };
        for (int i = 0; i < symbolTypeList.length; ++i)
        {   typeCombo.addItem(symbolTypeList[i]);
            if (m_symbolIndex == i)
            {   typeCombo.setSelectedIndex(i);
                p.value = symbolTypeList[i];
            }
        }
        p.component = typeCombo;
        rp.put("symbolType", p);
        ColorProperty cp = new ColorProperty();
        cp.description = "Color";
        cp.setColor(m_color);
        rp.put("color", cp);

        return rp;
    }
    /**
     * A GrProperty holding a String, or a bare String value, is routed through setProperty; other
     * values are read as a typed Float or ColorProperty. The method ends by flagging a redraw and
     * notifying observers.
     */
    public void setProperties(HashMap h)
    {   super.setProperties(h);
        String symbolTypeList[] = {"simple arrow", "two tone arrow", "simple bar" };
        Iterator i = h.keySet().iterator();
        while (i.hasNext())
        {   String key = (String)i.next();
            if (h.get(key) instanceof GrProperty)
            {   GrProperty p = (GrProperty)h.get(key);
                if (p.value instanceof String)
                {   this.setProperty(key, (String)p.value);
                    continue;
                }
                if (key.equals("scale"))
                    m_scale = ((Float)p.value).floatValue();
                if (key.equals("zScale"))
                    m_zScale = ((Float)p.value).floatValue();
                if (key.equals("symbolType"))
                    for (int j = 0; j < symbolTypeList.length; ++j)
                        if (((String)p.value).trim().toLowerCase().equals(symbolTypeList[j]))
                        {   m_symbolIndex = j;
                            break;
                        }

                if (key.equals("color"))
                    m_color = ((ColorProperty)p).getColorArray();

            }
            if (h.get(key) instanceof String)
                this.setProperty(key, (String)h.get(key));
        }
        m_bNeedsRedraw = true;
        m_bHasChanged = true;
        notifyObservers();
    }
    /**
     * A malformed number makes Float.parseFloat throw. usingUV becomes true only for "true", in
     * any letter case.
     */
    public void setProperty(String key, String value)
    {   super.setProperty(key, value);

        if (key.equals("scale"))
            m_scale = Float.parseFloat(value);
        if (key.equals("zScale"))
            m_zScale = Float.parseFloat(value);
        if (key.equals("usingUV"))
            m_bUsingUV = (new Boolean(value)).booleanValue();
        // Unit scales are recomputed only in resetDataDims, so new series or dimension numbers
        // change m_dimScales after the next add or remove. drawGL reads indices 0-6 of both
        // arrays.
        if (key.equals("seriesNums"))
            m_seriesNums = AsciiIO.parseLineAsInts(value, ", \t");
        if (key.equals("dimNums"))
            m_dimNums = AsciiIO.parseLineAsInts(value, ", \t");
        // A name that matches none of the three keeps the current symbol.
        if (key.equals("symbolType"))
        { String symbolTypeList[] = {"simple arrow", "two tone arrow", "simple bar" };
            for (int j = 0; j < symbolTypeList.length; ++j)
                if (value.trim().toLowerCase().equals(symbolTypeList[j]))
                {   m_symbolIndex = j;
                    break;
                }
        }
        if (key.equals("color"))
            m_color = ColorProperty.getColorArray(value);

    }

    /**
     * Dimension 0, 1 or 2 maps to coordinate x, y or z (index +1), with the matching vector
     * component u, v or w (index +4) read from the position's series. For x in [0,10] and u in
     * [-2,3], the result is [-2,13], so arrow tips stay in view.
     */
    public Point2D.Float getBounds(int dimension)
    {   if (!m_bShow)
            return null;
        float min = Float.POSITIVE_INFINITY;
        float max = Float.NEGATIVE_INFINITY;
        try
        {   if (dimension < 0 || dimension>2)
                return null;
            // the arrows near the minima can go below the min,
            // so a negative u minimum component is added to min;
            // likewise a positive u maximum component is added to max
            {
                float dimmin   = m_seriesArray[m_seriesNums[dimension + 1]].getMin(m_dimNums[dimension + 1]);
                float dimmax   = m_seriesArray[m_seriesNums[dimension + 1]].getMax(m_dimNums[dimension + 1]);
                // If the vector component can't be read, the plain position range is kept.
                try
                {
                    float umin     = m_seriesArray[m_seriesNums[dimension + 1]].getMin(m_dimNums[dimension + 4]);
                    if (umin < 0) dimmin += umin;
                    float umax     = m_seriesArray[m_seriesNums[dimension + 1]].getMax(m_dimNums[dimension + 4]);
                    if (umax > 0) dimmax += umax;
                }
                catch (NullPointerException e){}

                min = Math.min(min, dimmin);
                max = Math.max(max, dimmax);
            }
        }
        catch (NullPointerException e){}

        // An empty slot makes the outer lookup fail, leaving the infinities in place, so null is
        // returned.
        if (min == Float.POSITIVE_INFINITY
        ||  max == Float.NEGATIVE_INFINITY)
            return null;
        return new Point2D.Float(min, max);
    }


    // internal makework to condense data series into the arrays used for drawing
    public void resetDataDims()
    { Iterator it = this.m_children.iterator();
      // i counts only DataSeries children, so other children take no slot; at most seven are used.
      int i = 0;
        while( it.hasNext() && (i < m_dataArrays.length) )
        { GrObject object = (GrObject)it.next();
            if( object instanceof DataSeries )
            { DataSeries series = (DataSeries)object;
                    m_dataArrays[ i ] = series.getArray();
                    m_numDims[ i ]    = series.getNumDimensions();
                    m_seriesArray[i]  = series;
                    i++;
            }
        }
        // zero out any unusable arrays
        for( ; i < m_dataArrays.length ; i++)
        {   m_dataArrays[ i ] = null;
            m_numDims[ i ]    = 0;
            m_seriesArray[i]  = null;
            m_dimScales[ i ]  = 1;
        }
        // The second pass works per coordinate: it takes the unit scale of the series and
        // dimension that coordinate maps to. It falls back to 1 when the slot is empty or the
        // dimension is missing.
        for( i = 0 ; i < m_dimScales.length ; i++)
        {
            //for this series number, get the unit scale
            // we need the children data series to keep their original scale
            DataSeries series = m_seriesArray[m_seriesNums[i]];
            if( series != null )
            {
                    DataDimension dim = series.getDimension(m_dimNums[i]);
                    if (dim == null)
                        m_dimScales[ i ]  = 1;
                    else
                    {
                        float unitScale   =
                            ((Float)((GrProperty)dim.getProperties().get("unitScale")).value).floatValue();
                        m_dimScales[ i ]  = unitScale;
                    }
            }
            else
            {
                m_dimScales[ i ] = 1;

            }
        } // end for loop
    }

    // --- Graphical Element -------------

    public void show(boolean show)
    {   m_bShow = show;
    }

    // --- GlElement
    public void setOpenGL(GLDrawable gld, GLFunc gl, GLUFunc glu)
    {   this.gld = gld;
        // drawGL calls through these handles, so they must be set first.
        this.gl  = gl;
        this.glu = glu;
    }

    /**
     * Each point gets its own matrix: translate to the position, rotate by bearing (and yaw),
     * scale by length, then draw a unit-length symbol pointing along +x.
     */
    public void drawGL()
    {   if (!m_bShow) return;
        // Every one of the seven mapped slots must hold a series, even when z or w is unused.
        for (int s = 0; s < m_seriesNums.length; s++)
            if (m_seriesArray[m_seriesNums[s]] == null) return;
        // x and y must have equal counts, as must u and v, or nothing is drawn.
        if (m_seriesArray[m_seriesNums[1]].getCount() !=
            m_seriesArray[m_seriesNums[2]].getCount()) return;
        if (m_seriesArray[m_seriesNums[4]].getCount() !=
            m_seriesArray[m_seriesNums[5]].getCount()) return;
        // Writing -1 here stays in m_dimNums, so z (or w below) stays dropped until dimNums is set
        // again.
        if (m_seriesArray[m_seriesNums[1]].getCount() !=
            m_seriesArray[m_seriesNums[3]].getCount() )
            m_dimNums[3]= -1;// remove this dimension if the counts don't match - these are optional elements in the graph

        if (m_seriesArray[m_seriesNums[4]].getCount() !=
            m_seriesArray[m_seriesNums[6]].getCount() )
            m_dimNums[6]= -1;// remove this dimension if the counts don't match

        // Shifts the u,v,w row index away from the x,y row index in the per-frame case.
        int uOffset = 0;    // offset for counting u-v points (different than x-y)
        gl.glPushAttrib(gl.GL_LINE_BIT | gl.GL_CURRENT_BIT);

        int startPoint = 0;
        int endCondition = 0;
        // check for special case: static data series for vector, animation for UV
        if (m_seriesArray[m_seriesNums[0]].getCount() < m_seriesArray[m_seriesNums[1]].getCount() ||
             m_seriesArray[m_seriesNums[4]].getCount() < m_seriesArray[m_seriesNums[1]].getCount())
        {   if (m_seriesArray[m_seriesNums[0]].getCount()*m_seriesArray[m_seriesNums[1]].getCount() !=
                m_seriesArray[m_seriesNums[4]].getCount())
            {   gl.glPopAttrib();
                return;
            }
            // repeat over x and y many times, /change u/ for each
            uOffset = m_seriesArray[m_seriesNums[0]].getBegin() * m_seriesArray[m_seriesNums[1]].getCount();
            // Every x point is drawn, each paired with its vector from the current frame.
            endCondition = m_seriesArray[m_seriesNums[1]].getCount() - 1;
        }
        else // standard: animate over the base data series
        {   startPoint = m_seriesArray[m_seriesNums[0]].getBegin();
            endCondition = m_seriesArray[m_seriesNums[0]].getEnd();
        }
        for( int i = startPoint; i <= endCondition ; i++)
        { gl.glPushMatrix();
            // Each value is read at row i with the series' stride and column m_dimNums, then
            // multiplied by the coordinate's unit scale.
            float dx = m_dataArrays[m_seriesNums[1]][i*m_numDims[m_seriesNums[1]]+m_dimNums[1]] * m_dimScales[1];
            float dy = m_dataArrays[m_seriesNums[2]][i*m_numDims[m_seriesNums[2]]+m_dimNums[2]] * m_dimScales[2];
            float dz = 0;
            if (m_dimNums[3] >= 0)
                dz = m_dataArrays[m_seriesNums[3]][i*m_numDims[m_seriesNums[3]]+m_dimNums[3]] * m_dimScales[3];

                float bearing = 0;
                float yaw     = 0;
                float distance;
            if (m_bUsingUV)
            {   float du = m_dataArrays[m_seriesNums[4]][(i+uOffset)*m_numDims[m_seriesNums[4]]+m_dimNums[4]] * m_dimScales[4];
                float dv = m_dataArrays[m_seriesNums[5]][(i+uOffset)*m_numDims[m_seriesNums[5]]+m_dimNums[5]] * m_dimScales[5];
                float dw = 0;
                if (m_dimNums[6] >= 0)
                    dw = m_dataArrays[m_seriesNums[6]][(i+uOffset)*m_numDims[m_seriesNums[6]]+m_dimNums[6]] * m_dimScales[6];
                // Bearing is measured counterclockwise from +x in degrees; du=3, dv=4 gives 53.13
                // degrees and distance 5.
                bearing = (float)((float)Math.atan2(dv,du) * 180./Math.PI);
                if (m_dimNums[6] >= 0)
                {   yaw = (float)((float)Math.atan2(dw, du) * 180./Math.PI);
                    distance = (float)Math.sqrt(du*du + dv*dv + dw*dw);
                }
                else
                    distance = (float)Math.sqrt(du*du + dv*dv);
            }
            else
            {   distance= m_dataArrays[m_seriesNums[4]][(i+uOffset)*m_numDims[m_seriesNums[4]]+m_dimNums[4]] * m_dimScales[4];
                bearing = m_dataArrays[m_seriesNums[5]][(i+uOffset)*m_numDims[m_seriesNums[5]]+m_dimNums[5]] * m_dimScales[5];
                if (m_dimNums[6] >= 0)
                    yaw = m_dataArrays[m_seriesNums[6]][(i+uOffset)*m_numDims[m_seriesNums[6]]+m_dimNums[6]] * m_dimScales[6];
            }
            // OpenGL applies these in reverse order to the vertices: the m_scale x-y scaling
            // first, then the length, rotations, translation and finally the z scale. So z
            // positions are multiplied by m_zScale too.
            gl.glScalef(1,1,m_zScale);
            gl.glTranslatef(dx,dy,dz);
            gl.glRotatef(bearing, 0, 0, 1);
            if (m_dimNums[6] >= 0)
                gl.glRotatef(yaw, 0, 1, 0);
            // With the unit-long symbols, a vector of length 5 and m_scale 2 is drawn 10 units
            // long and also 10 times as wide.
            gl.glScalef(distance,distance, distance);
            gl.glScalef(m_scale,m_scale,1);

            // The pushed CURRENT_BIT restores the caller's colour after the loop.
            gl.glColor3fv(m_color);
            switch (m_symbolIndex)
            {   case 0:
                    drawArrow();
                    break;
                case 1:
                    drawTwoToneArrow();
                    break;
                case 2:
                    drawBar();
                    break;
            }
          // Popping after each point keeps the transforms from building up across points.
          gl.glPopMatrix();
        } // end for loop
        gl.glPopAttrib();
        m_bNeedsRedraw = false;
    }
    /**
     * Draws the full arrow in the current colour, then a smaller black arrow over it. The inner
     * arrow spans x .15 to .95 at 60% of the width, leaving a coloured rim.
     */
    public void drawTwoToneArrow()
    {   drawArrow();
        gl.glTranslatef(.15F, 0, 0);
        gl.glScalef(.8F, .6F, 1);
        // Saving the current colour keeps the black from carrying over to later drawing.
        gl.glPushAttrib(gl.GL_CURRENT_BIT);
            gl.glColor3f(0,0,0);
            drawArrow();
        gl.glPopAttrib();
    }

    /**
     * A shaft from x 0 to .5, .1 wide, and a head from .5 to the tip at 1, .4 wide, lying in the
     * z=0 plane.
     */
    public void drawArrow()
    {   gl.glBegin(gl.GL_QUADS);
            gl.glVertex2f(0,-.05F);
            gl.glVertex2f(0, .05F);
            gl.glVertex2f(.5F,.05F);
            gl.glVertex2f(.5F,-.05F);
        gl.glEnd();
        gl.glBegin(gl.GL_TRIANGLES);
            gl.glVertex2f(.5F, .2F);
            gl.glVertex2f(1, 0);
            gl.glVertex2f(.5F,-.2F);
        gl.glEnd();
    }
    /**
     * A rectangle of unit length and width .2 along +x.
     */
    public void drawBar()
    {   gl.glBegin(gl.GL_QUADS);
            gl.glVertex2f(0,-.1F);
            gl.glVertex2f(0, .1F);
            gl.glVertex2f(1, .1F);
            gl.glVertex2f(1,-.1F);
        gl.glEnd();
    }


    // --- GrObserver -----
    // Our only update messages are changes to one of our data series.

    public void update(GrObject thing, Object arg)
    {   if (thing instanceof DataSeries)
            m_bNeedsRedraw = true;
        // Every update marks the element changed and notifies its observers, but only a data
        // series change calls for a redraw.
        m_bHasChanged = true;
        notifyObservers();
    }

    /**
     * The values are written into the current m_color array in place.
     */
    public void setColor(float r, float g, float b)
    { m_color[0] = r;
      m_color[1] = g;
      m_color[2] = b;
    }
    /**
     * The array must hold at least three values, in red, green, blue order.
     */
    public void setColor(float[] rgb)
    {  setColor( rgb[0], rgb[1], rgb[2] ); }

    // --- Object Overrides --------------
    public String toString()
    {   return "GL Vector: " + m_title;
    }
}
