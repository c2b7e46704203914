package net.talleto.arabeske;

import net.talleto.arabeske.undo.UndoAction;

/** Class MoveToXAction. Is used for undo. */

class MoveToXAction extends UndoAction
{ private final ToXField xField;
 /**
  * The constructor takes the new value before the old one. Swapping them would invert undo and
  * redo.
  */
 private final double newValue;
 private final double oldValue;
  
 /** Constructor. @param s String @param newValue double @param oldValue double */
 
 MoveToXAction(ToXField xField, String s, double newValue, double oldValue)
 { super(s);
  // The field is stored rather than the link, so the link is resolved through ToXField.getOwner
  // when the step runs.
  this.xField=xField;
  this.newValue=newValue;
  this.oldValue=oldValue;
 }

 public void perform()
 {
 	// Perform applies newValue and revert applies oldValue to the link that owns the field.
 	LinkPanel.getLink(ToXField.getOwner(xField)).setEndX(newValue);
 }
 
 public void revert()
 {
 	LinkPanel.getLink(ToXField.getOwner(xField)).setEndX(oldValue);
 }
}
