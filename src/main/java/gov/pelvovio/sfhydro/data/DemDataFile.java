package gov.pelvovio.sfhydro.data;

import gov.pelvovio.gr.GrObject;
import gov.pelvovio.gr.ObjectEffigy;
import gov.pelvovio.gr.data.DataSeries;
import gov.pelvovio.gr.data.DelimitedDataFile;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * A <code>DemDataFile</code> is a <code>DataFile</code> for reading
 * DEM elevation data.
 *
 * @see gr.data.DataFile
 */
public class DemDataFile extends DelimitedDataFile {

  /**
   * Each profile holds this many elevations, and there are this many profiles.
   */
  protected static int	NUM_PROFILES = 1201;
  protected int			m_stripWidth = 1;
  protected int			m_arraySize;
  protected int[]		m_min;		// minimum x, y, z values
  protected int[]		m_max;		// maximum x, y, z values

  /**
   * The x and y values that this object spans.
   */
  protected int m_numXpoints = 0;
  protected int m_numYpoints = 0;

  /**
   * Default constructor - Set the max values;
   *
   */
  public DemDataFile() {
    m_title = "DEM Data File";

    m_min = new int[3];
    m_max = new int[3];
    // By default the window spans the whole grid, indexes 0 to NUM_PROFILES - 1.
    m_max[0] = NUM_PROFILES - 1;
    m_max[1] = NUM_PROFILES - 1;
  }

  /**
   * Add a child to this object's list of children, wrapping it in an
   * <code>ObjectEffigy</code> unless it already is one that doesn't
   * depict properties.
   *
   * @param child    The child to be added.
   *
   * @return Always returns true to indicate successful addition.
   */
  public boolean add(GrObject child) {
    // An effigy that doesn't depict properties is stored as it is. Anything else is wrapped in a
    // new ObjectEffigy.
    if (child instanceof ObjectEffigy) {
      if (!((ObjectEffigy)child).depictProperties)
        m_children.add(child);
      else
        m_children.add(new ObjectEffigy(child));
    } else
      m_children.add(new ObjectEffigy(child));

    return true;
  }

  /**
   * The header is fixed width: 546 chars skipped, then eight 24-char numbers, then 130 more chars.
   * That makes 868 in all. An IOException is printed, not thrown, so readData starts wherever the
   * reader stopped.
   */
  protected void readHeader(BufferedReader reader) throws IOException {
    char[] tokenChars = new char[40];

    try {
      reader.skip(546);
      reader.read(tokenChars, 0, 24);
      // Only the first 24 of the 40 chars are ever written. The rest stay '\0', which trim()
      // removes. 'D' exponents are turned into 'E' so Double.valueOf accepts them.
      float minX =
        Double.valueOf((new String(tokenChars)).trim().replace('D', 'E')).floatValue();
      reader.read(tokenChars, 0, 24);
      float maxX =
        Double.valueOf((new String(tokenChars)).trim().replace('D', 'E')).floatValue();
      reader.read(tokenChars, 0, 24);
      float minY =
        Double.valueOf((new String(tokenChars)).trim().replace('D', 'E')).floatValue();
      reader.read(tokenChars, 0, 24);
      float maxY =
        Double.valueOf((new String(tokenChars)).trim().replace('D', 'E')).floatValue();
      reader.read(tokenChars, 0, 24);
      float minZ =
        Double.valueOf((new String(tokenChars)).trim().replace('D', 'E')).floatValue();
      reader.read(tokenChars, 0, 24);
      float maxZ =
        Double.valueOf((new String(tokenChars)).trim().replace('D', 'E')).floatValue();
      reader.read(tokenChars, 0, 24);
      float radialGeometry =
        Double.valueOf((new String(tokenChars)).trim().replace('D', 'E')).floatValue();
      reader.read(tokenChars, 0, 24);
      float rotationAngle =
        Double.valueOf((new String(tokenChars)).trim().replace('D', 'E')).floatValue();

      reader.skip(130);
    } catch (IOException e) {
      System.out.println(e);
    }

  }

  protected void readData(BufferedReader reader) throws IOException {
    char[] nextTokenChars = new char[20];
    int   tokenSize = 0;
    float[] floats;

    if (m_min[0] < 0)
      m_min[0] = 0;
    if (m_min[1] < 0)
      m_min[1] = 0;
    if (m_max[0] >= NUM_PROFILES)
      m_max[0] = NUM_PROFILES - 1;
    if (m_max[1] >= NUM_PROFILES)
      m_max[1] = NUM_PROFILES - 1;

    // The counts include both ends. For example, 0 to 1200 gives 1201 points.
    m_numXpoints = m_max[0] - m_min[0] + 1;
    m_numYpoints = m_max[1] - m_min[1] + 1;

    m_arraySize = NUM_PROFILES;
    // Each point takes three floats: column, row and elevation.
    floats = new float[3 * m_numXpoints * m_numYpoints];

    // Skip the profiles before the window, each nine leading tokens plus its elevations.
    for (int s = 0; s < m_min[1] * (9 + NUM_PROFILES); s++) {
      nextToken(reader);
    }

    // loop through the profiles.
    for (int r = m_min[1]; r <= m_max[1]; r++) {

      // Each profile begins with nine tokens that are read and discarded before its elevations.
      for (int s=0; s < 9; s++) {
        nextToken(reader);
      }

      // Skip the elevations to the left of the window.
      for (int s = 0; s < m_min[0]; s++) {
        nextToken(reader);
      }

      // loop through datapoints.
      for (int c = m_min[0]; c <= m_max[0]; c++) {
        String token = nextToken(reader);
        float datapoint = Double.valueOf(token).floatValue();

        floats[((r - m_min[1]) * m_numXpoints + (c - m_min[0])) * 3] = c;
        floats[((r - m_min[1]) * m_numXpoints + (c - m_min[0])) * 3 + 1] = r;
        floats[((r - m_min[1]) * m_numXpoints + (c - m_min[0])) * 3 + 2] = datapoint;
      }

      // This reads past the elevations to the right of the window, so the next profile's leading
      // tokens come next.
      for (int s = m_max[0] + 1; s < NUM_PROFILES ; s++){
        nextToken(reader);
      }
    }

    add(new DataSeries(floats, 3));

    System.out.println("Done loading DEM");
  }

  /**
   * Only the ' ' char separates tokens. Leading spaces are skipped, and the token ends at the
   * first space after a non-space char. Newlines and tabs become part of a token. A token may be
   * at most 29 chars long.
   */
  private String nextToken(BufferedReader reader) {
    boolean done = false;
    String token = " ";
    char[] nextTokenChars = new char[30];
    int   tokenSize = 0;

    try {

      do {
        // The slot is preset to ' ', so a read that stores no char is taken as a separator.
        nextTokenChars[tokenSize] = ' ';
        if (reader.read(nextTokenChars, tokenSize, 1) < 0)
          break;
        if (nextTokenChars[tokenSize] == ' ' && tokenSize != 0) {
          done = true;
        } else if (nextTokenChars[tokenSize] != ' ') {
          tokenSize++;
        }
      } while (!done);
      // Unused slots are still '\0', and trim() removes them.
      token = (new String(nextTokenChars)).trim();
    } catch (IOException e) {
      System.out.println(e);
    }
    return token;
  }
}
