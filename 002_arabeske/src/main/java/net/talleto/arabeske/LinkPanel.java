/*
 * Swing editor for one link: two check boxes and eight LinkField text fields, whose anonymous
 * subclasses map setDoubleValue and getDoubleValue onto the matching setter and getter of the
 * link. The panel observes the link, and update copies each link value into its widget only when
 * it differs from the cached copy, so a field the user is editing is not rewritten without cause.
 * detach drops the link, after which update does nothing. getLink gives LinkField access to the
 * private link when a field commits.
 */
package net.talleto.arabeske;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import net.talleto.arabeske.i18n.I18n;

/**
 * A panel to edit the properties of a link.
 */
class LinkPanel extends JPanel implements Observer {
  /**
   * Set in the constructor and nulled by detach; the listeners read it directly and do not check
   * for null.
   */
  private Link link;
  private JCheckBox enabledBox;
  private JCheckBox bezierBox;
  private LinkField fromX;
  private LinkField fromY;
  private LinkField toX;
  private LinkField toY;
  private LinkField c1x;
  private LinkField c1y;
  private LinkField c2x;
  private LinkField c2y;
  /**
   * Last values shown in the widgets; they start at 0.0 and false, matching the 0.0 every field is
   * built with.
   */
  private double cachedFromX;
  private double cachedFromY;
  private double cachedToX;
  private double cachedToY;
  private double cachedC1X;
  private double cachedC1Y;
  private double cachedC2X;
  private double cachedC2Y;
  private boolean cachedEnabled;
  private boolean cachedBezier;

  /**
   * Create a new LinkPanel.
   * @param link0 the link to edit.
   */
  public LinkPanel(Link link0) {
                this.link = link0;
    this.setBorder(new TitledBorder(I18n.loadBundle().getString("LinkR-PanelTitle")));
    this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

    // create elements
    JPanel panel = new JPanel();
    panel.add(new JLabel(I18n.loadBundle().getString("LinkR-Enabled")));
    enabledBox = new JCheckBox();
    // The change is begun and the view redrawn before the new enabled state is applied to the
    // link.
    enabledBox.addActionListener(new ActionListener() {
                public void actionPerformed (ActionEvent e){
                    link.beginChange();
                    Arabeske.view.redraw();
                    link.setEnabled(enabledBox.isSelected());
                }
    });
    panel.add(enabledBox);
    enabledBox.setSelected(link.isEnabled());
    this.add(panel);

    panel = new JPanel();
    panel.add(new JLabel(I18n.loadBundle().getString("LinkR-FromX")));
    // fromX input field
    fromX = new LinkField(this, 0.0) {
                    // Writes go straight to the link and reads come from it, so the field holds no
                    // value of its own; the other seven fields follow the same pattern.
                    public void setDoubleValue(double val) {
                        link.setFromX(val);
                    }

                    public double getDoubleValue() {
                        return link.getFromX();
                    }
                };
    panel.add(fromX);
    panel.add(new JLabel(" Y=  "));
    fromY = new LinkField(this, 0.0) {
                public void setDoubleValue(double val) {
                    link.setFromY(val);
                }
                
                public double getDoubleValue() {
                    return link.getFromY();
                }
            };
    panel.add(fromY);
    this.add(panel);

    panel = new JPanel();
    panel.add(new JLabel(I18n.loadBundle().getString("LinkR-ToX")));
    // toX input field
    toX = new LinkField(this, 0.0) {
                    public void setDoubleValue(double val) {
                        link.setToX(val);
                    }

                    public double getDoubleValue() {
                        return link.getToX();
                    }
                };
    panel.add(toX);
    panel.add(new JLabel(" Y=  "));
    toY = new LinkField(this, 0.0) {
                public void setDoubleValue(double val) {
                    link.setToY(val);
                }
                
                public double getDoubleValue() {
                    return link.getToY();
                }
            };
    panel.add(toY);
    this.add(panel);
  
    // Bezier curve selection
    panel = new JPanel();
    panel.add(new JLabel(I18n.loadBundle().getString("LinkR-Bezier")));
    bezierBox = new JCheckBox();
    bezierBox.addActionListener(new ActionListener() {
        public void actionPerformed (ActionEvent e){
            link.beginChange();
            // Control points are set up only when bezier is switched on and all four are exactly
            // 0.0, so values set earlier survive turning bezier off and on again.
            link.setBezier(bezierBox.isSelected());
            // if we select beziers for this link, init the intermediate 
            // points to form a beautiful line.
            if (link.isBezier()
                && link.getC1X() == 0.0
                && link.getC1Y() == 0.0
                && link.getC2X() == 0.0
                && link.getC2Y() == 0.0)
            {
                // Places C1 a third and C2 two thirds along the straight line: from (0,0) to (3,6)
                // gives C1 (1,2) and C2 (2,4).
                link.setC1X((2 * link.getFromX() + link.getToX())/3);
                link.setC1Y((2 * link.getFromY() + link.getToY())/3);
                link.setC2X((link.getFromX()+ 2*link.getToX())/3);
                link.setC2Y((link.getFromY()+ 2*link.getToY())/3);
            }
            
            Arabeske.view.redraw();
        }
    });
    panel.add(bezierBox);
    this.add(panel);
    // C1 Points
    panel = new JPanel();
    panel.add(new JLabel(I18n.loadBundle().getString("LinkR-Bezier-C1X")));
    c1x = new LinkField(this, 0.0) {
            public void setDoubleValue(double val) {
                link.setC1X(val);
            }
            
            public double getDoubleValue() {
                return link.getC1X();
            }
        };
    panel.add(c1x);
    panel.add(new JLabel("Y="));
    c1y = new LinkField(this, 0.0) {
            public void setDoubleValue(double val) {
                link.setC1Y(val);
            }
            
            public double getDoubleValue() {
                return link.getC1Y();
            }
        };
    panel.add(c1y);
    this.add(panel);

    panel = new JPanel();
    panel.add(new JLabel(I18n.loadBundle().getString("LinkR-Bezier-C2X")));
    c2x = new LinkField(this, 0.0) {
            public void setDoubleValue(double val) {
                link.setC2X(val);
            }
            
            public double getDoubleValue() {
                return link.getC2X();
            }
        };
    panel.add(c2x);
    panel.add(new JLabel("Y="));
    c2y = new LinkField(this, 0.0) {
            public void setDoubleValue(double val) {
                link.setC2Y(val);
            }
            
            public double getDoubleValue() {
                return link.getC2Y();
            }
        };
    panel.add(c2y);
    this.add(panel);
    }

  /**
   * Both arguments are ignored; every call rereads all ten link values.
   */
  public void update(Observable o, Object arg) {
    if (link == null) {
      return;
    }

    boolean b;
    // The assignment inside the test refreshes the cache only when the widget is updated; the same
    // pattern repeats for each value below.
    if ((b = link.isEnabled()) != cachedEnabled) {
      enabledBox.setSelected(cachedEnabled = b);
    }
    // fromX
    double f;
    // Doubles are compared exactly, so any difference at all causes showDoubleValue to be called.
    if ((f = link.getFromX()) != cachedFromX) {
      fromX.showDoubleValue(cachedFromX = f);
    }
    // fromY
    if ((f = link.getFromY()) != cachedFromY) {
      fromY.showDoubleValue(cachedFromY = f);
    }
    // toX
    if ((f = link.getToX()) != cachedToX) {
      toX.showDoubleValue(cachedToX = f);
    }
    // toY
    if ((f = link.getToY()) != cachedToY) {
      toY.showDoubleValue(cachedToY = f);
    }
    // bezier checkbox
    if ((b = link.isBezier()) != cachedBezier) {
      bezierBox.setSelected(cachedBezier = b);
    }
    // C1x
    if ((f = link.getC1X()) != cachedC1X) {
      c1x.showDoubleValue(cachedC1X = f);
    }
    // C1y
    if ((f = link.getC1Y()) != cachedC1Y) {
      c1y.showDoubleValue(cachedC1Y = f);
    }
    // C2x
    if ((f = link.getC2X()) != cachedC2X) {
      c2x.showDoubleValue(cachedC2X = f);
    }
    // C2y
    if ((f = link.getC2Y()) != cachedC2Y) {
      c2y.showDoubleValue(cachedC2Y = f);
    }
  }

  /**
   * After this call update returns at once and no longer touches the widgets.
   */
  public void detach() {
    link = null;
  }

  /**
   * Static and package-visible so LinkField.commit can reach the private link of the panel it was
   * built with.
   */
  static Link getLink(LinkPanel panel) {
    return panel.link;
  }
}
