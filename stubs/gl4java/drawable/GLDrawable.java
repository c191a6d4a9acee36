/* Replacement for GL4Java's GLDrawable: only a type here; GLCanvas is the one drawable. */
package gl4java.drawable;

public interface GLDrawable {
}
