/*
 * Tool for rectangular links. Its toggle button either starts a fresh empty link in canvas mode 30
 * or clears the selection, and accepts rebuilds a link from a rectangular-link expression. Both
 * paths share createLink, which inserts the link into Arabeske.linkList with an id offset by the
 * tool index and registers that block's placeholder item. syncState and onActivate respond to
 * canvas modes 30 to 34.
 */
package net.talleto.arabeske;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JToggleButton;

import net.talleto.arabeske.config.InterlaceObserver;
import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.util.SExpression;

public class RectLinkTool implements SelectControl {
    private JToggleButton toggleButton = null;
    private int index;

    /**
     * Keyword codes are looked up once, when the class loads, and are compared against expression
     * types in accepts.
     */
    private static final int rectangularLink = SExpression.keywordCode("rectangular-link");
    private static final int xStart = SExpression.keywordCode("x-start");
    private static final int yStart = SExpression.keywordCode("y-start");
    private static final int xEnd = SExpression.keywordCode("x-end");
    private static final int yEnd = SExpression.keywordCode("y-end");
    private static final int disabled = SExpression.keywordCode("disabled");

    private static final int bezierX0 = SExpression.keywordCode("bezier-x0");
    private static final int bezierY0 = SExpression.keywordCode("bezier-y0");
    private static final int bezierX1 = SExpression.keywordCode("bezier-x1");
    private static final int bezierY1 = SExpression.keywordCode("bezier-y1");
    private static final int bezierDisabled = SExpression.keywordCode("bezier-disabled");

    public RectLinkTool(int index) {
        this.index = index;
    }

    public JPanel createPanel() {
        JPanel panel = new JPanel();
        panel.add(toggleButton = new JToggleButton(I18n.loadBundle().getString("Config-Rect")));
        toggleButton.addActionListener(new ActionListener() {
            final SelectControl control = RectLinkTool.this;

            public void actionPerformed(ActionEvent event) {
                // Selecting the button makes this tool both the selected and the active symbol and
                // begins a new link. Deselecting it clears the selected control point and symbol
                // and returns the canvas to mode 0.
                if (toggleButton.isSelected()) {
                    Arabeske.settings.setSelectedSymbol(control);
                    Arabeske.settings.setActiveSymbol(control);
                    startRectLink();
                } else {
                    Arabeske.settings.setSelectedCp(null);
                    Arabeske.settings.setSelectedSymbol(null);
                    Arabeske.canvas.mode = 0;
                    Arabeske.settings.refresh();
                }
            }
        });
        return panel;
    }

    public void setEnabled(boolean enabled) {
        toggleButton.setEnabled(enabled);
    }

    public void setSelected(boolean selected) {
        toggleButton.setSelected(selected);
    }

    public boolean syncState() {
        // Modes 30, 32, 33 and 34 disable the select tool and kill button, and mode 31 enables
        // them; all five of these modes return false. Any other mode returns true and leaves the
        // buttons unchanged.
        switch (Arabeske.canvas.mode) {
            case 30:
            case 32:
            case 33:
            case 34:
                Arabeske.settings.selectTool.setEnabled(false);
                Arabeske.settings.killButton.setEnabled(false);
                return false;
            case 31:
                Arabeske.settings.selectTool.setEnabled(true);
                Arabeske.settings.killButton.setEnabled(true);
                return false;
            default:
                return true;
        }

    }

    public void onShow() {
    }

    public void onActivate() {
        // Only modes 30 to 34 make this tool the selected symbol; other modes leave the selection
        // as it is.
        switch (Arabeske.canvas.mode) {
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
                Arabeske.settings.setSelectedSymbol(this);
                break;
            default:
                break;
        }
    }

    public void reset() {
        Arabeske.canvas.mode = 30;
        startRectLink();
    }

    private void startRectLink() {
        // The link is created and already in the list before the selection is cleared; it is then
        // marked selected, enabled and empty and made the selected control point before the mode
        // switches to 30.
        LinkModel link = createLink();
        Arabeske.clearSelection();
        link.selected = true;
        link.setEnabled(true);
        link.empty = true;
        Arabeske.settings.setSelectedCp(link);
        Arabeske.canvas.mode = 30;
        Arabeske.settings.refresh();
    }

    private LinkModel createLink() {
        // each tool owns a block of 10000 ids; a placeholder item holds the last id of the block
        int seq = Arabeske.nextFreeId() + index * 10000;
        LinkModel link = new LinkModel(seq);
        Arabeske.linkList.insertSorted(link);
        NullCanvasItem.register((index + 1) * 10000 - 1);
        link.addObserver(InterlaceObserver.getInstance());
        return link;
    }

    public void onHide() {
    }

    public boolean accepts(SExpression expr) {
        // Any other expression is rejected before a link is created, so nothing is added to the
        // list.
        if (!expr.isType(rectangularLink))
            return false;

        LinkModel link = createLink();
        Arabeske.clearSelection();
        link.setEnabled(true);
        // Parsed links start enabled and non-empty; a later disabled entry turns enabled off
        // again.
        link.empty = false;
        Arabeske.settings.changed = true;

        // The entries after the type are walked as a list: each cell's left part is one entry,
        // whose right part holds the value.
        SExpression nextConfig = expr.getRight();
        while (nextConfig != null) {
            // The loop stops at an empty cell, the end marker.
            if (nextConfig.isEmpty())
                break;

            SExpression config = nextConfig.getLeft();
            nextConfig = nextConfig.getRight();

            SExpression data = config.getRight();
            // Values are stored in thousandths, so a symbol of 1500 becomes 1.5. Integer.parseInt
            // throws NumberFormatException on a symbol that is not an integer.
            if (config.isType(xStart))
                link.setStartX((double) Integer.parseInt(data.getSymbol()) / 1000.0);
            else if (config.isType(yStart))
                link.setStartY((double) Integer.parseInt(data.getSymbol()) / 1000.0);
            else if (config.isType(xEnd))
                link.setEndX((double) Integer.parseInt(data.getSymbol()) / 1000.0);
            else if (config.isType(yEnd))
                link.setEndY((double) Integer.parseInt(data.getSymbol()) / 1000.0);
            else if (config.isType(bezierX0)) {
                // Any bezier coordinate turns bezier on. Entries apply in order, so a
                // bezier-disabled entry after it turns bezier off again; the last matching entry
                // wins.
                link.setBezier(true);
                link.setBezierX0((double) Integer.parseInt(data.getSymbol()) / 1000.0);
            } else if (config.isType(bezierY0)) {
                link.setBezier(true);
                link.setBezierY0((double) Integer.parseInt(data.getSymbol()) / 1000.0);
            } else if (config.isType(bezierX1)) {
                link.setBezier(true);
                link.setBezierX1((double) Integer.parseInt(data.getSymbol()) / 1000.0);
            } else if (config.isType(bezierY1)) {
                link.setBezier(true);
                link.setBezierY1((double) Integer.parseInt(data.getSymbol()) / 1000.0);
            } else if (config.isType(bezierDisabled))
                link.setBezier(false);
            else if (config.isType(disabled))
                link.setEnabled(false);
        }
        // Unknown keys are skipped, and any rectangular-link expression is reported as accepted.
        return true;
    }
}
