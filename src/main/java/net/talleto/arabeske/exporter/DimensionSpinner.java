/*
 * A five-column integer field tied to a PngExporter and seeded with an initial value; commit does
 * nothing.
 */
package net.talleto.arabeske.exporter;

import net.talleto.arabeske.util.IntField;

  abstract class DimensionSpinner extends IntField {

    private final PngExporter owner;

    public void commit () {
      };

    public DimensionSpinner (PngExporter owner,int l) {
      super (5);
      this.owner = owner;
      setIntValue (l);
      }
    }
