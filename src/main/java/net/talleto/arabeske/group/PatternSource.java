package net.talleto.arabeske.group;

/**
 * A set of segments that a SymmetryGroup replicates (SegmentSet). Each operation adds the images of
 * the active elements and keeps the originals.
 */
public interface PatternSource {

    /** Adds the images under the translation (1,1) and the glides (x+1, 2-y) and (2-x, y+1). */
    void tileDiagonal();

    /** Adds the mirror images x -> -x. */
    void reflectCopies();

    /** Adds the rotations by k * 2 pi / div for 1 <= k < div about the origin. */
    void rotateSymmetric(double div);

    /** Adds the copies shifted by k * (deltax, deltay) for from <= k <= to, k != 0. */
    void replicateGrid(double deltax, double deltay, int from, int to);
}
