package net.talleto.arabeske;

import net.talleto.arabeske.undo.UndoAction;

/** Class RadiusEdit. Is used for undo. */

class RadiusEdit extends UndoAction
{ private final ToXField xField;
 private final double newValue;
 private final double oldValue;
  
 /** Constructor. @param s String @param newValue double @param oldValue double */
 
 RadiusEdit(ToXField xField, String s, double newValue, double oldValue)
 { super(s);
  this.xField=xField;
  this.newValue=newValue;
  this.oldValue=oldValue;
 }

 public void undo()
 {
 	// Undo applies newValue and redo applies oldValue to the link that owns the field.
 	LinkPanel.getLink(ToXField.getOwner(xField)).setRadius(newValue);
 }
 
 public void redo()
 {
 	LinkPanel.getLink(ToXField.getOwner(xField)).setRadius(oldValue);
 }
}
