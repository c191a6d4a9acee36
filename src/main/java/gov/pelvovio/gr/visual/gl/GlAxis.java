package gov.pelvovio.gr.visual.gl;

import gl4java.GLFunc;
import gl4java.GLUFunc;
import gl4java.drawable.GLDrawable;
import gl4java.utils.glut.GLUTFunc;
import gl4java.utils.glut.fonts.GLUTFuncLightImplWithFonts;

import gov.pelvovio.gr.visual.Axis;
import gov.pelvovio.gr.visual.Zoom;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.StringTokenizer;

/**
 * Base class for any axis.  Provides the basic attributes and methods that are common to
 * any axis.
 *
 */
public abstract class GlAxis extends Axis implements GlElement{

    protected GLDrawable gld = null;
    protected GLFunc gl = null;
    protected GLUFunc glu = null;
    protected GLUTFunc glut = null;

    public GlAxis(){
        super(); setDefaults("gov.pelvovio.gr.visual.gl.GlAxis");
    }

    /**
     * Constructor
     *
     */
    public GlAxis(Zoom xZoom, Zoom yZoom) {
        super(); setDefaults("gov.pelvovio.gr.visual.gl.GlAxis");
        m_zoom = xZoom;
        m_opposingZoom = yZoom;
    }

    public GlAxis(Axis k) {
        super(k);
    }

    public void setOpenGL(GLDrawable gld, GLFunc gl, GLUFunc glu){
        // The GLUT font wrapper is rebuilt only when the GL objects change, and reused otherwise.
        if(this.glut == null || gl != this.gl || glu != this.glu)
            this.glut = new GLUTFuncLightImplWithFonts(gl, glu);
        this.gld = gld;
        this.gl = gl;
        this.glu = glu;
    }

    /**
     * Draw the grid lines and ticks of the axis
     *
     *
     */
    public void drawGL() {
        update();

        // check that increments are valid
        if (m_majorTickInc <= 0) {
            // A non-positive increment would make every tick loop below run forever.
            return;
        }

        // calculate first major increment
        double start = m_zoom.getIncOffset();
        // The first major tick is at or after m_min. For min 3.2 and increment 1: 3.19 truncates
        // to 3, then +1 gives 4. The 1% slack keeps a tick exactly on min: 2.99 gives 3.
        double start_i = m_min - start - (float) 0.01 * m_majorTickInc;
        int startint = (int) (start_i / m_majorTickInc);

        double newstart;
        // Casting to int truncates toward zero, which already rounds up for negatives: min -2.5
        // gives -2.51, which becomes -2.
        if (start_i > 0) {
            newstart = startint + 1.0;
        } else {
            newstart = startint;
        }
        newstart *= m_majorTickInc;

        newstart += start;

        m_majorStart = newstart;

        // Tick length is 0.5% of the opposing range, times the display scale and tick size.
        m_majorTickLen = (float) 0.005 * (m_oppMax - m_oppMin) * m_displayScale * m_tickSize;


        // Saving the attributes lets the tick colour and any line settings below be undone
        // afterwards.
        gl.glPushAttrib(gl.GL_LINE_BIT | gl.GL_CURRENT_BIT);
        gl.glColor3fv(m_tickColor);
        if (!m_bQuickDraw) {
            if (m_bShowGridLines) {
                drawGridLines();
            }
            if (m_bShowMinorTicks) {
                drawMinorTicks();
            }
        }
        if (m_bShowMajorTicks) {
            drawMajorTicks();
        }
        gl.glPopAttrib();

        m_bNeedsRedraw = false;
    }

    /**
     * Draw grid-lines from major increments of the axis
     */
    protected void drawGridLines() {
        gl.glPushAttrib(gl.GL_LINE_BIT | gl.GL_CURRENT_BIT);
        gl.glEnable(gl.GL_LINE_STIPPLE);
        // Factor 1 with 0x5555 turns every other pixel on, giving a dotted line.
        gl.glLineStipple(1, (short) 0x5555);
        gl.glColor3fv(m_gridColor);
        gl.glBegin(gl.GL_LINES);
        for (double i = m_majorStart; i < m_max; i += m_majorTickInc) {
            gl.glVertex2d(i, m_oppMin);
            gl.glVertex2d(i, m_oppMax);
        }
        gl.glEnd();
        gl.glPopAttrib();
    }

    /**
     * Draw minor ticks
     */
    protected void drawMinorTicks() {
        if (m_minorTickInc <= 0) {
            return;
        }

        // Minor ticks per major interval, rounded: 1 / 0.2 = 5, so k runs 1..4 and draws four
        // ticks between majors.
        double Dminor_ticks = m_majorTickInc / m_minorTickInc;
        int minor_ticks = (int) Math.round(Dminor_ticks);

        // Starting one interval early fills the gap before the first major. The strict bounds
        // below drop anything outside min..max.
        double start = m_majorStart - m_majorTickInc;

        gl.glBegin(gl.GL_LINES);
        double tmp_d = m_majorTickLen * m_minorTickProportion;
        for (double i = start; i < m_max; i += m_majorTickInc) {
            for (int k = 1; k < minor_ticks; k++) {
                double m = i + k * m_minorTickInc;
                if (m > m_min && m < m_max) {
                    gl.glVertex2d(m, m_oppMin);
                    gl.glVertex2d(m, m_oppMin + tmp_d);
                    gl.glVertex2d(m, m_oppMax);
                    gl.glVertex2d(m, m_oppMax - tmp_d);
                }
            }
        }
        gl.glEnd();
    }

    /**
     * Method to draw major ticks at both the minimum and maximum of the opposing axis
     */
    protected void drawMajorTicks() {
        gl.glBegin(gl.GL_LINES);
        // Ticks are drawn on both opposing edges, each pointing inward.
        double m_majorTickLenl = m_majorTickLen;
        for (double i = m_majorStart; i < m_max; i += m_majorTickInc) {
            gl.glVertex2d(i, m_oppMin);
            gl.glVertex2d(i, m_oppMin + m_majorTickLenl);
            gl.glVertex2d(i, m_oppMax);
            gl.glVertex2d(i, m_oppMax - m_majorTickLenl);
        }
        gl.glEnd();
    }

    /**
     * Method to draw just the axis line
     */
    protected void drawAxisLine() {
        gl.glPushAttrib(gl.GL_LINE_BIT);

        gl.glLineWidth((float) 2);
        gl.glBegin(gl.GL_LINES);

        gl.glVertex2d(m_min, m_oppMin);  //horizontal axis
        gl.glVertex2d(m_max, m_oppMin);

        gl.glVertex2d(m_min, m_oppMax);
        gl.glVertex2d(m_max, m_oppMax);
        gl.glEnd();

        gl.glPopAttrib();
    }

    /**
     * Method to draw any axis text including numbers along a side and the title.
     *
     * @param x        x position of the axis start
     * @param y        y position of the axis
     * @param width    length of the axis
     * @param tmp_font GLUT bitmap font to draw with
     */
    public void drawText(double x, double y, double width, int tmp_font) {
        if (!m_bShowText) {
            return;
        }

        // check that increments are valid
        if (m_majorTickInc <= 0) {
            return;
        }

        gl.glPushMatrix();

        // code to show tick numbers along a horizontal axis
        double y_str = y - 15;

        // Clamped so the labels never go below 0.
        if(y_str<0) y_str = 0;

        gl.glTranslated(x, y_str, 0); // translate down to y position

        double axisLength = width;

        double pixels_per_unit = axisLength / (m_max - m_min);
        NumberFormat nf = new DecimalFormat(m_zoom.getFormatString());

        // 1% tolerance past m_max keeps a label at the maximum despite float drift. Values near
        // zero snap to 0 so they print cleanly.
        for (double i = m_majorStart; (i - m_max) <= .01 * m_majorTickInc; i += m_majorTickInc) {
            if (Math.abs(i - 0.0) <= .01 * m_majorTickInc) {
                i = 0.0;
            }

            // Shifting left 2.5 units per character roughly centres the label on its tick.
            String str = nf.format(i);

            // y = 0 since gl.glTranslated(x, y_str, 0);
            gl.glRasterPos2d((i - m_min) * pixels_per_unit - 2.5f * str.length(), 0);

            glut.glutBitmapString(tmp_font, str);
        }

        gl.glPopMatrix();

        if (m_bShowTitle) {
            gl.glPushMatrix();

            y_str = y_str - 5;

            if (y_str < 0) {
                y_str = 0;
            }

            gl.glTranslated(x, y_str, 0);

            // figure out number of lines of title
            StringTokenizer lines = new StringTokenizer(m_title, "\n");

            // Each title line drops 10 units. Once y_str reaches 0, the step shrinks to land at 0,
            // and the remaining lines overprint there.
            double linesh = 10.;
            while (lines.hasMoreTokens()) {
                y_str -= linesh;
                if (y_str <= 0) {
                    linesh += y_str;
                }
                gl.glTranslated(0, -linesh, 0); // translate down to y position
                if (y_str <= 0) {
                    linesh = 0;
                    y_str = 0;
                }
                // Centring uses the whole title's length, not that of the current line.
                gl.glRasterPos2d((m_max - m_min) * pixels_per_unit / 2 - 2.5f * m_title.length(), 0);
                glut.glutBitmapString(tmp_font, lines.nextToken());
            }

            gl.glPopMatrix();

        }
    }

}
