/*
 * Drives the creation and loading of polar links for one tool slot, given by index. createPanel
 * builds a toggle. Selecting it makes this tool the selected and active symbol and starts a fresh
 * empty link, with canvas.mode at 20. syncState and onActivate then read modes 20 to 23 to keep
 * this tool and the settings controls in step. accepts turns a saved (polar-link ...) list into a
 * new link. Both routes build the link through createLink, which takes an id from the slot's block
 * of 10000 and enters the link in the global link lists.
 */
package net.talleto.arabeske;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JToggleButton;

import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.util.SExpression;
import net.talleto.arabeske.util.Version;

public class PolarLinkTool implements SelectControl
{
    private JToggleButton polarToggle = null;
    /**
     * Tool slot number; createLink offsets link ids by 10000 per slot.
     */
    private int           index;

    /**
     * accepts uses node numbers from files older than this as indices directly, and treats node
     * numbers from newer files as 1-based.
     */
    private static final Version VERSION = new Version("1.1.2");
    
    public PolarLinkTool(int index)
    {
        super();
        this.index = index;

        Arabeske.messageFlags.ensureFlag("Link-Msg-Illegal-Target");
    }

    /**
     * Each call makes a new toggle and stores it in polarToggle. setEnabled, setSelected and
     * onShow therefore act on the latest panel, and they need createPanel to have run first
     * because polarToggle starts null.
     */
    public JPanel createPanel()
    {
        JPanel newp = new JPanel();
            
        newp.add(polarToggle = new JToggleButton(I18n.loadBundle().getString("Config-Polar")));
        polarToggle.addActionListener
            (
             new ActionListener() {
                 private final SelectControl control = PolarLinkTool.this;
                 public void actionPerformed(ActionEvent event)
                 {
                     // Selecting the button registers this editor and commits a new empty link.
                     // Deselecting unregisters it and sets Arabeske.canvas.mode back to 0.
                     if(polarToggle.isSelected())
                     {
                         Arabeske.settings.setSelectedSymbol(control);
                         Arabeske.settings.setActiveSymbol(control);

                         startPolarLink();
                     }
                     else
                     {
                         Arabeske.settings.setSelectedCp(null);
                         Arabeske.settings.setSelectedSymbol(null);
                         Arabeske.canvas.mode = 0;
                         Arabeske.settings.refresh();
                     }
                 }
             }
             );

        return newp;
    }

    public void setEnabled(boolean newval)
    {
        polarToggle.setEnabled(newval);
    }

    public void setSelected(boolean value)
    {
        polarToggle.setSelected(value);
    }

    /**
     * Returns false for the values 20 to 23 and true for any other value. Value 21 enables the
     * controls in settings.selectTool and settings.killButton, and 20, 22 and 23 disable them.
     */
    public boolean syncState()
    {
        switch(Arabeske.canvas.mode)
        {
        case 20:
        case 22:
        case 23:
            Arabeske.settings.selectTool.setEnabled(false);
            Arabeske.settings.killButton.setEnabled(false);
            return false;
                        
        case 21:
            Arabeske.settings.selectTool.setEnabled(true);
            Arabeske.settings.killButton.setEnabled(true);
            return false;

        default:
            return true;
        }
    }

    public void onShow()
    {
        boolean enab = false;

        // The panel must be inactive if there are no visible nodes.
        for(int i = 0; i < Arabeske.nodes.size(); i++)
        {
            if(!((Node)(Arabeske.nodes.elementAt(i))).suppressed)
            {
                enab = true;
                break;
            }
        }
        
        // The toggle stays enabled only if it already was enabled and at least one node is not
        // suppressed. With no nodes at all it is disabled.
        setEnabled(polarToggle.isEnabled() && enab);
    }

    public void onHide() {}

    public void onActivate()
    {
        switch(Arabeske.canvas.mode)
        {
        // Only modes 20 to 23 reselect this tool; other modes leave the selection as it is.
        case 20: case 21: case 22: case 23:
            Arabeske.settings.setSelectedSymbol(this);
            break;
        }
    }
    
    public void reset()
    {
        Arabeske.canvas.mode = 20;

        startPolarLink();
    }

    /**
     * Creates a new link, marks it empty and selected, and passes it to settings. This always
     * leaves Arabeske.canvas.mode at 20.
     */
    public void startPolarLink()
    {
        Link link = createLink();
        
        // enabling fires a change, which would mark the link as edited, so it comes first
        link.setEnabled(true);
        link.empty = true; // link is empty
        link.selected = true;
        Arabeske.settings.setSelectedCp(link);
        
        Arabeske.canvas.mode = 20;
    }
    
    private Link createLink()
    {
        // The id is the next free id shifted into this slot's block. For example, index 2 with
        // nextFreeId 7 gives 20007.
        int linkId = Arabeske.nextFreeId() + 10000 * index;
        
        Link link = new Link(linkId);
        Arabeske.polarLinks.addElement(link);
        Arabeske.linkList.insertSorted(link);
        Link.refreshAll();
        
        // Registers 10000 * (index + 1) - 1, the highest number of this slot's block: 9999 for
        // index 0, 19999 for index 1.
        NullCanvasItem.register(10000 * (index + 1) - 1);
        // Each new link is observed by the shared InterlaceObserver instance.
        link.addObserver(net.talleto.arabeske.config.InterlaceObserver.getInstance());

        return link;
    }

    /**
     * Synopsis (keys omitted):
     *
     * (polar-link
     *   (start-node i)
     *   (start-angle angle)
     *   (end-node i)
     *   (end-angle angle)
     *   (target [i | self])
     *   (disabled)
     *   (bezier-u0 u0)
     *   (bezier-v0 v0)
     *   (bezier-u1 u1)
     *   (bezier-v1 v1)
     *   (bezier-disabled)
     * )
     */
    public boolean accepts(SExpression data)
    {
        // Process a (polar-link ...) list:

        if(!data.isType(polarLinkKey))
        {
            return false;
        }

        // Unlike startPolarLink, a loaded link is marked non-empty and nothing is left selected.
        // The link is already listed at this point, so a later return false does not take it out
        // of polarLinks or linkList.
        Link pl = createLink();
        pl.empty = false; // not an empty link
        Arabeske.clearSelection();
        Arabeske.settings.changed = true;

        // pHead walks the list cells after the polar-link head. Each cell's left side is one (key
        // arg) item, and the loop stops at a null or empty cell. Keys that match none of the
        // branches below are skipped.
        SExpression pHead = data.getRight();
        SExpression pKey = null;
        SExpression pArg = null;

        while(pHead != null)
        {
            if(pHead.isEmpty())
            {
                // Found the nil terminator.
                break;
            }

            // Let's pop each item in the list:
            pKey = pHead.getLeft();
            pHead = pHead.getRight();
                
            // pArg is the rest of the item after its key; the branches below read it with
            // getSymbol.
            pArg = pKey.getRight();

            // The token:

            if(pKey.isType(startNodeKey))
            {
                // Node numbers go through Integer.parseInt, so a non-integer throws
                // NumberFormatException out of accepts. In a current file, 3 becomes index 2; in a
                // file older than VERSION, the increment turns it back into 3.
                int idx = Integer.parseInt(pArg.getSymbol()) - 1;
                    
                if(Arabeske.settings.getFileVersion().compareTo(VERSION) < 0)
                {
                    // Compatibility mode:
                    idx++;
                }
                
                if(Arabeske.findNode(idx) != null)
                {
                    pl.setStartNode(idx);
                }
                else
                {
                    // A start node that does not exist aborts the load with false, and the keys
                    // after it are not read.
                    return false;
                }
            }
            else if(pKey.isType(startAngleKey))
            {
                pl.setStartAngle(Double.parseDouble(pArg.getSymbol()));
            }
            else if(pKey.isType(endNodeKey))
            {
                int idx = Integer.parseInt(pArg.getSymbol()) - 1;
                
                if(Arabeske.settings.getFileVersion().compareTo(VERSION) < 0)
                {
                    // Compatibility mode:
                    idx++;
                }
                
                if(Arabeske.findNode(idx) != null)
                {
                    pl.setEndNode(idx);
                }
                else
                {
                    return false;
                }
            }
            else if(pKey.isType(endAngleKey))
            {
                pl.setEndAngle(Double.parseDouble(pArg.getSymbol()));
            }
            else if(pKey.isType(targetKey))
            {
                if(pArg.isType(selfKey))
                {
                    pl.useSelfTarget();
                }
                else
                {
                    // Unlike the node keys, the target number gets no -1 or version adjustment. A
                    // target whose angle is not free is ignored without failing the load.
                    int idx = Integer.parseInt(pArg.getSymbol());
                    if(pl.isAngleFree(idx))
                    {
                        pl.setTargetNode(idx);
                    }
                }
            }
            else if(pKey.isType(bezierU0Key))
            {
                pl.setBezierEnabled(true);
                // Control points are stored as integer thousandths, so 250 becomes 0.25. Each of
                // these four keys switches the bezier on, so a bezier-disabled only holds if no
                // bezier coordinate follows it in the list.
                pl.setBezierU0(Integer.parseInt(pArg.getSymbol()) / 1000.0d);
            }
            else if(pKey.isType(bezierV0Key))
            {
                pl.setBezierEnabled(true);
                pl.setBezierV0(Integer.parseInt(pArg.getSymbol()) / 1000.0d);
            }
            else if(pKey.isType(bezierU1Key))
            {
                pl.setBezierEnabled(true);
                pl.setBezierU1(Integer.parseInt(pArg.getSymbol()) / 1000.0d);
            }
            else if(pKey.isType(bezierV1Key))
            {
                pl.setBezierEnabled(true);
                pl.setBezierV1(Integer.parseInt(pArg.getSymbol()) / 1000.0d);
            }
            else if(pKey.isType(bezierDisabledKey))
            {
                pl.setBezierEnabled(false);
            }
            else if(pKey.isType(disabledKey))
            {
                pl.setEnabled(false);
            }
        }
        
        return true;
    }

    /**
     * Keyword codes are looked up once, when the class loads, and accepts compares each item's key
     * against them.
     */
    private static final int polarLinkKey       = SExpression.keywordCode("polar-link");
    private static final int startNodeKey       = SExpression.keywordCode("start-node");
    private static final int endNodeKey         = SExpression.keywordCode("end-node");
    private static final int startAngleKey      = SExpression.keywordCode("start-angle");
    private static final int endAngleKey        = SExpression.keywordCode("end-angle");
    private static final int targetKey          = SExpression.keywordCode("target");
    private static final int selfKey            = SExpression.keywordCode("self");
    private static final int disabledKey        = SExpression.keywordCode("disabled");
    private static final int bezierU0Key        = SExpression.keywordCode("bezier-u0");
    private static final int bezierV0Key        = SExpression.keywordCode("bezier-v0");
    private static final int bezierU1Key        = SExpression.keywordCode("bezier-u1");
    private static final int bezierV1Key        = SExpression.keywordCode("bezier-v1");
    private static final int bezierDisabledKey  = SExpression.keywordCode("bezier-disabled");
}

/* EOF */
