/*
 * Renders a page of OpenGL graphs as a 3D perspective scene, draws a white wire bounding cube and
 * qualifying children inside it, and turns mouse drags into camera, clipping, field-of-view or
 * trackball changes. drawGL gates a frame on the redraw flag, drawFromThread sets the viewport and
 * projection, and draw3d builds the modelview matrix and draws the children. Mouse handlers share
 * the last-position points and the camera fields with the draw path, so a drag takes effect on the
 * next frame. getProperties, setProperties and setProperty expose the same camera fields under
 * matching keys.
 */
package gov.pelvovio.gr.visual.gl;

import gl4java.utils.glut.GLUTFunc;
import gl4java.utils.glut.GLUTFuncLightImpl;

import gov.pelvovio.gr.GrHashList;
import gov.pelvovio.gr.GrProperty;
import gov.pelvovio.gr.visual.Curve;
import gov.pelvovio.gr.visual.GraphicalElement;
import gov.pelvovio.gr.visual.Markup;
import gov.pelvovio.gr.visual.PageOfGraphs;
import gov.pelvovio.gr.visual.Trackball;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Iterator;

/** Page of OpenGL Graphs
 * Description: Represents a combination of graphs displayed on a Graphics Canvas
 */
public class Gl3dPage extends PageOfGlGraphs implements GlElement {

    /**
     * Degrees passed straight to gluPerspective; the ctrl-right drag below moves it proportionally
     * toward 0 or 180 rather than by a fixed step.
     */
    protected double m_fieldOfView = 60;
    /**
     * Both factors multiply |m_eyeZ| to give the clip distances, so with eyeZ 1.5 the defaults
     * give near 0.15 and far 3.
     */
    protected double m_nearFactor = 0.1f;
    protected double m_farFactor = 2;

    /**
     * The eye looks at the origin; m_eyeZ also scales clip distances, panning and trackball steps.
     */
    protected float m_eyeX = 0, m_eyeY = 0, m_eyeZ = 1.5f;
    /**
     * Applied as a translation after the bounding cube and before the child scale, so changing it
     * moves the children but not the cube.
     */
    protected float m_centerX = -0.5f, m_centerY = -0.5f, m_centerZ = 0;

    /**
     * m_modelMatrix stays null until the first draw3d, which stores the plain lookAt matrix; later
     * frames multiply in the trackball rotation before storing.
     */
    protected Trackball m_trackball = new Trackball();
    protected float[] m_modelMatrix = null;

    /**
     * Both points use pixel x and y measured up from the bottom; m_mouseLast is advanced after
     * every drag so deltas are per event.
     */
    protected Point m_mousePressed = new Point(0, 0);
    protected Point m_mouseLast = new Point(0, 0);

    /**  Draw The Bounding Box if true */
    protected boolean m_bDrawBoundingBox = true;

    /**  Constructor for the Gl3dPage object */
    public Gl3dPage() {
        super();
        setDefaults("gov.pelvovio.gr.visual.gl.Gl3dPage");
    }

    /**
     * @param parent parent Page
     */
    public Gl3dPage(PageOfGraphs parent) {
        // Unlike the no-argument constructor, setDefaults is not called here.
        super(parent);
    }

    /**
     * @return The properties of this object and it&acute;s extended objects.
     */
    public GrHashList getProperties() {
        GrHashList tmpProperties = super.getProperties();

        // Values are boxed as Double, Float or Boolean, and setProperties casts back to exactly
        // these types, so a map holding another type for these keys throws ClassCastException.
        tmpProperties.put("fieldOfView",
                          new GrProperty(new Double(m_fieldOfView),
                          "Field Of View (0-180)"));
        tmpProperties.put("nearFactor",
                          new GrProperty(new Double(m_nearFactor),
                          "Near Clipping Factor"));
        tmpProperties.put("farFactor",
                          new GrProperty(new Double(m_farFactor),
                          "Far Clipping Factor"));

        tmpProperties.put("eyeX",
                          new GrProperty(new Float(m_eyeX),
                          "Eye X"));
        tmpProperties.put("eyeY",
                          new GrProperty(new Float(m_eyeY),
                          "Eye Y"));
        tmpProperties.put("eyeZ",
                          new GrProperty(new Float(m_eyeZ),
                          "Eye Z"));

        tmpProperties.put("centerX",
                          new GrProperty(new Float(m_centerX),
                          "Center X"));
        tmpProperties.put("centerY",
                          new GrProperty(new Float(m_centerY),
                          "Center Y"));
        tmpProperties.put("centerZ",
                          new GrProperty(new Float(m_centerZ),
                          "Center Z"));


        tmpProperties.put("drawBoundingBox",
                          new GrProperty(new Boolean(m_bDrawBoundingBox),
                          "Draw Bounding Box"));

        return tmpProperties;
    }


    /**
     * Set up the Properties from a HashMap
     *
     * @param tmpProperties
     */
    public void setProperties(HashMap tmpProperties) {
        //
        // Update the base properties
        //
        super.setProperties(tmpProperties);

        // Every key is checked against every name; values that are not GrProperty are skipped and
        // unknown keys are ignored.
        Iterator keys = tmpProperties.keySet().iterator();

        while (keys.hasNext()) {
            String key = (String)keys.next();
            Object tmpObject = tmpProperties.get(key);

            if (tmpObject instanceof GrProperty) {
                GrProperty property = (GrProperty)tmpObject;

                if (key.equals("fieldOfView")) {
                    m_fieldOfView = ((Double) property.value).doubleValue();
                }

                if (key.equals("nearFactor")) {
                    m_nearFactor = ((Double) property.value).doubleValue();
                }

                if (key.equals("farFactor")) {
                    m_farFactor = ((Double) property.value).doubleValue();
                }

                if (key.equals("eyeX")) {
                    m_eyeX = ((Float) property.value).floatValue();
                }
                if (key.equals("eyeY")) {
                    m_eyeY = ((Float) property.value).floatValue();
                }
                if (key.equals("eyeZ")) {
                    m_eyeZ = ((Float) property.value).floatValue();
                }

                if (key.equals("centerX")) {
                    m_centerX = ((Float) property.value).floatValue();
                }
                if (key.equals("centerY")) {
                    m_centerY = ((Float) property.value).floatValue();
                }
                if (key.equals("centerZ")) {
                    m_centerZ = ((Float) property.value).floatValue();
                }

                if (key.equals("drawBoundingBox")) {
                    m_bDrawBoundingBox = ((Boolean) property.
                                          value).booleanValue();
                }
            }
        }
        // These flags and the notification happen even if no key matched, so any call forces the
        // next drawGL to repaint.
        m_bNeedsRedraw = true;
        m_bHasChanged = true;

        notifyObservers();

    }

    /**
     * Set the property <code>name</code> with value <code>value</code>
     *
     * @param name
     * @param value
     */
    public void setProperty(String name, String value) {
        // Strings are parsed here, so a malformed number throws NumberFormatException; unlike
        // setProperties this does not set the redraw flags.
        super.setProperty(name, value);
        if (name.equals("fieldOfView")) {
            m_fieldOfView = Double.parseDouble(value);
        }
        if (name.equals("nearFactor")) {
            m_nearFactor = Double.parseDouble(value);
        }
        if (name.equals("farFactor")) {
            m_farFactor = Double.parseDouble(value);
        }

        if (name.equals("eyeX")) {
            m_eyeX = Float.parseFloat(value);
        }
        if (name.equals("eyeY")) {
            m_eyeY = Float.parseFloat(value);
        }
        if (name.equals("eyeZ")) {
            m_eyeZ = Float.parseFloat(value);
        }

        if (name.equals("centerX")) {
            m_centerX = Float.parseFloat(value);
        }
        if (name.equals("centerY")) {
            m_centerY = Float.parseFloat(value);
        }
        if (name.equals("centerZ")) {
            m_centerZ = Float.parseFloat(value);
        }

        if (name.equals("drawBoundingBox")) {
            // The Boolean string constructor yields true only for "true", ignoring case; anything
            // else gives false.
            m_bDrawBoundingBox = new Boolean(value).booleanValue();
        }
    }


    /**  Does nothing; drawing is done through drawGL */
    public synchronized void draw() {
    }


    /**  OpenGL version of draw */
    public synchronized void drawGL() {
        // Skips the frame when nothing changed or a draw is already in progress; drawFromThread
        // itself also clears m_bNeedsRedraw.
        if (m_bNeedsRedraw && !m_bDrawing) {
            m_bDrawing = true;

            drawFromThread();

            m_bDrawing = false;
            m_bNeedsRedraw = false;
        }
    }

    public synchronized void drawFromThread() {
         //
        // re-format the Gl3dPage if necessary
        //
        if (m_bNeedsReformat) {
            // Reformatting runs before the height check so layout stays current even when nothing
            // is drawn.
            m_formatter.reformat();
        }
        // A zero height would make the aspect ratio below infinite or NaN; returning still lets
        // drawGL clear the redraw flag.
        if (m_display.height <= 0) {
            return;
        }
        gl.glViewport(0, 0, m_display.width, m_display.height);
         gl.glMatrixMode(gl.GL_PROJECTION);
        gl.glLoadIdentity();
        // For an 800 by 600 display the aspect is 1.333; Math.abs keeps clip distances positive
        // when eyeZ is negative.
        glu.gluPerspective(m_fieldOfView, (float)m_display.width / (float)m_display.height, m_nearFactor*Math.abs(m_eyeZ), m_farFactor*Math.abs(m_eyeZ));

        gl.glMatrixMode(gl.GL_MODELVIEW);
        // Only the color buffer is cleared, to black.
        gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        gl.glClear(gl.GL_COLOR_BUFFER_BIT);

       draw3d();

        //
        // drawing has been completed - reset the flag
        //

        m_bNeedsRedraw = false;
    }

    public void draw3d() {
        gl.glMatrixMode(gl.GL_MODELVIEW);
        gl.glLoadIdentity();
        // Eye X, Y and Z set the viewpoint with y up; the center fields never enter the lookAt.
        glu.gluLookAt(m_eyeX, m_eyeY, m_eyeZ, 0, 0, 0, 0, 1, 0);

        // A new GLUT helper is built each frame, used only for the cube.
        GLUTFunc glut = new GLUTFuncLightImpl(gl, glu);
        if (m_modelMatrix == null) {
            m_modelMatrix = new float[16];
            gl.glGetFloatv(gl.GL_MODELVIEW_MATRIX, m_modelMatrix);
        } else {
            gl.glMultMatrixf(m_trackball.getRotationMatrix());
            gl.glGetFloatv(gl.GL_MODELVIEW_MATRIX, m_modelMatrix);
        }

        // glutWireCube(1) draws a cube of side 1 centered on the origin in the rotated view,
        // before the children's translate and scale.
        if(m_bDrawBoundingBox){
            gl.glColor3f(1, 1, 1);
            glut.glutWireCube((float)1);
        }

        gl.glTranslatef(m_centerX, m_centerY, m_centerZ);
        // Z is shrunk ten times less than x and y, so a child x of 50000 and a child z of 5000
        // both map to 0.5.
        gl.glScalef(0.00001f, 0.00001f, 0.0001f);

        Iterator i = m_children.iterator();
        while(i.hasNext()) {
            Object next = i.next();
            // Only GlElements that are GraphicalElements and not Curves, GlAxis or Markups are
            // drawn, so axes and markups never appear in the 3D view.
            if(next instanceof GraphicalElement &&
               !(next instanceof Curve) &&
               next instanceof GlElement &&
               !(next instanceof GlAxis) &&
               !(next instanceof Markup)
               ) {
                GlElement tmp = (GlElement)next;
                // Each child receives the current GL objects before drawing, since they may change
                // between frames.
                tmp.setOpenGL(gld, gl, glu);
                tmp.drawGL();
            }
        }
    }

   /**
    * Records where the mouse was pressed, with y measured from the bottom.
    *
    * @param event MouseEvent containing the event data
    */
    public void mousePressed(MouseEvent event) {
        m_mousePressed.x = event.getX();
        // Flipping y makes upward drags positive, matching OpenGL's bottom-left origin.
        m_mousePressed.y = m_display.height - event.getY();
        m_mouseLast.x = m_mousePressed.x;
        m_mouseLast.y = m_mousePressed.y;
    }
    public void mouseDragged(MouseEvent event) {
        int eventX = event.getX();
        int eventY = m_display.height - event.getY();

        // The right button counts as meta; shift with it scales eyeZ by (1+deltaY), so deltaY 0.1
        // turns 1.5 into 1.65.
        boolean bMetaDown = (event.getModifiers() & InputEvent.BUTTON3_MASK) !=0;
        boolean bShiftDown = (event.getModifiers() & InputEvent.SHIFT_MASK) !=0;
        boolean bAltDown = (event.getModifiers() & InputEvent.ALT_MASK) !=0;
        boolean bCtrlDown = (event.getModifiers() & InputEvent.CTRL_MASK) !=0;

        // deltaY is the fraction of the display height moved, so a 60 pixel rise on a 600 pixel
        // display gives 0.1.
        float deltaY = ((float)eventY - (float)m_mouseLast.y);
        deltaY /= m_display.height;

        if (bMetaDown) {
            // Changing the geometry on a right-click mouse
            if (bShiftDown) {
                // Shift-right-click mouse moves the eye's z position
                m_eyeZ *= (1+deltaY);
            } else {
                // Regular right-click mouse moves the center position
                float deltaX = ((float)eventX - (float)m_mouseLast.x);
                deltaX /= m_display.width;

                // Horizontal pan scales with eyeZ and applies with every right drag that lacks
                // shift, including alt and ctrl drags.
                m_centerX += deltaX*m_eyeZ;
                if (bAltDown) {
                    // Alt-right-click mouse moves the center position in z (up/down)
                    m_centerZ += deltaY*m_eyeZ;
                } else if (bCtrlDown) {
                    // Downward drags shrink the angle toward 0 and upward drags move it toward
                    // 180; with 60 degrees, deltaY 0.1 gives 72 and -0.1 gives 54.
                    if (deltaY < 0) {
                        m_fieldOfView +=  deltaY * m_fieldOfView;
                    } else {
                        m_fieldOfView +=  deltaY * (180 - m_fieldOfView);
                    }
                } else {
                    // Center position in y (in and out)
                    m_centerY += deltaY*m_eyeZ;
                } // End of if ()

            } // End of if ()

        } else {
            // Alt-left-click mouse moves the near plane
            if(bAltDown){
                // Downward drags shrink nearFactor toward 0 and upward drags move it toward
                // farFactor; near 0.1, far 2 and deltaY 0.1 give 0.29.
                if(deltaY<0){
                    m_nearFactor += deltaY*m_nearFactor;
                }else{
                    m_nearFactor += deltaY*(m_farFactor - m_nearFactor);
                } // End of else
            }else if(bCtrlDown){
                // Ctrl-left-click mouse moves the far plane
                if(deltaY<0){
                    // Downward drags pull farFactor toward nearFactor and upward drags grow it
                    // proportionally; far 2, near 0.1 and deltaY -0.1 give 1.81.
                    m_farFactor += deltaY*(m_farFactor - m_nearFactor);
                }else{
                    m_farFactor += deltaY*m_farFactor;
                } // End of else

            }else{
                // The trackball works in eyeZ units: on an 800 pixel wide display with eyeZ 1.5, x
                // 400 maps to 0.75, and the step runs from the last to the current point.
                m_trackball.setBallSize(Math.abs(m_eyeZ));
                m_trackball.setStepSize(m_mouseLast.x*m_eyeZ/m_display.width, m_mouseLast.y*m_eyeZ/m_display.height, eventX*m_eyeZ/m_display.width, eventY*m_eyeZ/m_display.height);
                m_trackball.nextStep();
            } // End of else
        } // End of else

        // Advancing the last point keeps each delta relative to the previous drag event, not to
        // the press.
        m_mouseLast.x = eventX;
        m_mouseLast.y = eventY;
    }

}
