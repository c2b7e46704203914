/*
 * Turns a click or release on the link list into a selection: the row index picks the link from
 * Arabeske.linkList, the canvas takes that link's mode, the tool choice follows the mode, and
 * drawing restarts.
 */
package net.talleto.arabeske.config;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import net.talleto.arabeske.Adjustable;
import net.talleto.arabeske.Arabeske;

class SelectionMouseAdapter extends MouseAdapter {
  private final ConfigState panel;

  SelectionMouseAdapter(ConfigState panel) {
    this.panel = panel;
  }

  public void mouseClicked(MouseEvent e) {
    int index = ConfigState.getSymbolList(panel).locationToIndex(e.getPoint());
    // locationToIndex gives -1 only for an empty list; a click below the rows maps to the nearest
    // row.
    if (index == -1) {
      // none selected
      return;
    }
    
    Adjustable selection = (Adjustable) (Arabeske.linkList.elementAt(index));
    // mode specific synchronize
    Arabeske.canvas.mode = selection.getMode();
    if (Arabeske.canvas.mode == 0) {
      panel.setSelectedSymbol(null);
    } else {
      panel.setSelectedSymbol(panel.selectTool);
    }
    Arabeske.settings.setSelectedCp(selection);
    Arabeske.canvas.startDrawing();
  }

  public void mouseReleased(MouseEvent e) {
    // the same
    mouseClicked(e);
  }
}
