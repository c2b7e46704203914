/*
 * Base for the corner coordinate fields of the background image panel; each field starts showing
 * the integer value it is given.
 */
package net.talleto.arabeske;

abstract class BgImageCoordField extends net.talleto.arabeske.util.IntField {
    private final net.talleto.arabeske.BgImagePanel panel;

    public void commit() {
    }

    public BgImageCoordField(final net.talleto.arabeske.BgImagePanel panel, final int value) {
        super(4);
        this.panel = panel;
        setIntValue(value);
    }
}
