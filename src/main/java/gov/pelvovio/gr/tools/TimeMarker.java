package gov.pelvovio.gr.tools;

import gov.pelvovio.gr.GrHashList;
import gov.pelvovio.gr.GrObject;
import gov.pelvovio.gr.GrProperty;
import gov.pelvovio.gr.ObjectEffigy;
import gov.pelvovio.gr.data.DataSeries;
import gov.pelvovio.gr.data.TimeDataFile;
import gov.pelvovio.gr.data.TimeSeries;
import gov.pelvovio.gr.visual.Axis;
import gov.pelvovio.gr.visual.Graph;
import gov.pelvovio.gr.visual.PageOfGraphs;
import gov.pelvovio.gr.visual.TextMarkup;
import gov.pelvovio.gr.visual.Zoom;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;

/**
 * A tool that adjusts the currently-selected range in all attached datasets in response to a
 * zoom or pan event or an animation step. It also sets the text of attached TextMarkups to the
 * current date and makes them user-changeable.
 */
public class TimeMarker extends GrObject implements Runnable {

    /**
     * Zoom ID read from input, resolved to a Zoom in finishSAXInput.
     */
    public Object m_oldZoomID = null;
    public DataSeries m_currentSeries = null;
    /**
     * The current position in time being marked
     */
    protected double m_currentValue = 0.0;
    /**
     * In each step of the animation the movie moves forward or backward by this number of data
     * points.
     */
    protected int m_stepSize = 1;
    /**
     * The year to use when converting the current value to date strings.
     */
    protected int m_year = 0;
    /**
     * The Zoom that determines what time period is visible.
     */
    protected Zoom m_zoom;
    /**
     * The format for date text. Stored as a String so it can be saved along with other properties.
     */
    protected String m_dateFormatString = "MMM'.' dd',' yyyy 'at' hh:mm a";
    /**
     * The PageOfGraphs that owns the zoom controlled by this.
     */
    protected PageOfGraphs m_page;
    /**
     * Thread priority for animation thread.
     */
    protected int m_priority = Thread.NORM_PRIORITY; // 5
    /**
     * Where the current value lies along the x axis. 0.0 = left edge, 1.0 = right edge
     */
    protected double m_zoomOffset = 0.3f;
    /**
     * Setting this to false ends the loop in run().
     */
    protected volatile boolean m_bRunning = false; //the user-togglable "running" state
    protected int m_sleepDuration = 100;	//the time step in milliseconds
    /**
     * Replaced with a new Thread whenever the previous one is no longer alive.
     */
    protected Thread aThread = null;	//direct running of thread

    public TimeMarker() {
        setDefaults("gov.pelvovio.gr.tools.TimeMarker");
        // Goes through add(), so m_zoom is set and linked on construction.
        add(new Zoom());
    }

    // Copy stuff
    public void copyInto(GrObject G, boolean copy_children) {
        GrHashList new_tm_props = getProperties();

        // put "Run Animation" in the default state off so that there's no chance of an infinite thread
        ((GrProperty) new_tm_props.get("run")).value = new Boolean(false);
        G.setProperties(new_tm_props);

        // With copy_children false, both objects share the same child instances.
        for (GrObject copee : (List<GrObject>) m_children) {
            if (copy_children) {
                G.add(copee.createCopy(false));
            } else {
                G.add(copee);
            }
        }
    }

    public GrHashList getProperties() {
        GrHashList props = super.getProperties();

        // Stored as a Float, so the current value round-trips with float precision only.
        props.put("val", new GrProperty(
                new Float(m_currentValue), "Current Value"));
        props.put("stepSize", new GrProperty(
                new Integer(m_stepSize), "Step Size"));
        props.put("run", new GrProperty(
                new Boolean(m_bRunning), "Run Animation"));
        props.put("sleep", new GrProperty(
                new Integer(m_sleepDuration), "Sleep Duration"));
        GrProperty priorityProp = new GrProperty("", "Priority");

        JComboBox thisCB = new JComboBox();
        String[] stringArray = {"Minimum", "Normal", "Maximum"};
        for (int j = 0; j < stringArray.length; j++) {
            thisCB.addItem(stringArray[j]);
        }
        // If m_priority is none of the three listed levels, the property value stays empty and no
        // item is selected.
        if (m_priority == Thread.MIN_PRIORITY) {
            thisCB.setSelectedIndex(0);
            priorityProp.value = stringArray[0];
        }
        if (m_priority == Thread.NORM_PRIORITY) {
            thisCB.setSelectedIndex(1);
            priorityProp.value = stringArray[1];
        }
        if (m_priority == Thread.MAX_PRIORITY) {
            thisCB.setSelectedIndex(2);
            priorityProp.value = stringArray[2];
        }
        priorityProp.component = thisCB;
        props.put("priority", priorityProp);
        props.put("dateFormat", new GrProperty(
                new String(m_dateFormatString), "Date Format"));

        props.put("year", new GrProperty(
                new Integer(m_year), "Reference Year"));

        return props;
    }

    public void setProperties(HashMap props) {
        super.setProperties(props);

        String[] stringArray = {"minimum", "normal", "maximum"};
        Iterator iter = props.keySet().iterator();
        while (iter.hasNext()) {
            String p = (String) iter.next();
            Object thisProp = props.get(p);
            if (thisProp instanceof GrProperty) {
                GrProperty gp = (GrProperty) thisProp;
                // String values go through setProperty. Other values are cast directly, so a value
                // of the wrong type throws ClassCastException.
                if (gp.value instanceof String) {
                    setProperty(p, (String) gp.value);
                } else {

                    if (p.equals("val")) {
                        m_currentValue = ((Float) gp.value).floatValue();
                    }
                    if (p.equals("run")) {
                        m_bRunning = ((Boolean) gp.value).booleanValue();
                        // An alive thread is reused. A finished one is replaced because a Thread
                        // cannot be started twice. start() on a running thread throws
                        // IllegalThreadStateException, which is ignored, so turning "run" on again
                        // never starts a second loop.
                        if (m_bRunning == true) {
                            if (aThread == null) {
                                aThread = new Thread(this, "Animation Thread");
                            }
                            System.out.println("Run turned on...");
                            if (!aThread.isAlive()) { // try creating a new thread
                                System.out.println("Creating a new thread...");
                                aThread = new Thread(this, "Animation Thread");
                            }
                            System.out.println("Starting thread...");
                            try {
                                aThread.start();
                            } catch (IllegalThreadStateException it) {
                            }
                            aThread.setPriority(m_priority);
                        }
                    }
                    if (p.equals("sleep")) {
                        m_sleepDuration = ((Integer) gp.value).intValue();
                    }
                    if (p.equals("stepSize")) {
                        m_stepSize = ((Integer) gp.value).intValue();
                        // A step of 0 would never move the animation, so it becomes 1. Negative
                        // steps are kept and run the animation backward.
                        if (m_stepSize == 0) {
                            m_stepSize = 1;
                        }
                    }
                    if (p.equals("year")) {
                        m_year = ((Integer) gp.value).intValue();
                    }
                }
            }
            if (thisProp instanceof String) {
                setProperty(p, (String) thisProp);
            }
        }

    }

    public void setProperty(String propertyName, String propValue) {
        super.setProperty(propertyName, propValue);

        String[] stringArray = {"minimum", "normal", "maximum"};
        if (propertyName.equals("val")) {
            m_currentValue = Float.parseFloat(propValue);
        }
        if (propertyName.equals("run")) {
            m_bRunning = (new Boolean(propValue)).booleanValue();
            if (m_bRunning == true) {
                if (aThread == null) {
                    aThread = new Thread(this, "Animation Thread");
                }
                System.out.println("Run turned on...");
                if (!aThread.isAlive()) { // try creating a new thread
                    System.out.println("Creating a new thread...");
                    aThread = new Thread(this, "Animation Thread");
                }
                System.out.println("Starting thread...");
                try {
                    aThread.start();
                } catch (IllegalThreadStateException it) {
                }
                aThread.setPriority(m_priority);
            }
        }
        if (propertyName.equals("sleep")) {
            m_sleepDuration = Integer.parseInt(propValue);
        }
        if (propertyName.equals("stepSize")) {
            m_stepSize = Integer.parseInt(propValue);
            if (m_stepSize == 0) {
                m_stepSize = 1;
            }
        }
        if (propertyName.equals("priority")) {
            // Matching is trimmed and case-insensitive, so "Normal" from getProperties is
            // accepted.
            String thisVal = propValue.trim().toLowerCase();
            if (thisVal.equals(stringArray[0])) {
                m_priority = Thread.MIN_PRIORITY;
            }
            if (thisVal.equals(stringArray[1])) {
                m_priority = Thread.NORM_PRIORITY;
            }
            if (thisVal.equals(stringArray[2])) {
                m_priority = Thread.MAX_PRIORITY;
            }
            if (aThread != null) {
                if (aThread.isAlive()) {
                    aThread.setPriority(m_priority);
                }
            }
        }


        if (propertyName.equals("dateFormat")) {
            m_dateFormatString = propValue;
        }

        if (propertyName.equals("year")) {
            m_year = Integer.parseInt(propValue);
        }


    }

    public String toString() {
        return "Time Marker";
    }

    public static ImageIcon TREE_ICON = new ImageIcon(
            System.getProperty("gov.pelvovio.gr.grhome") + "/res/GrObject/TimeMarker.gif");

    public ImageIcon getTreeIcon() {
        return TREE_ICON;
    }

    /*
     * Methods for adding and removing individual items
     */
    public boolean add(GrObject o) {
        // Resolve ObjectEffigies before adding
        while (o instanceof ObjectEffigy) {
            o = (GrObject) ((ObjectEffigy) o).getSubject();
        }

        // The old zoom is removed first so that only one Zoom child drives this marker.
        if (o instanceof Zoom) {
            // User wants to make a new zoom or replace old one
            remove(m_zoom);
            super.add(o);
            m_zoom = (Zoom) o;
            // Recomputes the current value and every series range for the new zoom right away.
            update(m_zoom, null);
            findParentPageOfZoom();
            return true;
        } else if (o instanceof DataSeries) {
            super.add(o);
            m_currentSeries = (DataSeries) o;
            update(m_zoom, null);
            return true;
        }

        else if (o instanceof PageOfGraphs) {
            m_page = (PageOfGraphs) o;
            System.out.println("Page defined...");
            if (m_bRunning == true) {
                if (aThread == null) {
                    aThread = new Thread(this, "Animation Thread");
                }
                if (!aThread.isAlive()) { // try creating a new thread
                    System.out.println("Creating a new thread...");
                    aThread = new Thread(this, "Animation Thread");
                }
                System.out.println("Starting thread...");
                try {
                    aThread.start();
                } catch (IllegalThreadStateException it) {
                }
                aThread.setPriority(m_priority);
            }
            return true;
        }

        else if (o instanceof TextMarkup) {
            super.add(o);
            ((TextMarkup) o).setUserChangeable(true);
            ArrayList thisForm = new ArrayList();
            thisForm.add(o);
            // Only the new markup gets its text here. Others are refreshed on the next pan or
            // step.
            setDateText(thisForm);
            return true;
        } else {
            return false;	//this is not supposed to be a TimeMarker child
        }

    }

    /**
     * Executed after SAX input has been read. This double checks that the correct Zoom is linked
     * up afterwards.
     */
    public void finishSAXInput(Map globalChildren) {
        // make sure the old zoom ID resolves to a Zoom in the globalChildren Map
        Object ident, G;
        // Registers the current zoom under the stored ID before children resolve references, so a
        // missing ID still resolves.
        if (m_oldZoomID != null && globalChildren.get(m_oldZoomID) == null) {
            globalChildren.put(m_oldZoomID, m_zoom);
        }

        finishSAXForChildren(globalChildren);

        if (m_oldZoomID != null) {
            Iterator iter = globalChildren.keySet().iterator();
            GrObject ob = null;

            while (iter.hasNext()) {
                ident = iter.next();
                G = globalChildren.get(ident);

                if (G instanceof Zoom) {
                    ob = (GrObject) G;
                    // Switches to a different Zoom stored under the old ID. The current zoom is
                    // skipped, so the entry added above never matches.
                    if (ob != m_zoom) {
                        if (m_oldZoomID.equals(ident)) {
                            m_zoom = (Zoom) ob;
                            break;
                        }
                    }
                }
            }
        }
    }

    public void update(GrObject modifiedObject, Object reason) {
        if (modifiedObject instanceof Zoom) {
            if (modifiedObject == m_zoom) {
                synchronized (m_zoom) {

                    // figure out how much to move the reference value to update
                    // then move it
                    m_currentValue = (float) (m_zoom.getViewMin()
                            + (m_zoomOffset * m_zoom.getViewLength()));

                    processPanEvent();
                }
            }
        }

    }

    /**
     * This method handles a zoom or pan event. It updates all the datasets and all the text formats
     * (in that order)
     */
    public void processPanEvent() {
        ArrayList vectTextMarkup = new ArrayList();

        // Held for the whole pass so the child list cannot change while ranges are set and
        // observers are notified.
        synchronized (m_children) {
            for (int i = 0; i < m_children.size(); i++) {
                GrObject thisChild = (GrObject) m_children.get(i);
                if (thisChild instanceof DataSeries) {
                    DataSeries thisSeries = (DataSeries) thisChild;

                    int chosen = thisSeries.getBegin();
                    int dim = 0;
                    int numDims = thisSeries.getNumDimensions();
                    float[] data = thisSeries.getArray();
                    // Skips a series holding less than one full point, since indexing point 0
                    // would read past the array.
                    if (data.length
                            < numDims) {
                        continue; //no data or bad file
                    }

                    // Make sure current value is within legal range
                    // At the same time find the nearest value less than it.
                    int startingNdx = chosen;
                    int beforeEnd = 0; //haven't passed the end yet.
                    int inc = 1;
                    // Walks from the series' current begin index toward m_currentValue, assuming
                    // the first dimension rises with the index. The walk moves forward while the
                    // point is at or below the value. It stops only after a forward move has been
                    // followed by a backward one, so it lands on the last point not above the
                    // value. Example: times 1,2,3,5 with value 3.5 ends at index 2 (time 3). A
                    // value below the first point clamps to 0, and one past the last point clamps
                    // to getCount() - 1.
                    while (true) {
                        inc = -1; //assume we won't go forward (above)
                        if (startingNdx < 0) {
                            startingNdx = 0;
                            break; //preliminary check
                        }
                        if (startingNdx > thisSeries.getCount()
                                - 1) {
                            startingNdx = thisSeries.getCount() - 1;
                            break;
                        }
                        float cmp = data[(startingNdx * numDims)
                                + dim];
                        if (m_currentValue >= cmp) {
                            inc = 1;
                            beforeEnd = 1;
                        }
                        startingNdx += inc;
                        if (inc == -1 && beforeEnd == 1) {
                            break;
                        }
                    }

                    int beginNdx = startingNdx;
                    int endNdx = startingNdx;
                    // Find the range of data points whose value equals the value at start.
                    // Search forward first.
                    float val;

                    // Widens the single index into the full run of points sharing the same time,
                    // so duplicate timestamps are selected together as one range.
                    val = data[(startingNdx * numDims) + dim];
                    for (int j = startingNdx; j
                            < thisSeries.getCount(); j++) {
                        float cmp = data[(j * numDims) + dim];
                        if (cmp == val) {
                            endNdx = j;
                        }
                        if (cmp > val) // stop looking after it gets bigger
                        {
                            break;
                        }
                    }
                    // Now search backward
                    for (int j = startingNdx; j >= 0; j--) {
                        float cmp = data[(j * numDims) + dim];
                        if (cmp == val) {
                            beginNdx = j;
                        }
                        if (cmp < val) // stop looking after it gets smaller
                        {
                            break;
                        }
                    }
                    thisSeries.setIndexRange(beginNdx, endNdx);

                }

                if (thisChild instanceof TextMarkup) {
                    vectTextMarkup.add(thisChild);
                }
            }

            if (vectTextMarkup.size()
                    > 0) {
                setDateText(vectTextMarkup);
            }
            // Observers are notified only after every series range and markup text has been
            // updated.
            m_bHasChanged
                    = true;
            notifyObservers();

        }
    }

    /**
     * Animation loop: steps repeatedly while running.
     */
    public void run() {
        // m_bRunning is read once per pass, so switching "run" off ends the loop only after the
        // current step and sleep.
        while (m_bRunning) {
            if (m_page == null) {
                findParentPageOfZoom();
            }

            // Steps are locked on the page so they are serialized with other code that locks it.
            // Without a page, the fresh lock object excludes nothing.
            Object thisLock = new Object();
            if (m_page != null) {
                thisLock = m_page;
            }

            synchronized (thisLock) {
                step(m_stepSize);
            }

            // sleep
            try {
                // A zero or negative duration steps with no pause.
                if (m_sleepDuration > 0) {
                    Thread.currentThread();
                    Thread.sleep(m_sleepDuration);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Take one step forward or back, depending on the sign of stepSize. Stepping forward past the
     * end goes to the beginning, and stepping backward past the beginning goes to the end.
     */
    public synchronized void step(int stepSize) {
        ArrayList vectTextMarkup = new ArrayList();

        // Reset so that after the loop this holds the last DataSeries child, or null if there is
        // none.
        m_currentSeries = null;

        synchronized (m_children) {
            for (GrObject thisChild : (List<GrObject>) m_children) {
                if (thisChild instanceof DataSeries) {
                    m_currentSeries = (DataSeries) thisChild;
                }

                if (thisChild
                        instanceof TextMarkup)
                {
                    vectTextMarkup.add(thisChild);
                }

            }
        }

        if (m_currentSeries != null) {
            int currNdx = 0;

            // Stepping forward starts from the end of the selected range and stepping back from
            // its begin, so a run of equal times is left as a whole.
            if (stepSize > 0) {
                currNdx = m_currentSeries.getEnd();
            } else {
                currNdx = m_currentSeries.getBegin();
            }
            currNdx = currNdx + stepSize;
            // Wrapping lands exactly on the first or last point, whatever the overshoot. With
            // count 10, end 8 and step 5, the result is 0, not 3.
            if (currNdx >= m_currentSeries.getCount()) {
                // Step forward into beginning
                currNdx = 0;
            }

            if (currNdx < 0) {
                // Step backward into end
                currNdx = m_currentSeries.getCount() - 1;
            }

            int dim = 0;
            float[] data = m_currentSeries.getArray();
            double newTime = data[(currNdx * m_currentSeries.getNumDimensions())
                    + dim];
            double nearTime = data[dim];
            double farTime = data[((m_currentSeries.getCount() - 1)
                    * m_currentSeries.getNumDimensions()) + dim];

            if (m_zoom
                    != null) {
                synchronized (m_zoom) {
                    double viewLen = m_zoom.getViewLength();
                    double outerMin = m_zoom.getOuterMin();
                    double outerMax = m_zoom.getOuterMax();
                    // Pads the outer limits so the first and last points can still sit at
                    // m_zoomOffset with a 5% margin. Example: times 0 to 100, view length 10 and
                    // offset 0.3 give -3.5 to 107.5. The two checks below only ever widen an
                    // existing outer range, never shrink it.
                    double nearLimit = nearTime - (viewLen * (m_zoomOffset + 0.05));
                    double farLimit = farTime + (viewLen * ((1 - m_zoomOffset) + 0.05));
                    if (nearLimit > outerMin) {
                        nearLimit = outerMin;
                    }
                    if (farLimit < outerMax) {
                        farLimit = outerMax;
                    }
                    m_zoom.setOuterLimits(nearLimit, farLimit);
                    // Centres the view on the new time at the same offset. With time 50, length 10
                    // and offset 0.3, the view becomes 47 to 57.
                    m_zoom.setViewLimits((newTime - (m_zoomOffset * viewLen)),
                            (newTime + ((1 - m_zoomOffset) * viewLen)));
                }
            }

            setDateText(vectTextMarkup);

        }
    }

    /**
     * Go one step forward. Stepping past the end goes to the beginning.
     */
    public void stepForward() {
        step(m_stepSize);
    }

    /**
     * Go one step back. Stepping past the beginning goes to the end.
     */
    public void stepBackward() {
        step(-m_stepSize);
    }

    /**
     * Go through the m_zoom linkages (Zoom to Axis to Graph) to find which PageOfGraphs this
     * TimeMarker controls.
     */
    public void findParentPageOfZoom() {
        if (m_zoom == null) {
            return;
        }

        boolean pageFound = false;
        Iterator iter = m_zoom.getObservers().iterator();
        while (iter.hasNext() && !pageFound) {
            GrObject ob = (GrObject) iter.next();
            if (ob instanceof Axis) {
                Iterator iter2 = ob.getObservers().iterator();
                find_graph_in_axis:
                {
                    while (iter2.hasNext()) {
                        GrObject graph = (GrObject) iter2.next();
                        if (graph instanceof Graph) {
                            Iterator iter3 = graph.getObservers().iterator();
                            while (iter3.hasNext()) {
                                GrObject page = (GrObject) iter3.next();
                                if (page instanceof PageOfGraphs) {
                                    m_page = (PageOfGraphs) page;
                                    pageFound = true;
                                    // Leaves this axis's graph search. pageFound then ends the
                                    // outer loop, so the first page reached wins. If none is
                                    // reached, m_page keeps its old value.
                                    break find_graph_in_axis; // loop finishes here if page is found
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Given a list of TextMarkups, update each with a formatted date that reflects TimeMarker's
     * current time value.
     */
    public void setDateText(ArrayList vectTextMarkup) {
        // Shown when there is no current series.
        String s = "---";
        if (m_currentSeries != null) {
            if (m_currentSeries instanceof TimeSeries) {
                // For a TimeSeries, the series' reference year replaces the "year" property.
                m_year = ((TimeSeries) m_currentSeries).getReferenceYear();
            }

            // Both the calendar and the formatter use UTC, so the text never shifts with the local
            // time zone.
            GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            Date date = TimeDataFile.yearDayToGregCal(m_year, m_currentValue, gc).getTime();
            // An invalid pattern makes SimpleDateFormat throw IllegalArgumentException.
            SimpleDateFormat dateFormat = new SimpleDateFormat(m_dateFormatString);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            s = dateFormat.format(date);
        }

        for (TextMarkup t : (ArrayList<TextMarkup>) vectTextMarkup) {
            t.setText(s);
        }
    }

    // Accessors
    public Zoom getZoom() {
        return m_zoom;
    }

    public double getCurrentValue() {
        return m_currentValue;
    }
}
