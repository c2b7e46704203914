/*
 * Tests the s-expression reader and writer: nested lists are read into cells linked by a left and
 * a right link, with keywords matched by code and plain atoms read as text or symbols. It also
 * covers the hex encoding of strings with its fallback to plain text, empty lists in the middle of
 * a list, printing back to balanced text, and the exception thrown for unclosed brackets.
 */
package net.talleto.arabeske.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class SExpressionTest {

    /**
     * Keyword codes are looked up once; `isType` compares a cell against them.
     */
    private static final int NODE = SExpression.keywordCode("Node");
    private static final int INDEX = SExpression.keywordCode("Index");

    @Test
    public void parsesNestedListsWithKeywordsAndAtoms() {
        // Keywords match in any case; line breaks and tabs are dropped, so lines start with spaces.
        SExpression root = new SExpression("(node\n    (INDEX 12)\n    (Tag b))");
        // `getLeft` enters a nested list and `getRight` moves to the next element, so `(INDEX 12)`
        // is the left of the cell after `node`.
        SExpression node = root.getLeft();
        assertTrue(node.isType(NODE));
        SExpression index = node.getRight().getLeft();
        assertTrue(index.isType(INDEX));
        assertEquals("12", index.getRight().getText());
        SExpression tag = node.getRight().getRight().getLeft();
        assertEquals("Tag", tag.getSymbol());
        assertEquals("b", tag.getRight().getSymbol());
        // A null right link marks the end of a list; `Tag` was its last element.
        assertNull(node.getRight().getRight().getRight());
    }

    @Test
    public void hexRoundTripAndPlainTextFallback() {
        String path = "/home/user/bg.png";
        // Each character becomes four hex digits, so the 17-character path gives 68 digits.
        assertEquals("002f0068006f006d0065002f0075007300650072002f00620067002e0070006e0067",
                SExpression.toHex(path));
        assertEquals(path, SExpression.fromHex(SExpression.toHex(path)));
        // Text that is not valid hex comes back unchanged instead of throwing.
        assertEquals("not hex!", SExpression.fromHex("not hex!"));
    }

    @Test
    public void emptyListKeepsTheElementsAfterIt() {
        SExpression root = new SExpression("(Node () (Index 2) c)");
        SExpression empty = root.getLeft().getRight();
        assertTrue(empty.isEmpty());
        // Trace: the right of `()` is the cell holding `(Index 2)`; its left is that list, and
        // that list's right is the atom `2`.
        assertEquals("2", empty.getRight().getLeft().getRight().getText());
        assertEquals("c", empty.getRight().getRight().getSymbol());
        // Printing keeps the empty list in place rather than dropping it.
        assertEquals("(a () (b 2) c)", new SExpression("(a () (b 2) c)").toString());
        assertTrue(new SExpression("()").getLeft().isEmpty());
    }

    @Test
    public void toStringIsBalanced() {
        assertEquals("(a (b c) d)", new SExpression("(a (b c) d)").toString());
    }

    /**
     * Input that ends before all brackets close throws.
     */
    @Test(expected = RuntimeException.class)
    public void unbalancedBracketsThrow() {
        new SExpression("(Arabeske (Node (Index 1)");
    }
}
