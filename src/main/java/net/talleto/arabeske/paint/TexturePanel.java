package net.talleto.arabeske.paint;

import java.awt.Color;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.i18n.I18n;

/**
 * Panel for editing a Texture: enabled checkbox, origin fields, colour button, bitmap checkbox and
 * path, type and symmetry. User edits go through the undo manager, and an observer pushes texture
 * changes back into the controls.
 */
public class TexturePanel extends JPanel {

    /**
     * One panel per texture, fixed for its lifetime. Every control reads and writes this texture.
     */
    private final Texture texture;

    private JCheckBox enabledBox;
    private JCheckBox bitmapBox;
    private JButton colourButton;
    private JLabel indexLabel;
    private OriginXField xField;
    private OriginYField yField;
    private JPanel typePanel;
    /**
     * Stays null until refresh builds the first combo, which is why load tests for null.
     */
    private JComboBox typeBox = null;
    private JComboBox symmetryBox;

    /**
     * True while texture values are copied into the controls. The listeners return early while it
     * is set, so these changes never become undo steps.
     */
    private boolean loading = false;

    public TexturePanel(Texture texture) {
        this.texture = texture;
        buildUi();
        // The observer is added after buildUi, so load never runs against controls that do not
        // exist yet.
        this.texture.addObserver(new Observer() {
            public void update(Observable observable, Object arg) {
                load();
            }
        });
    }

    private void buildUi() {
        setBorder(new TitledBorder(I18n.loadBundle().getString("Pollock-PanelTitle")));
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        JPanel enabledPanel = new JPanel();
        enabledPanel.add(new JLabel(I18n.loadBundle().getString("Pollock-Enabled")));
        enabledBox = new JCheckBox();
        enabledBox.addActionListener(new TextureToggleListener(this));
        enabledPanel.add(enabledBox);
        add(enabledPanel);

        // Origin fields show thousandths, as the texture's list entry does.
        JPanel originPanel = new JPanel();
        originPanel.add(new JLabel("X=  "));
        xField = new OriginXField(this, texture.getOriginX());
        originPanel.add(xField);
        originPanel.add(new JLabel(" Y=  "));
        yField = new OriginYField(this, texture.getOriginY());
        originPanel.add(yField);
        add(originPanel);

        JPanel colourPanel = new JPanel();
        colourButton = new JButton(I18n.loadBundle().getString("Pollock-ColorButton"));
        colourButton.addActionListener(new ColorListener(this));
        colourPanel.add(colourButton);
        colourPanel.add(new JLabel(I18n.loadBundle().getString("Pollock-Index")));
        indexLabel = new JLabel();
        colourPanel.add(indexLabel);
        add(colourPanel);

        JPanel bitmapPanel = new JPanel();
        bitmapBox = new JCheckBox();
        bitmapBox.addActionListener(new BitmapToggleListener(this));
        bitmapPanel.add(bitmapBox);
        bitmapPanel.add(new JLabel(I18n.loadBundle().getString("Pollock-Bitmap-Button")));
        bitmapPanel.add(texture.getBitmapField());
        add(bitmapPanel);

        JPanel typeRow = new JPanel();
        typeRow.add(new JLabel(I18n.loadBundle().getString("Pollock-Type")));
        typePanel = new JPanel();
        typeRow.add(typePanel);
        add(typeRow);

        JPanel symmetryRow = new JPanel();
        symmetryRow.add(new JLabel(I18n.loadBundle().getString("Pollock-Symmetry")));
        symmetryBox = new JComboBox();
        symmetryBox.addItem(I18n.loadBundle().getString("Pollock-Symmetry-Standard"));
        symmetryBox.addItem(I18n.loadBundle().getString("Pollock-Symmetry-NoSym"));
        symmetryBox.addItem(I18n.loadBundle().getString("Pollock-Symmetry-TransOnly"));
        symmetryBox.addItemListener(new SymmetryListener(this));
        symmetryRow.add(symmetryBox);
        add(symmetryRow);

        // null never matches the texture, so this builds the first type combo and then fills every
        // control through load.
        refresh(null);
    }

    /**
     * Copies the texture's values into the controls.
     */
    private void load() {
        loading = true;
        enabledBox.setSelected(texture.isEnabled());
        bitmapBox.setSelected(texture.hasBitmap());
        // setIntValue also resets the field's last committed value, so typing a value the field
        // held before an undo still applies it.
        xField.setIntValue((int) (1000 * texture.getOriginX()));
        // Both origins show in thousandths, truncated toward zero: 0.0125 shows as 12 and -0.0125
        // as -12.
        yField.setIntValue((int) (1000 * texture.getOriginY()));
        Color colour = texture.getColour();
        colourButton.setBackground(colour);
        // A bright colour gets black text, a dark one white text.
        if ((colour.getRed() + colour.getGreen() + colour.getBlue()) / 3 > 127) {
            colourButton.setForeground(Color.black);
        } else {
            colourButton.setForeground(Color.white);
        }
        // Only a standard texture has a colour of its own.
        colourButton.setEnabled(texture.getKind() == -1);
        indexLabel.setText(String.valueOf(texture.getEffectiveKind()));
        if (typeBox != null) {
            // loading is set here, so TypeListener ignores the item events this selection fires.
            typeBox.setSelectedItem(typeName(texture.getKind()));
        }
        // 0, 1 and 2 select the Standard, NoSym and TransOnly items, in the order they were added.
        // JComboBox throws IllegalArgumentException for an index below -1 or past the last item.
        symmetryBox.setSelectedIndex(texture.getDegeneration());
        loading = false;
    }

    /**
     * Rebuilds the type combo box after a texture of the palette changed its type: the background,
     * lines and groove types are offered only while no other texture has taken them.
     * @param source the texture that changed, or null.
     */
    public void refresh(Texture source) {
        // A change reported by this panel's own texture leaves its combo as it is. Only the other
        // panels rebuild theirs.
        if (source == texture) {
            return;
        }
        loading = true;
        if (typeBox != null) {
            typePanel.remove(typeBox);
        }
        // A new combo replaces the old one. The first addItem selects that item, and no listener
        // is attached yet, so filling the combo fires no type change.
        typeBox = new JComboBox();
        typeBox.addItem(typeName(-1));
        // Kinds 0 to 2 can each belong to only one texture in the palette, while standard (-1) is
        // always offered.
        for (int kind = 0; kind <= 2; kind++) {
            boolean available = true;
            for (int i = 0; i < texture.getOwner().textures.size(); i++) {
                Texture other = (Texture) texture.getOwner().textures.elementAt(i);
                if (other != texture && other.getKind() == kind) {
                    available = false;
                }
            }
            // The texture's own kind stays in the list even when another texture also has it, so
            // load can still select it.
            if (available || texture.getKind() == kind) {
                typeBox.addItem(typeName(kind));
            }
        }
        typeBox.addItemListener(new TypeListener(this));
        typePanel.add(typeBox);
        typePanel.revalidate();
        loading = false;
        // load runs after loading is cleared because it sets and clears the flag itself. It also
        // selects the texture's type in the new combo.
        load();
    }

    /**
     * Any kind other than 0, 1 or 2 gets the standard text. TypeListener maps the texts back to
     * kinds, so the four texts must differ.
     */
    private static String typeName(int kind) {
        switch (kind) {
            case 0:
                return I18n.loadBundle().getString("Pollock-Type-Background");
            case 1:
                return I18n.loadBundle().getString("Pollock-Type-Lines");
            case 2:
                return I18n.loadBundle().getString("Pollock-Type-Groove");
            default:
                return I18n.loadBundle().getString("Pollock-Type-Standard");
        }
    }

    public Texture getTexture() {
        return texture;
    }

    JCheckBox bitmapCheckBox() {
        return bitmapBox;
    }

    JCheckBox textureCheckBox() {
        return enabledBox;
    }

    JButton colorButton() {
        return colourButton;
    }

    boolean isLoading() {
        return loading;
    }

    int getSymmetry() {
        return texture.getDegeneration();
    }

    void setSymmetry(int symmetry) {
        texture.setDegeneration(symmetry);
    }

    int getType() {
        return texture.getKind();
    }

    /**
     * Sets the kind directly, without an undo step. TypeListener records the step itself.
     */
    void setType(int type) {
        texture.setKind(type);
    }
}
