package net.talleto.arabeske.group;

/**
 * A set of texture drops that a SymmetryGroup replicates (paint.Painter). Each operation adds the
 * images of the enabled drops and keeps the originals.
 */
public interface DropSource {

    /** Adds the images under the translation (1,1) and the glides (x+1, 2-y) and (2-x, y+1). */
    void mirrorQuad();

    /** Adds the mirror images x -> -x. */
    void mirrorX();

    /** Adds the rotations by k * 2 pi / ns for 1 <= k < ns about the origin. */
    void rotateSymmetric(double ns);

    /** Adds the copies shifted by k * (stepx, stepy) for minCount <= k <= maxCount, k != 0. */
    void tile(double stepx, double stepy, int minCount, int maxCount);
}
