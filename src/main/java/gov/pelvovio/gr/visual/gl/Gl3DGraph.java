package gov.pelvovio.gr.visual.gl;

import gl4java.GLFunc;
import gl4java.GLUFunc;
import gl4java.drawable.GLDrawable;

import gov.pelvovio.gr.visual.Curve;
import gov.pelvovio.gr.visual.Graph;
import gov.pelvovio.gr.visual.GraphicalElement;
import gov.pelvovio.gr.visual.Markup;
import gov.pelvovio.gr.visual.Trackball;
import gov.pelvovio.gr.visual.Zoom;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

/**
 * GlGraph drawn through a perspective projection whose view can be rotated with a trackball. The
 * 3D children are drawn first, then the frame and side bar, and finally markups in data
 * coordinates.
 */
public class Gl3DGraph extends GlGraph{

    protected float m_eyeX = 0, m_eyeY = 0, m_eyeZ = 0;
    protected float m_centerX = 0, m_centerY = 0, m_centerZ = -100;

    protected Trackball m_trackball = new Trackball();
    protected float[] m_modelMatrix = null;

    public Gl3DGraph() {
        super(); setDefaults("gov.pelvovio.gr.visual.gl.Gl3DGraph");
    }
    public Gl3DGraph(Zoom xZoom) {
        super(xZoom); setDefaults("gov.pelvovio.gr.visual.gl.Gl3DGraph");
    }

    public Gl3DGraph(Graph source) {
        super(source);
    }

    public void setOpenGL(GLDrawable gld, GLFunc gl, GLUFunc glu){
        this.gld = gld;
        this.gl = gl;
        this.glu = glu;
    }


    public void drawGL() {
        //
        // get the width, height, zoom, and pan values set up.
        //
        gl.glMatrixMode(gl.GL_PROJECTION);
        // The projection matrix gets the display offset without a glLoadIdentity. The negative
        // translate at the end of drawGL undoes it, so the two must stay paired.
        gl.glTranslatef((float)m_display.x, (float)m_display.y, 0);
        gl.glMatrixMode(gl.GL_MODELVIEW);
        gl.glLoadIdentity();
        //
        // Save translation data as it exists before scaling
        //
        gl.glPushMatrix();

        // From here on, one unit spans the whole display in each direction.
        gl.glScalef((float)m_display.width, (float)m_display.height, 1);

        if (m_bSelected) {
            drawAsSelected();
        }
        //
        // set the origin of the graph frame coordinate system to the current
        // origin
        //
        gl.glTranslated(m_frame.x, m_frame.y, 0);

        //
        // set current axes range for graphics calls
        // and scale everything to fit the frame size
        //
        gl.glScaled(m_frame.width, m_frame.height, 1);

        //
        // color in the background of the graph frame's display area
        //
        if (!m_bQuickDraw)
            drawBackground();

        gl.glMatrixMode(gl.GL_PROJECTION);
        //
        // Save the projection matrix before the lookAt for what follows
        //
        gl.glPushMatrix();
        // Fixed 45 degree view, aspect 1, clipping from 1 to 20000 units. This replaces nothing:
        // it multiplies the pushed projection and is removed by the pop further down.
        glu.gluPerspective(45, 1, 1, 20000);
        //
        // Save the model and view matrix setting before the lookAt for what
        // follows
        //
        gl.glMatrixMode(gl.GL_MODELVIEW);
        gl.glPushMatrix();

        //
        // This is just a lookAt, we'll reset this after the drawing
        //
        if(m_modelMatrix==null){
            // Only on the first draw: the camera sits at the origin looking down -z, and the scene
            // is pushed 400 units away. The result is cached so later draws start from it.
            gl.glLoadIdentity();
            glu.gluLookAt(0, 0, 0, 0, 0, -1, 0, 1, 0);
            gl.glTranslatef(0, 0, -400);
            m_modelMatrix = new float[16];
            gl.glGetFloatv(gl.GL_MODELVIEW_MATRIX, m_modelMatrix);
        }else{
            // Later draws reload the cached matrix and add the trackball rotation only when it
            // moved. Storing the product back makes successive rotations accumulate.
            gl.glLoadMatrixf(m_modelMatrix);
            if(m_trackball.moved())
                gl.glMultMatrixf(m_trackball.getRotationMatrix());
            gl.glGetFloatv(gl.GL_MODELVIEW_MATRIX, m_modelMatrix);
        }

            Iterator i = m_children.iterator();
            while(i.hasNext()) {
                Object next = i.next();
                // Only GlElements that are not curves, axes or markups are drawn in this 3D pass.
                // Markups get their own pass below.
                if(next instanceof GraphicalElement &&
                   !(next instanceof Curve) &&
                   next instanceof GlElement &&
                   !(next instanceof GlAxis) &&
                   !(next instanceof Markup)
                   ) {
                    GlElement tmp = (GlElement)next;
                    tmp.setOpenGL(gld, gl, glu);
                    tmp.drawGL();
                }
            }

        //
        // Remove projection and model matrix
        //
        gl.glMatrixMode(gl.GL_PROJECTION);
        // Pops must mirror the pushes above, projection then modelview, or later frames inherit a
        // stale perspective.
        gl.glPopMatrix();
        gl.glMatrixMode(gl.GL_MODELVIEW);
        gl.glPopMatrix();

        //
        // draw the frame around the graph
        //
        drawFrame();
        //
        // Remove the frame positioning matrix
        //
        gl.glPopMatrix();

        //
        // Draw stuff that needs to be drawn AFTER the scaling translation is gone.
        //
        if(m_bShowSideBar)
            drawSideBar();

        //
        // Reset the modelview and projection matrix so we can draw markups,
        // etc, in Data Coordinates
        //
        gl.glLoadIdentity();
        // Markups are drawn with the projection matrix as the current mode.
        gl.glMatrixMode(gl.GL_PROJECTION);

        //
        // Draw any graph markups over the graph, markups
        // are drawn in DATA COORDINATES
        //
        i = m_children.iterator();
        while(i.hasNext()) {
            Object next = i.next();
            if(next instanceof Markup){
                ((Markup) next).setRects(new Rectangle2D.Double(0, 0, m_display.width, m_display.height),
                                         new Rectangle2D.Double(m_frame.x, m_frame.y, m_frame.width, m_frame.height),
                                         new Rectangle2D.Double(m_xZoom.getViewMin(), m_yZoom.getViewMin(),
                                                                m_xZoom.getViewLength(), m_yZoom.getViewLength()));
                // The cast assumes every Markup child also implements GlElement; one that does not
                // throws ClassCastException.
                GlElement tmp = (GlElement)next;
                tmp.setOpenGL(gld, gl, glu);
                tmp.drawGL();
            }
        }

        //
        // Restore the translation to it's previous state
        //
        gl.glTranslatef(-m_display.x, -m_display.y, 0);

        //
        // drawing has been completed - reset the flag
        //
        m_bNeedsRedraw = false;
    }


    public void layoutFrame() {
        // 1% margin on each side: 0.01 + 0.98 + 0.01 = 1.
        m_frame.x = 0.01f;
        m_frame.width = 0.98f;
        m_frame.y = 0.01f;
        m_frame.height = 0.98f;
    }


    public boolean zoomWindow(Rectangle rRect) {
        // A rectangle not wholly inside the display is rejected and leaves the trackball
        // untouched.
        if (!m_display.contains(rRect)) {
            return false;
        }
        // The rectangle's two corners, each divided by the display size, become one trackball step
        // that is applied at once.
        m_trackball.setStepSize(rRect.x/m_display.width, rRect.y/m_display.height, (rRect.x+rRect.width)/m_display.width, (rRect.y+rRect.height)/m_display.height);
        m_trackball.nextStep();
        return true;
    }


    protected void setupClipping() {
        // A plane (a, b, c, d) keeps points where ax + by + cz + d >= 0, so these keep y >= 0 and
        // x >= 0. GL transforms a plane by the modelview current when glClipPlane is called.
        double[] bottomPlane = { 0.0, 1.0, 0.0, 0.0};
        double[] leftPlane = { 1.0, 0.0, 0.0, 0.0};
        gl.glPushMatrix();
        gl.glTranslatef(0.0f, 0.0f, 0.0f);
        gl.glClipPlane(gl.GL_CLIP_PLANE0, bottomPlane);
        gl.glPopMatrix();

        gl.glPushMatrix();
        gl.glTranslatef(0.0f, 0.0f, 0.0f);
        gl.glClipPlane(gl.GL_CLIP_PLANE1, leftPlane);
        gl.glPopMatrix();

        // Right Plane
        gl.glPushMatrix();
        // Moving to x = 1 and turning 90 degrees about z makes the "y >= 0" plane keep x <= 1.
        gl.glTranslatef(1.0f, 0.0f, 0.0f);
        gl.glRotatef(90.0f, 0.0f, 0.0f, 1.0f);
        gl.glClipPlane(gl.GL_CLIP_PLANE2, bottomPlane);
        gl.glPopMatrix();

        // Top Plane
        gl.glPushMatrix();
        // Moving to y = 1 and turning -90 degrees makes the "x >= 0" plane keep y <= 1.
        gl.glTranslatef(0.0f, 1.0f, 0.0f);
        gl.glRotatef(-90.0f, 0.0f, 0.0f, 1.0f);
        gl.glClipPlane(gl.GL_CLIP_PLANE3, leftPlane);
        gl.glPopMatrix();

        // Together the four planes clip to the unit square 0..1 of the current coordinates.
        gl.glEnable(gl.GL_CLIP_PLANE0);
        gl.glEnable(gl.GL_CLIP_PLANE1);
        gl.glEnable(gl.GL_CLIP_PLANE2);
        gl.glEnable(gl.GL_CLIP_PLANE3);
    }


    public String toString() {
        return "3D Graph";
    }
}
