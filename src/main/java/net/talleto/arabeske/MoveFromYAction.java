package net.talleto.arabeske;

/** Class MoveFromYAction. Is used for undo. */

class MoveFromYAction extends net.talleto.arabeske.undo.UndoAction
{ private final FromYField yField;
 /**
  * The constructor takes the new value before the old one. Swapping them would invert undo and
  * redo.
  */
 private final double newValue;
 private final double oldValue;
  
 /** Constructor. @param s String @param newValue double @param oldValue double */
 
 MoveFromYAction(FromYField yField, String s, double newValue, double oldValue)
 { super(s);
  this.yField=yField;
  this.newValue=newValue;
  this.oldValue=oldValue;
 }

 public void perform()
 {
 	// Perform applies newValue and revert applies oldValue to the link that owns the field.
 	LinkPanel.getLink(FromYField.getOwner(yField)).setStartY(newValue);
 }
 
 public void revert()
 {
 	LinkPanel.getLink(FromYField.getOwner(yField)).setStartY(oldValue);
 }
}
