/*
 * Turns mouse press, drag, move and release on the canvas into edits of one LinkModel. press picks
 * the state, drag moves the chosen point as the pointer goes, and release records the finished
 * change as an undoable action and returns to 31. The undo value for a moved handle comes from the
 * anchor saved in press, so a release in 32, 33, 35 or 36 relies on the press before it. Link ends
 * snap to settings.gridLinearStep; bezier control points do not.
 */
package net.talleto.arabeske;

import java.awt.geom.Point2D;

import net.talleto.arabeske.undo.UndoAction;

/**
 * Mouse handling for one LinkModel, switched on the value of Arabeske.canvas.mode. 30 waits for the
 * first click and 34 is drawing a new link. 31 has no handle held. 32 and 33 are moving the start
 * and end points, and 35 and 36 are moving the bezier control points.
 */
public class RectLinkDragTool
{
    /**
     * The single link that every handler reads and writes; it is fixed at construction.
     */
    private LinkModel link;
    /**
     * X position of the handle taken in press, paired with anchorY.
     */
    private double anchorX;
    /**
     * Position of the handle taken in press. The next release records it as the value that revert
     * restores.
     */
    private double anchorY;
    
    public RectLinkDragTool(LinkModel object)
    {
        this.link = object;
    }
    
    /**
     * Acts only at 30. The pointer is rounded with roundTo to step settings.gridLinearStep, and the link
     * collapses to a single point there. Returns false when the point is within 1e-5 of the
     * current start.
     */
    public boolean move(double x, double y)
    {
        // Any mode other than 30 returns false without touching the link.
        if(Arabeske.canvas.mode != 30)
        {
            return false;
        }
        
        link.update();
        // Before any press, the link is a single snapped point that follows the pointer; press at
        // 30 then fixes it as the start.
        double dax = Arabeske.roundTo(x, Arabeske.settings.gridLinearStep);
        double day = Arabeske.roundTo(y, Arabeske.settings.gridLinearStep);
        // empty is set before the early return as well, so it holds even when nothing moved.
        link.empty = true;

        // Nothing to do if the pointer has not moved away from the start point:
        if(Point2D.distance(dax, day, link.getStartX(), link.getStartY()) < 1e-5)
        {
            return false;
        }

        link.setStartX(dax);
        link.setStartY(day);
        link.setEndX(dax);
        link.setEndY(day);
        link.empty = true;

        return true;
    }
    
    /**
     * Ends the gesture started by press. It commits a move or creation as an undo action and
     * returns true, or returns false in any mode that has no gesture to finish.
     */
    public boolean release(double x, double y)
    {
        // Mode 100001 goes back to 31 and refreshes, but records no undo step.
        if(Arabeske.canvas.mode == 100001)
        {
            Arabeske.canvas.mode = 31;
            link.update();
            Arabeske.settings.refresh();
            return true;
        }

        // Spontaneous creation of a new link:
        if(Arabeske.canvas.mode == 34)
        {
            // The end is snapped the same way press snapped the start.
            double dax = Arabeske.roundTo(x, Arabeske.settings.gridLinearStep);
            double day = Arabeske.roundTo(y, Arabeske.settings.gridLinearStep);

            // The recorded start and new end let perform rebuild the whole link, not just the end
            // that drag has been moving.
            double oldValueStartX = link.getStartX();
            double oldValueStartY = link.getStartY();
            final double newValueEndX = dax;
            final double newValueEndY = day;
            
            Arabeske.settings.refresh();
            
            // Finish creating the new link:
            
            Arabeske.undoManager.execute(new UndoAction("Create link")
            {
                private final double oldStartX_ = oldValueStartX;
                private final double oldStartY_ = oldValueStartY;
                private final double newX_ = newValueEndX;
                private final double newY_ = newValueEndY;
                
                public void perform()
                {
                    link.setStartX(oldStartX_);
                    link.setStartY(oldStartY_);
                    link.setEndX(newX_);
                    link.setEndY(newY_);
                    Arabeske.settings.setSelectedCp(link);
                    link.setRemoved(false);
                }
                
                // Undo does not delete the link. It marks the link removed and clears the
                // selection, so perform can bring back the same object.
                public void revert()
                {
                    Arabeske.settings.setSelectedCp(null);
                    link.setRemoved(true);
                }
            });
            
            // After a create, the tool goes to 31 so the next press can grab a handle of the new
            // link.
            Arabeske.canvas.mode = 31;
            Arabeske.settings.refresh();
            return true;
        }
        
        // Copied into finals so the anonymous actions below keep this press's anchor even after
        // later presses overwrite the fields.
        final double oldAnchorX = anchorX;
        final double oldAnchorY = anchorY;
        
        switch(Arabeske.canvas.mode)
        {
        // drag has already moved the start point. The current position is the redo value and the
        // anchor from press is the undo value.
        case 32:
            {
                // The mode returns to 31 before the action is recorded, so the next press can grab
                // any handle again.
                Arabeske.canvas.mode = 31;
                Arabeske.settings.refresh();
                
                // Modification of a link end:
                
                final double newStartX = link.getStartX();
                final double newStartY = link.getStartY();
                
                Arabeske.undoManager.execute(new UndoAction("Move link")
                {
                    private final double startX_ = newStartX;
                    private final double startY_ = newStartY;
                    private final double anchorX_ = oldAnchorX;
                    private final double anchorY_ = oldAnchorY;

                    public void perform()
                    {
                        link.setStartX(startX_);
                        link.setStartY(startY_);
                    }
                    
                    public void revert()
                    {
                        link.setStartX(anchorX_);
                        link.setStartY(anchorY_);
                    }
                });
                return true;
            }
            
        // Same pattern as 32, applied to the end point.
        case 33:
            {
                Arabeske.canvas.mode = 31;
                Arabeske.settings.refresh();
                
                // Modification of a link end:
                
                final double newEndX = link.getEndX();
                final double newEndY = link.getEndY();
                
                Arabeske.undoManager.execute(new UndoAction("Move link")
                {
                    private final double endX_ = newEndX;
                    private final double endY_ = newEndY;
                    private final double anchorX_ = oldAnchorX;
                    private final double anchorY_ = oldAnchorY;
                    
                    public void perform()
                    {
                        link.setEndX(endX_);
                        link.setEndY(endY_);
                    }
                    
                    public void revert()
                    {
                        link.setEndX(anchorX_);
                        link.setEndY(anchorY_);
                    }
                });
                return true;
            }

        // Control point Q0: the redo value is the unsnapped position that drag left, and the undo
        // value is the anchor.
        case 35:
            {
                Arabeske.canvas.mode = 31;
                Arabeske.settings.refresh();
                
                final double newBezierX0 = link.getBezierX0();
                final double newBezierY0 = link.getBezierY0();
                
                Arabeske.undoManager.execute(new UndoAction("Move link")
                {
                    private final double bezierX0_ = newBezierX0;
                    private final double bezierY0_ = newBezierY0;
                    private final double anchorX_ = oldAnchorX;
                    private final double anchorY_ = oldAnchorY;
                    
                    public void perform()
                    {
                        link.setBezierX0(bezierX0_);
                        link.setBezierY0(bezierY0_);
                    }
                    
                    public void revert()
                    {
                        link.setBezierX0(anchorX_);
                        link.setBezierY0(anchorY_);
                    }
                });
                return true;
            }
            
	// Control point Q1, handled as in 35.
	case 36:
            {
                Arabeske.canvas.mode = 31;
                Arabeske.settings.refresh();
                
                final double newBezierX1 = link.getBezierX1();
                final double newBezierY1 = link.getBezierY1();
                
                Arabeske.undoManager.execute(new UndoAction("Move link")
                {
                    private final double bezierX1_ = newBezierX1;
                    private final double bezierY1_ = newBezierY1;
                    private final double anchorX_ = oldAnchorX;
                    private final double anchorY_ = oldAnchorY;
                    
                    public void perform()
                    {
                        link.setBezierX1(bezierX1_);
                        link.setBezierY1(bezierY1_);
                    }

                    public void revert()
                    {
                        link.setBezierX1(anchorX_);
                        link.setBezierY1(anchorY_);
                    }
                });
                return true;
            }
        }
        
        // Every other mode, including 30 and 31, has nothing to record.
        return false;
    }

    /**
     * Moves the point chosen by the current mode to the pointer and returns true. Returns false
     * for moves under 1e-5 and for any other mode, including 30 and 31.
     */
    public boolean drag(double x, double y)
    {
        // Snapped values are used only for the link ends; the bezier branches below compare
        // against and set the raw x and y.
        double dax = Arabeske.roundTo(x, Arabeske.settings.gridLinearStep);
        double day = Arabeske.roundTo(y, Arabeske.settings.gridLinearStep);
        
        if(Arabeske.canvas.mode == 34)
        {
            // A move under 1e-5 returns false before link.update is called.
            if(Point2D.distance(link.getEndX(), link.getEndY(), dax, day) < 1e-5)
            {
                return false;
            }
            
            link.update();
            
            // Modes 34 and 33 both move the end point; they differ only in what release does
            // afterwards.
            link.setEndX(dax);
            link.setEndY(day);
            
            return true;
        }
        else if(Arabeske.canvas.mode == 32)
        {
            if(Point2D.distance(link.getStartX(), link.getStartY(), dax, day) < 1e-5)
            {
                return false;
            }
            
            link.update();
            
            link.setStartX(dax);
            link.setStartY(day);
            
            return true;
        }
        else if(Arabeske.canvas.mode == 33)
        {
            if(Point2D.distance(link.getEndX(), link.getEndY(), dax, day) < 1e-5)
            {
                return false;
            }
            
            link.update();
            
            link.setEndX(dax);
            link.setEndY(day);

            return true;
        }
        else if(Arabeske.canvas.mode == 35)
        {
            if(Point2D.distance(x, y, link.getBezierX0(), link.getBezierY0()) < 1e-5)
            {
                return false;
            }
            
            link.update();
            
            // Control points follow the raw pointer, so they can sit off the grid that the ends
            // use.
            link.setBezierX0(x);
            link.setBezierY0(y);
            
            return true;
        }
        else if(Arabeske.canvas.mode == 36)
        {
            if(Point2D.distance(x, y, link.getBezierX1(), link.getBezierY1()) < 1e-5)
            {
                return false;
            }
            
            link.update();
            
            link.setBezierX1(x);
            link.setBezierY1(y);
            
            return true;
        }
        
        return false;
    }

    /**
     * Returns 1001 when the press started a new link or grabbed a handle, 1003 when it hit empty
     * space in mode 31, and 1002 when the mode is neither 30 nor 31.
     */
    public int press(double x, double y)
    {
        if(Arabeske.canvas.mode == 30)
        {
            link.update();
            
            double dax = Arabeske.roundTo(x, Arabeske.settings.gridLinearStep);
            double day = Arabeske.roundTo(y, Arabeske.settings.gridLinearStep);
            
            link.setStartX(dax);
            link.setStartY(day);
            link.setEndX(dax);
            link.setEndY(day);
            Arabeske.canvas.mode = 34;
            
            // Starts a new link as a single point at the rounded position. Value 34 then lets
            // drag stretch the end.
            return 1001;
        }
        else if(Arabeske.canvas.mode == 31)
        {
            // Distances use the unsnapped pointer; a handle counts as hit within 0.03.
            double startd = Point2D.distance(x, y, link.getStartX(), link.getStartY());
            double endd = Point2D.distance(x, y, link.getEndX(), link.getEndY());
            
            // 1e20 keeps absent control points from being chosen, so without a bezier only the
            // start or end can win.
            double c0d = 1e20, c1d = 1e20;
            if(link.hasBezier()) {c0d = Point2D.distance(x, y, link.getBezierX0(), link.getBezierY0());}
            if(link.hasBezier()) {c1d = Point2D.distance(x, y, link.getBezierX1(), link.getBezierY1());}

            // Only nearby link ends be accepted.
            
            if((startd < 0.03) || (endd < 0.03) || (c0d < 0.03) || (c1d < 0.03))
            {
                // Ties go to the earlier test: start before end, end before Q0, Q0 before Q1. With
                // startd 0.02 and endd 0.01, the end is taken and the mode becomes 33.
                if((startd <= endd) && (startd <= c0d) && (startd <= c1d))
                {
                    Arabeske.canvas.mode = 32; // start point was clicked
                    anchorX = link.getStartX();
                    anchorY = link.getStartY();
                }
                else if((endd <= startd) && (endd <= c0d) && (endd <= c1d))
                {
                    Arabeske.canvas.mode = 33; // end point was clicked
                    anchorX = link.getEndX();
                    anchorY = link.getEndY();
                }
                else if((c0d <= startd) && (c0d <= endd) && (c0d <= c1d))
                {
                    Arabeske.canvas.mode = 35; // bezier Q0 control point was clicked
                    anchorX = link.getBezierX0();
                    anchorY = link.getBezierY0();
                }
                else
                {
                    Arabeske.canvas.mode = 36; // bezier Q1 control point was clicked
                    anchorX = link.getBezierX1();
                    anchorY = link.getBezierY1();
                }
                
                return 1001;
            }
            else
            {
                // clicked empty space
                Arabeske.clearSelection();
                // A press away from every handle clears the selection and sets mode 100000.
                Arabeske.canvas.mode = 100000;
            }
            
            return 1003;
        }
        
        return 1002;
    }
}
