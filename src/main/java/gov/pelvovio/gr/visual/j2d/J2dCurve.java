/*
 * Builds several levels of simplified polylines from an XyDataSeries, then draws the level whose
 * path count suits the visible x range. The series constructors register this curve as an observer
 * and build the levels, and each update notification rebuilds them. Level 0 uses zero tolerance,
 * and each later level uses a tolerance 1.6 times larger, kept only if it cuts the path count by
 * more than 1.6 times. A parallel list holds two points per path, which drawJ2d uses to skip paths
 * outside the x range. The graphics, transform, resolution and x range must be set before drawJ2d.
 */
package gov.pelvovio.gr.visual.j2d;

import gov.pelvovio.gr.GrObject;
import gov.pelvovio.gr.data.XyDataSeries;
import gov.pelvovio.gr.visual.Curve;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implementation of a curve of a graph.  This class calls a J2D device to
 * display a polygon drawn of the points specified in the
 * XyDataSeries.
 **/
public class J2dCurve extends Curve implements J2dElement {
    Graphics2D j2d;
    AffineTransform m_at;
    /**
     * Data units per pixel along x; drawJ2d divides the visible x range by it to get a pixel
     * count.
     */
    float m_xRes = 1.0f;
    float m_yRes = 1.0f;
    /**
     * Levels ordered from finest (index 0) to coarsest.
     */
    ArrayList<ArrayList<GeneralPath>> m_parentPathList =
        new ArrayList<ArrayList<GeneralPath>>();
    /**
     * Same indexing as m_parentPathList. Each path contributes two points: its first added vertex,
     * then its end point.
     */
    ArrayList<ArrayList<Point2D.Float>> m_parentPointList =
        new ArrayList<ArrayList<Point2D.Float>>();
    /**
     * Visible x range, set by setXRange before each draw.
     */
    float m_xRangeMin;
    float m_xRangeMax;

    public J2dCurve() {
        setDefaults("gov.pelvovio.gr.visual.j2d.J2dCurve");
    }

    public J2dCurve(Curve curve) {
        super(curve);
        // edits of the shared series reach update, which rebuilds the draw list
        m_series.addObserver(this);
        // Builds the levels right away so drawJ2d has lists to read before any change arrives.
        constructDrawList();
    }

    public J2dCurve(XyDataSeries array) {
        super(array);
        m_series.addObserver(this);
        constructDrawList();
    }

    public void setGraphics2D(Graphics2D j2d) {
        this.j2d = j2d;
    }

    public void setTransform(AffineTransform at) {
        m_at = at;
    }

    /**
     * Rebuilds every level from the series' current data. Both lists are cleared first, so the
     * levels never mix old and new data.
     */
    public void constructDrawList() {
        float xTol;
        float yTol;
        float xAve = 0.0f;
        float yAve = 0.0f;
        float[] xyData = m_series.getArray();
        int numPoints = 0;
        ArrayList<Point2D.Float> points = new ArrayList<Point2D.Float>();
        // the levels are built again from the current data
        m_parentPathList.clear();
        m_parentPointList.clear();
        //get average increment in x and y
        //assume all data from begin to end exists
        //add a constructed path just to create list of populated points
        m_parentPathList.add(constructPaths(0.0f, 0.0f, points));
        m_parentPointList.add(points);
        // Sums the absolute step sizes between neighbouring samples from begin to end.
        for (int i = m_series.getBegin() + 1; i <= m_series.getEnd(); i++) {
            float x1 = xyData[i * 2];
            float y1 = xyData[i * 2 + 1];
            float x2 = xyData[ (i - 1) * 2];
            float y2 = xyData[ (i - 1) * 2 + 1];
            xAve += Math.abs(x1 - x2);
            yAve += Math.abs(y1 - y2);
        }
        // The sums are divided by the point count, not the step count, for example x values
        // 0,1,2,3 sum to 3 and give xTol 3/4 = 0.75.
        numPoints = m_series.getEnd() - m_series.getBegin() + 1;
        // An empty range would give 0/0, which is NaN in float arithmetic; forcing 1 keeps both
        // tolerances finite.
        if (numPoints == 0) {
            numPoints = 1;
        }
        xTol = xAve / numPoints;
        yTol = yAve / numPoints;
        int parentListPointCnt =
            m_parentPathList.get(m_parentPathList.size() - 1).
            size();
        int parentPathSize = parentListPointCnt;
        // build coarser path lists with growing tolerances
        while (parentListPointCnt > 1) {
            points = new ArrayList<Point2D.Float>();
            ArrayList<GeneralPath> paths = constructPaths(xTol, yTol, points);
            parentListPointCnt = paths.size();
            // No point left the tolerance band, so no path was produced.
            if (parentListPointCnt < 1) break;
            //don't create path list if not significantly different from last one
            if ((float) parentPathSize / parentListPointCnt > 1.6) {
                m_parentPathList.add(paths);
                m_parentPointList.add(points);
                parentPathSize = parentListPointCnt;
            }
            xTol *= 1.6f;
            yTol *= 1.6f;
        }
    }

    /**
     * each element is a data range for a GeneralPath
     * while returns a list of Points whose each segment covers a generalPath section
     */
    public ArrayList constructPaths(float xTol, float yTol,
                                    ArrayList<Point2D.Float> linePoints) {
        // A sample becomes a vertex only when its y moves more than yTol from the last vertex. A
        // path is closed and a new one started at the current sample once it holds more than 100
        // vertices. Each path adds exactly two entries to linePoints.
        ArrayList<GeneralPath> paths = new ArrayList<GeneralPath>();
        final int MAX_POINTS_PER_PATH = 100;
        int pathStart = m_series.getBegin();
        GeneralPath path = new GeneralPath();
        float[] xyData = m_series.getArray();
        // Every path list starts from the first sample of the range.
        path.moveTo(xyData[pathStart * 2], xyData[pathStart * 2 + 1]); //start the path with 1st sample
        float prevYValue = xyData[pathStart * 2 + 1];
        int pointCnt = 0;
        for (int i = m_series.getBegin() + 1; i <= m_series.getEnd(); i++) {
            float x = xyData[i * 2];
            float y = xyData[i * 2 + 1];
            if (Math.abs(y - prevYValue) > yTol) { //point must be out of Y tolerance
                    // When the run since the last vertex spans more than xTol in x, the previous
                    // sample is kept too, so a flat stretch ends where the data leaves it.
                    if (Math.abs(xyData[ (i-1) * 2] - xyData[pathStart * 2]) > xTol) {
                    // Prevents repeating the last vertex when the previous sample is that vertex.
                    if ( i-1 > pathStart ) {
                        path.lineTo(xyData[ (i-1) * 2], xyData[ (i-1) * 2 + 1]);
                    }
                }
                path.lineTo(x, y); //draw to here
                pathStart = i;
                prevYValue = y;
                // Records the first vertex of each path; the split below or the final block
                // supplies the second point.
                if(pointCnt == 0) {
                    linePoints.add(new Point2D.Float(x, y));
                }
                pointCnt++;
            }

            // The split sample ends this path, starts the next one and is recorded as this path's
            // end point.
            if (pointCnt > MAX_POINTS_PER_PATH) {
                paths.add(path);
                path = new GeneralPath();
                path.moveTo(x, y);
                pointCnt = 0;
                linePoints.add(new Point2D.Float(x, y));
            }
        }
        // Finishes the open path at the last sample. If no sample ever left the tolerance, no path
        // is added and the result is empty.
        if (pointCnt > 0) {
            int lastPointIndex = m_series.getEnd();
            float x = xyData[lastPointIndex * 2];
            float y = xyData[lastPointIndex * 2 + 1];
            path.lineTo(x, y); //add last line to complete connection with the last sample
            paths.add(path);
            linePoints.add(new Point2D.Float(x, y));
        }
        return paths;
    }

    public void drawJ2d() {
        if (m_bShow == false) return;
        // For example, a range of 0..1000 with xRes 2 gives 500 pixels.
        int xRangePixelCount = (int) ( (m_xRangeMax - m_xRangeMin) / m_xRes);
        ArrayList<GeneralPath> pathList = m_parentPathList.get(0);
        ArrayList<Point2D.Float> pointList = m_parentPointList.get(0);
        float resDivisor = 1.0f;
        // The larger divisor in quick draw lets coarser levels qualify.
        if (m_bQuickDraw) {
            resDivisor = 4.0f;
        }
        int listIndex = 0;
        // Keeps the coarsest level whose size*100*divisor still exceeds the pixel count. With 500
        // pixels and levels of 20, 8 and 3 paths, normal draw picks 8 (800 > 500) and quick draw
        // picks 3 (1200 > 500). If no level qualifies, level 0 stays.
        for (ArrayList<GeneralPath> lw : m_parentPathList) {
            if (lw.size() * 100 * resDivisor > xRangePixelCount) {
                pathList = lw;
                pointList = m_parentPointList.get(listIndex);
            }
            listIndex++;
        }
        Point2D.Float point1;
        Point2D.Float point2;
        int pointIndex = 0;
        for (GeneralPath path : pathList) {
            // Entry 2k is a path's first vertex and entry 2k+1 is its end point.
            point1 = pointList.get(pointIndex + 1);
            point2 = pointList.get(pointIndex);
            // Draws the path if either endpoint lies strictly inside the range, or if the path
            // spans the whole range.
            if ( (point1.x > m_xRangeMin && point1.x < m_xRangeMax) ||
                (point2.x > m_xRangeMin && point2.x < m_xRangeMax) ||
                (point1.x > m_xRangeMax && point2.x < m_xRangeMin)) {
                j2d.setColor(Color.green);
                j2d.draw(m_at.createTransformedShape(path));
            }
            pointIndex += 2;
        }

        // The deleted list is read as alternating x and y Floats and each point gets a small box,
        // drawn at half the curve's color.
        if (m_series.getNumSelected() > 0) {
            j2d.setColor(new Color(m_color[0] / 2.0f, m_color[1] / 2.0f, m_color[2] / 2.0f));
            Iterator iter = m_series.getDeletedList().iterator();
            while (iter.hasNext()) {
                float x = (Float) iter.next();
                float y = (Float) iter.next();
                j2d.draw(m_at.createTransformedShape(
                    new Rectangle2D.Float(x - 2, y - 2, 5, 5)));
            }
        }
        m_bNeedsRedraw = false;
    }

    public void setQuickDraw(boolean bQuickDraw) {
        m_bQuickDraw = bQuickDraw;
    }

    public void setResolution(float xRes, float yRes) {
        m_xRes = xRes;
        m_yRes = yRes;
    }

    public void setXRange(float xMin, float xMax) {
        m_xRangeMin = xMin;
        m_xRangeMax = xMax;
    }

    /**
     * Rebuilds the levels from the changed series before the superclass handles the notification.
     */
    public void update(GrObject object, Object param) {
        constructDrawList();
        super.update(object, param);
    }
}
