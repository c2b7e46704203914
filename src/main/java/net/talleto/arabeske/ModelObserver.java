/*
 * Keeps a LinkPanel2 in step with its Link. On each notification it compares the model with the
 * panel's cached last* values and touches only the widgets whose values differ, storing the new
 * value in the cache before the widget. Those caches are also what FromAngleField, ToAngleField
 * and the combo listeners compare user edits against, so a model change is not recorded as an edit
 * again.
 */
package net.talleto.arabeske;

import java.util.Observable;
import java.util.Observer;

class ModelObserver
  implements Observer {
    private final LinkPanel2 owner;

    ModelObserver(LinkPanel2 owner) {
        this.owner = owner;
    }

  public void update(Observable observable, Object arg) {
     // Enabled is compared with the check box itself rather than a cache. setSelected fires no
     // action event, so EnabledBoxListener adds no undo step.
     if (LinkPanel2.getModel(owner).isEnabled() != owner.enabledBox.isSelected())
       owner.enabledBox.setSelected(LinkPanel2.getModel(owner).isEnabled());

     // setLastValid returns its argument, so one call stores the flag and feeds setTargetValid.
     // When the flag is false, setTargetValid colours the field red and may show a warning dialog.
     if (LinkPanel2.getModel(owner).isValid() != LinkPanel2.getLastValid(owner))
       LinkPanel2.setTargetValid(owner, LinkPanel2.setLastValid(owner, LinkPanel2.getModel(owner).isValid()));

     // A change to the Bézier setting updates the check box and enables or disables all four
     // control point fields together.
     if (LinkPanel2.getModel(owner).hasBezier() != LinkPanel2.getLastBezier(owner)) {
       LinkPanel2.setLastBezier(owner, LinkPanel2.getModel(owner).hasBezier());

       owner.bezierBox.setSelected(LinkPanel2.getLastBezier(owner));
       LinkPanel2.getC1UField(owner).setEnabled(LinkPanel2.getLastBezier(owner));
       LinkPanel2.getC1VField(owner).setEnabled(LinkPanel2.getLastBezier(owner));
       LinkPanel2.getC2UField(owner).setEnabled(LinkPanel2.getLastBezier(owner));
       LinkPanel2.getC2VField(owner).setEnabled(LinkPanel2.getLastBezier(owner));
     }

     // Model BezierU0 and BezierV0 are cached in lastU1 and lastV1, and BezierU1 and BezierV1 in
     // lastU2 and lastV2. Each setLast* returns the value it stored, and that value is then
     // displayed.
     if (LinkPanel2.getModel(owner).getBezierU0() != LinkPanel2.getLastU1(owner))
       LinkPanel2.getC1UField(owner).setDisplayValue(LinkPanel2.setLastU1(owner, LinkPanel2.getModel(owner).getBezierU0()));

     if (LinkPanel2.getModel(owner).getBezierV0() != LinkPanel2.getLastV1(owner))
       LinkPanel2.getC1VField(owner).setDisplayValue(LinkPanel2.setLastV1(owner, LinkPanel2.getModel(owner).getBezierV0()));

     if (LinkPanel2.getModel(owner).getBezierU1() != LinkPanel2.getLastU2(owner))
       LinkPanel2.getC2UField(owner).setDisplayValue(LinkPanel2.setLastU2(owner, LinkPanel2.getModel(owner).getBezierU1()));

     if (LinkPanel2.getModel(owner).getBezierV1() != LinkPanel2.getLastV2(owner))
       LinkPanel2.getC2VField(owner).setDisplayValue(LinkPanel2.setLastV2(owner, LinkPanel2.getModel(owner).getBezierV1()));

     // The from angle is shown with showValue, while the to angle below is written as plain
     // Double.toString text.
     if (LinkPanel2.getModel(owner).getStartAngle() != LinkPanel2.getLastFromAngle(owner)) {
       LinkPanel2.setLastFromAngle(owner, LinkPanel2.getModel(owner).getStartAngle());
       LinkPanel2.getFromAngleField(owner).showValue(LinkPanel2.getLastFromAngle(owner));
     }

     if (LinkPanel2.getModel(owner).getStartNode() != LinkPanel2.getLastFromIndex(owner)) {
       // The cache is updated before setSelectedItem. The item event this fires then finds
       // lastFromIndex equal to the selection, so FromComboListener records no new undo step.
       // Model index 0 selects item "1" with series colour 0.
       LinkPanel2.setLastFromIndex(owner, LinkPanel2.getModel(owner).getStartNode());
       LinkPanel2.getFromCombo(owner).setSelectedItem(String.valueOf(LinkPanel2.getLastFromIndex(owner)+1));
       LinkPanel2.getFromCombo(owner).setBackground(Arabeske.getSeriesColor(LinkPanel2.getLastFromIndex(owner)));
     }

     if (LinkPanel2.getModel(owner).getEndAngle() != LinkPanel2.getLastToAngle(owner)) {
       LinkPanel2.setLastToAngle(owner, LinkPanel2.getModel(owner).getEndAngle());
       LinkPanel2.getToAngleField(owner).setText(Double.toString(LinkPanel2.getLastToAngle(owner)));
     }

     if (LinkPanel2.getModel(owner).getEndNode() != LinkPanel2.getLastToIndex(owner)) {
       // The same ordering lets ToComboListener see its cached index already equal to the new
       // selection.
       LinkPanel2.setLastToIndex(owner, LinkPanel2.getModel(owner).getEndNode());
       LinkPanel2.getToCombo(owner).setSelectedItem(String.valueOf(LinkPanel2.getLastToIndex(owner)+1));
       LinkPanel2.getToCombo(owner).setBackground(Arabeske.getSeriesColor(LinkPanel2.getLastToIndex(owner)));
     }

     // The target is tracked by node number and self flag together, so switching to or from a self
     // target updates the field even if the number is the same.
     if (LinkPanel2.getModel(owner).getTargetNode() != LinkPanel2.getLastTarget(owner) ||
	 LinkPanel2.getModel(owner).isTargetSelf() != LinkPanel2.isLastSelf(owner)) {
	LinkPanel2.setLastTarget(owner, LinkPanel2.getModel(owner).getTargetNode());
	LinkPanel2.setLastSelf(owner, LinkPanel2.getModel(owner).isTargetSelf());

	if (LinkPanel2.isLastSelf(owner))
	  LinkPanel2.getTargetField(owner).setText("SELF");
	else
	  LinkPanel2.getTargetField(owner).setText(Integer.toString(LinkPanel2.getLastTarget(owner)));
     }
  }
}
