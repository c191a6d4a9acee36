/*
 * Maps a single float to a color returned as a float array.
 */
package gov.pelvovio.gr.visual;

public interface ColorScheme {
	public float[] getColor(float f);
}
