package gov.pelvovio.gr.visual;

/**
 * A virtual trackball: each drag step, from a previous to a current point, is taken as a turn of
 * a ball centred on the origin of those points, and the turns add up to one rotation.
 * The rotation is kept as a unit quaternion (w, x, y, z).
 */
public class Trackball {
    protected float m_ballSize = 1;
    protected float[] m_step = new float[4];
    protected double[] m_rotation = {1, 0, 0, 0};
    protected boolean m_bMoved = false;

    /**
     * Sets the radius of the ball, in the units of the drag points.
     */
    public void setBallSize(float size) {
        m_ballSize = size;
    }

    /**
     * Sets the previous and current drag points of the next step.
     */
    public void setStepSize(float x0, float y0, float x1, float y1) {
        m_step[0] = x0;
        m_step[1] = y0;
        m_step[2] = x1;
        m_step[3] = y1;
    }

    /**
     * Turns the ball from the previous drag point to the current one, about the axis normal to
     * both as they lie on the ball.
     */
    public void nextStep() {
        double[] from = onBall(m_step[0], m_step[1]);
        double[] to = onBall(m_step[2], m_step[3]);
        double[] axis = {from[1]*to[2] - from[2]*to[1],
                         from[2]*to[0] - from[0]*to[2],
                         from[0]*to[1] - from[1]*to[0]};
        double axisLength = Math.sqrt(axis[0]*axis[0] + axis[1]*axis[1] + axis[2]*axis[2]);
        double cos = (from[0]*to[0] + from[1]*to[1] + from[2]*to[2]) /
            (length(from) * length(to));
        // No turn when the points coincide (or lie on one line through the centre).
        if (axisLength == 0 || Double.isNaN(cos)) return;
        double halfAngle = Math.acos(Math.max(-1, Math.min(1, cos))) / 2;
        double s = Math.sin(halfAngle) / axisLength;
        double[] q = {Math.cos(halfAngle), axis[0]*s, axis[1]*s, axis[2]*s};
        // The new turn follows the turns so far: rotation = q * rotation.
        double[] r = m_rotation;
        m_rotation = new double[] {
            q[0]*r[0] - q[1]*r[1] - q[2]*r[2] - q[3]*r[3],
            q[0]*r[1] + q[1]*r[0] + q[2]*r[3] - q[3]*r[2],
            q[0]*r[2] - q[1]*r[3] + q[2]*r[0] + q[3]*r[1],
            q[0]*r[3] + q[1]*r[2] - q[2]*r[1] + q[3]*r[0]};
        double n = length(m_rotation);
        for (int i = 0; i < 4; i++) m_rotation[i] /= n;
        m_bMoved = true;
    }

    /**
     * The whole rotation so far, as a 4x4 matrix in column-major order (as glMultMatrixf takes it).
     */
    public float[] getRotationMatrix() {
        double w = m_rotation[0], x = m_rotation[1], y = m_rotation[2], z = m_rotation[3];
        return new float[] {
            (float)(1 - 2*(y*y + z*z)), (float)(2*(x*y + w*z)), (float)(2*(x*z - w*y)), 0,
            (float)(2*(x*y - w*z)), (float)(1 - 2*(x*x + z*z)), (float)(2*(y*z + w*x)), 0,
            (float)(2*(x*z + w*y)), (float)(2*(y*z - w*x)), (float)(1 - 2*(x*x + y*y)), 0,
            0, 0, 0, 1};
    }

    /**
     * Tells whether a step was applied since this was last asked.
     */
    public boolean moved() {
        boolean bMoved = m_bMoved;
        m_bMoved = false;
        return bMoved;
    }

    /**
     * A point on the ball under (x, y); past the ball's rim, on a hyperbolic sheet that meets it
     * smoothly, so drags outside the ball still turn it.
     */
    protected double[] onBall(double x, double y) {
        double r2 = (double)m_ballSize * m_ballSize;
        double d2 = x*x + y*y;
        double z = d2 <= r2 / 2 ? Math.sqrt(r2 - d2) : r2 / 2 / Math.sqrt(d2);
        return new double[] {x, y, z};
    }

    private static double length(double[] v) {
        double sum = 0;
        for (double c : v) sum += c*c;
        return Math.sqrt(sum);
    }
}
