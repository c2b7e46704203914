package net.talleto.arabeske.util;

import static org.junit.Assert.*;

import org.junit.Test;

/** Thousandths fields (thickness, grid step, radius ...): typing, validation and the commit hook. */
public class ValueFieldTest {

    static class Field extends ScaledDecimalField {
        double value = 0.02;
        int commits;

        public void applyValue(double v) {
            value = v;
            setDisplayValue(v);
        }

        public double getValue() {
            return value;
        }

        public void commit() {
            commits++;
        }

        public boolean acceptsValue(double thousandths) {
            return thousandths >= 0;
        }
    }

    @Test
    public void validValueIsAppliedAndCommittedOthersRestored() {
        Field field = new Field();
        field.setText("2x5");
        assertEquals("25", field.getText());
        field.reformat();
        assertEquals(0.025, field.value, 1e-9);
        assertEquals(1, field.commits);

        field.setText("-5");
        field.reformat();
        assertEquals(0.025, field.value, 1e-9);
        assertEquals("25", field.getText());
        assertEquals(1, field.commits);

        field.setText("-");
        field.reformat();
        assertEquals("25", field.getText());
        assertEquals(1, field.commits);
    }
}
