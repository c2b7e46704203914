/*
 * Adds one background image to the drawing from a button, or reads it back from a saved
 * s-expression. The model is static, so every instance shares one image: createModel and accepts
 * stop early once it exists, and onShow then disables the button. Both paths give the image the id
 * index * 10000 + 1 and insert it into the link list.
 */
package net.talleto.arabeske;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.util.SExpression;

public class BackgroundImageTool implements SelectControl {
    private JToggleButton toggleButton = null;

    private int index = 0;
    protected static BackgroundImage model = null;

    private static final int backgroundImageKey = SExpression.keywordCode("background-image");
    private static final int c1XKey = SExpression.keywordCode("c1-x");
    private static final int c1YKey = SExpression.keywordCode("c1-y");
    private static final int c2XKey = SExpression.keywordCode("c2-x");
    private static final int c2YKey = SExpression.keywordCode("c2-y");
    private static final int gammaKey = SExpression.keywordCode("gamma");
    private static final int pathKey = SExpression.keywordCode("path");

    public JPanel createPanel() {
	JPanel panel;

	panel = new JPanel();
	panel.add(toggleButton = new JToggleButton(I18n.loadBundle().getString("BgImage-FactoryButton")));

	final SelectControl control = this;
	final BackgroundImageTool tool = this;
	// The button only acts when the program is not an applet.
	if (!Arabeske.isApplet())
	    toggleButton.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			if (tool.toggleButton.isSelected()) {
			    Arabeske.settings.setSelectedSymbol(null);
			    Arabeske.settings.setActiveSymbol(control);

			    // createModel sets mode 0, but mode 40 is set right after, so the tool is left
			    // ready for a corner drag even when no image was chosen.
			    tool.createModel();

			    Arabeske.canvas.mode = 40;
			    Arabeske.settings.refresh();

			    // The button is cleared at once, so it acts as a push button.
			    tool.setSelected(false);
			}
		    }
                });

	return panel;
    }

    public void setEnabled(boolean e) {
	toggleButton.setEnabled(e);
    }

    public void setSelected(boolean s) {
	toggleButton.setSelected(s);
    }

    public void reloadImage() {
	if (model != null)
	    model.reload();
    }

    public boolean syncState() {
	Arabeske.settings.killButton.setEnabled(true);
	return true;
    }

    public void onShow() {
	if (model != null)
	    setEnabled(false);
    }

    public void onActivate() {
	// In any of the tool's three modes it marks itself as the selected symbol; other modes leave
	// the selection alone.
	switch (Arabeske.canvas.mode) {
	case 41:
	case 42:
	case 40:
	    Arabeske.settings.setSelectedSymbol(this);
	    break;
	}
    }

    public void reset() {
    }

    private void createModel() {
	if (model != null) {
	    return;
	}

	// Index 2, for example, gives id 20001.
	model = new BackgroundImage(index * 10000 + 1, true);
	// A cancelled choice or an image that fails to load adds nothing.
	if (model.getImageHolder().getImage() == null) {
	    model = null;
	    return;
	}

	Arabeske.clearSelection();
	Arabeske.linkList.insertSorted(model);

	Arabeske.settings.setSelectedCp(model);

	Arabeske.canvas.mode = 0;
	Arabeske.settings.refresh();

	Arabeske.canvas.redraw();

	model.setEnabled(true);
    }

    public void onHide() {
    }

    public BackgroundImageTool(int index) {
	this.index = index;
    }

    public boolean accepts(SExpression l) {
	if (!l.isType(backgroundImageKey))
	    return false;

	// A further background-image entry is still accepted, but its values are not read.
	if (model != null)
	    return true;

	model = new BackgroundImage(index * 10000 + 1, false);
	model.setEnabled(true);
	Arabeske.settings.changed = true;

	SExpression c;

	// Each element's left cell is a (key . value) pair; keys not matched below are skipped.
	for (c = l.getRight();
	     c != null;
	     ) {
	    SExpression l2;
	    l2 = c.getLeft();

	    // The loop stops at the empty cell that ends the list, after the entries before it are
	    // read.
	    if (c.isEmpty())
		break;
	    c = c.getRight();

	    SExpression arg = l2.getRight();

	    if (l2.isType(pathKey)) {
                // The file's Version is compared part by part, so 1.1.10 is newer than 1.1.8. Older
                // files store the path as plain text, newer ones in hex.
                if (Arabeske.settings.getFileVersion().compareTo("1.1.8") < 0)
                    model.getImageHolder().loadImage(arg.getSymbol());
                else
                    model.getImageHolder().loadImage(SExpression.fromHex(arg.getSymbol()));

		// A failed load only warns; the model is still inserted, without an image.
		if (model.getImageHolder().getImage() == null) {
		    JOptionPane.showMessageDialog(null, I18n.loadBundle().getString("BgImage-Error-ParsingError"),
						  I18n.loadBundle().getString("BgImage-Error-ParsingErrorTitle"),
						  JOptionPane.WARNING_MESSAGE);
		}
	    }

	    // A malformed number throws NumberFormatException out of accepts before the model is
	    // inserted.
	    if (l2.isType(c1XKey))
		model.setCorner1X(Integer.parseInt(arg.getSymbol()));

	    if (l2.isType(c1YKey))
		model.setCorner1Y(Integer.parseInt(arg.getSymbol()));

	    if (l2.isType(c2XKey))
		model.setCorner2X(Integer.parseInt(arg.getSymbol()));

	    if (l2.isType(c2YKey))
		model.setCorner2Y(Integer.parseInt(arg.getSymbol()));

	    // The stored value is scaled by 100/3 and truncated, so 1.5 becomes 50.
	    if (l2.isType(gammaKey))
		model.setGamma((int) (Double.parseDouble(arg.getSymbol()) * 100.0 / 3.0));
        }

        Arabeske.linkList.insertSorted(model);
        return true;
    }
}
