/*
 * Provides the toolbar toggle and editing-mode hooks for polar links, and rebuilds polar links
 * from a parsed token tree. createPanel builds the toggle; selecting it makes this object the
 * frame's current tool and starts a new link, while deselecting clears the selection and sets the
 * global status mode to 0. update, refresh and onExit read the shared Arabeske.status.mode and
 * node list to switch the center buttons and toggle on or off. newLink is shared by interactive
 * creation and by load, so both register the link in the same global lists.
 */
package net.talleto.arabeske;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JToggleButton;

import net.talleto.arabeske.config.ConfigObserver;
import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.util.TokenTree;
import net.talleto.arabeske.util.Version;

/**
 * A <code>PolarLinkMode</code> is the editing mode for <code>PolarLink</code>s.
 */
public class PolarLinkMode implements Tool {
    /**
     * Stays null until createPanel runs, so setEnabled, setSelected and onExit all need
     * createPanel to have been called first.
     */
    private JToggleButton polarToggle = null;
    /**
     * Picks this mode's block of link ids: see newLink.
     */
    private int linkIndex;

    /**
     * Files saved before this version used different node numbering; load compares the file
     * version against it.
     */
    private static final Version version = new Version("1.1.2");
    /**
     * Keyword ids are looked up once, when the class loads, and load matches token types against
     * them.
     */
    private static final int polarLinkKey = TokenTree.keywordId("polar-link");
    private static final int startNodeKey = TokenTree.keywordId("start-node");
    private static final int endNodeKey = TokenTree.keywordId("end-node");
    private static final int startAngleKey = TokenTree.keywordId("start-angle");
    private static final int endAngleKey = TokenTree.keywordId("end-angle");
    private static final int targetKey = TokenTree.keywordId("target");
    private static final int selfKey = TokenTree.keywordId("self");
    private static final int disabledKey = TokenTree.keywordId("disabled");
    private static final int bezierU0Key = TokenTree.keywordId("bezier-u0");
    private static final int bezierV0Key = TokenTree.keywordId("bezier-v0");
    private static final int bezierU1Key = TokenTree.keywordId("bezier-u1");
    private static final int bezierV1Key = TokenTree.keywordId("bezier-v1");
    private static final int bezierDisabledKey = TokenTree.keywordId("bezier-disabled");

    public PolarLinkMode(int linkIndex) {
        this.linkIndex = linkIndex;
        Arabeske.messages.preload("Link-Msg-Illegal-Target");
    }

    public JPanel createPanel() {
        JPanel linkPanel = new JPanel();
        linkPanel.add(this.polarToggle 
                      = new JToggleButton(I18n.loadBundle().getString("Config-Polar")));
        this.polarToggle.addActionListener(new ActionListener() {
            private final Tool tool;
            private final PolarLinkMode mode;
	    
            {
                // The instance initializer binds the enclosing mode, so the handler can pass it to
                // the frame as the active Tool.
                this.mode = PolarLinkMode.this;
                this.tool = (Tool)PolarLinkMode.this;
            }
	    
            public void actionPerformed(ActionEvent e) {
                // Selecting the toggle enters the mode and creates a link at once; deselecting
                // leaves with no current tool and a refreshed view.
                if (mode.polarToggle.isSelected()) {
                    Arabeske.frame.setCurrentTool(tool);
                    Arabeske.frame.activateTool(tool);
                    mode.addPolarLink();
                } else {
                    Arabeske.frame.setSelection((Drawable)null);
                    Arabeske.frame.setCurrentTool(null);
                    Arabeske.status.mode = 0;
                    Arabeske.frame.refreshView();
                }
            }
        });
        return linkPanel;
    }

    public void setEnabled(boolean b) {
        this.polarToggle.setEnabled(b);
    }

    public void setSelected(boolean b) {
        this.polarToggle.setSelected(b);
    }

    public boolean update() {
        // Modes 20 to 23 belong to this tool and return false, with the center buttons enabled
        // only in mode 21; any other mode returns true.
        switch (Arabeske.status.mode) {
        case 20:
        case 22:
        case 23:
            Arabeske.frame.centerButtons.setButtonsEnabled(false);
            Arabeske.frame.centerButton.setEnabled(false);
            return false;
        case 21:
            Arabeske.frame.centerButtons.setButtonsEnabled(true);
            Arabeske.frame.centerButton.setEnabled(true);
            return false;
        default:
            return true;
        }
    }

    public void onExit() {
        boolean foundNode = false;
        // Looks for at least one node that is not hidden; an empty node list leaves foundNode
        // false.
        for (int i=0; i<Arabeske.nodes.size(); ++i) {
            if ( ! ((ArabeskeNode)Arabeske.nodes.elementAt(i)).hidden) {
                foundNode = true;
                break;
            }
        }
        // The toggle can only stay enabled, never be turned on here: it remains enabled only if it
        // already was and a visible node exists.
        setEnabled(this.polarToggle.isEnabled() && foundNode);
    }

    public void refresh() {
        // In modes 20 to 23 this mode makes itself the frame's current tool again; other modes
        // leave the current tool unchanged.
        switch (Arabeske.status.mode) {
        case 20:
        case 21:
        case 22:
        case 23:
            Arabeske.frame.setCurrentTool(this);
            break;
        default:
        }
    }

    public void startCreate() {
        Arabeske.status.mode = 20;
        addPolarLink();
    }

    public void addPolarLink() {
        PolarLink link = newLink();
        link.defaulted=true;
        link.active = true;
        link.setEnabled(true);
        Arabeske.frame.setSelection(link);
        Arabeske.status.mode = 20;
    }

    private PolarLink newLink() {
        // The id is offset by 10000 per link index, e.g. nextId 7 with linkIndex 2 gives 20007.
        int id = Arabeske.nextId() +
            this.linkIndex * 10000;
        PolarLink l = new PolarLink(id);
        Arabeske.links.addElement(l);
        Arabeske.linkList.addLink(l);
        PolarLink.refreshAll();
        // Registers the top id of this index's block, e.g. (2 + 1) * 10000 - 1 = 29999 for
        // linkIndex 2.
        NullCanvasItem.addPoint((this.linkIndex + 1)*10000 - 1);
        l.addObserver(ConfigObserver.getInstance());
        return l;
    }

    public void onEnter() {
        // nothing
    }

    public boolean load(TokenTree tree) {
        // A tree of any other type returns false without creating a link.
        if( ! tree.hasType(polarLinkKey))
            return false;

        // create a new link
        PolarLink link = newLink();
        link.defaulted = false;
        Arabeske.update();
        Arabeske.frame.dirty = true;
        // Each sibling entry holds a key token as its child and the value as that child's sibling;
        // the loop stops at the end or at the first empty entry, and unknown keys are skipped.
        TokenTree cur = tree.getSibling();
        while (cur != null) {
            if (cur.isEmpty())
                break;
            TokenTree stype = cur.getChild();
            // The cursor moves on before the value is parsed, so every branch below can act on
            // stype and sval alone.
            cur = cur.getSibling();
            TokenTree sval = stype.getSibling();
            if (stype.hasType(startNodeKey)) {
                // Newer files store 1-based node numbers, e.g. "5" becomes index 4; for files
                // older than 1.1.2 the increment below keeps the stored 5.
                int from = Integer.parseInt(sval.getLabel()) - 1;

                // compensate for migrating from version < 1.1.2
                if (Arabeske.frame.getFileVersion().compareTo(version) < 0) {
                    ++from;
                }

                // A start node that does not exist stops the load with false.
                if (Arabeske.getNode(from) == null)
                    return false;
                link.setFromNode(from);
            } else if (stype.hasType(startAngleKey)) {
                link.setFromAngle(Double.parseDouble(sval.getLabel()));
            } else if (stype.hasType(endNodeKey)) {
                int to = Integer.parseInt(sval.getLabel()) - 1;

                // compensate for migrating from version < 1.1.2
                if (Arabeske.frame.getFileVersion().compareTo(version) < 0) {
                    ++to;
                }

                if (Arabeske.getNode(to) == null)
                    return false;
                link.setToNode(to);
            } else if (stype.hasType(endAngleKey)) {
                link.setToAngle(Double.parseDouble(sval.getLabel()));
            } else if (stype.hasType(targetKey)) {
                // The keyword self targets the link itself; a numeric target is applied only if
                // isAngleValid accepts it, and is otherwise ignored.
                if (sval.hasType(selfKey)) {
                    link.setTargetSelf();
                } else {
                    int to = Integer.parseInt(sval.getLabel());
                    if (link.isAngleValid(to)) {
                        link.setTargetNode(to);
                    }
                }
            } else if (stype.hasType(bezierU0Key)) {
                link.setBezierEnabled(true);
                // Bezier parameters are stored as integers in thousandths, e.g. "1250" gives 1.25,
                // and any of the four keys turns the curve on.
                link.setBezierU0(Integer.parseInt(sval.getLabel()) / 1000.0);
            } else if (stype.hasType(bezierV0Key)) {
                link.setBezierEnabled(true);
                link.setBezierV0(Integer.parseInt(sval.getLabel()) / 1000.0);
            } else if (stype.hasType(bezierU1Key)) {
                link.setBezierEnabled(true);
                link.setBezierU1(Integer.parseInt(sval.getLabel()) / 1000.0);
            } else if (stype.hasType(bezierV1Key)) {
                link.setBezierEnabled(true);
                link.setBezierV1(Integer.parseInt(sval.getLabel()) / 1000.0);
            } else if (stype.hasType(bezierDisabledKey)) {
                link.setBezierEnabled(false);
            } else if (stype.hasType(disabledKey)) {
                // Applied in file order, so a later bezier key can turn the curve back on after
                // bezier-disabled has turned it off.
                link.setEnabled(false);
            }
        }
        return true;
    }
}
