package net.talleto.arabeske.util;

import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Shows an ImageModel's path in a read-only text field next to a "..." button. The button's action
 * is supplied by the caller through setBrowseListener.
 */
public class PathChooser {

    /**
     * Creates the chooser and keeps its text field up to date with the source's path.
     * @param source the {@code ImageModel} whose path is shown.
     */
    public PathChooser(final ImageModel source) {
        super();
        this.source = source;
        this.source.addObserver(new Observer() {
            @Override
            public void update(Observable source, Object loaded) {
                // The notification argument must be a Boolean. A null or any other argument makes
                // this cast or unboxing throw.
                boolean isLoaded = (Boolean)loaded;
                // The observer is registered before the panel exists, so a notification that
                // arrives during construction is skipped.
                if ((panelOf(PathChooser.this) != null) && (isLoaded)) {
                    textFieldOf(PathChooser.this).setText(sourceOf(PathChooser.this).getPath());
                    // Moving the caret to the end keeps the tail of the path, the file name,
                    // visible in a narrow field.
                    textFieldOf(PathChooser.this).setCaretPosition(sourceOf(PathChooser.this).getPath().length());
                }
            }
        });
        panel = buildPanel();
    }

    public JPanel getPanel() {
        if (panel == null) {
            panel = buildPanel();
        }
        return panel;
    }

    private JPanel buildPanel() {
        JPanel result = new JPanel();

        textField = new JTextField(source.getPath());
        textField.setColumns(20);
        textField.setEditable(false);
        browseButton = new JButton("...");
        result.add(textField);
        result.add(browseButton);
        
        return result;
    }

    public void setColumns(int value) {
        // The text field is created by the constructor's buildPanel, so this overrides its default
        // of 20 columns.
        textField.setColumns(value);
    }

    public void setBrowseListener(ActionListener l) {
        // The previous listener is removed first, so at most one browse listener is attached at a
        // time.
        if (browseListener != null)
            browseButton.removeActionListener(browseListener);
        browseListener = l;
        browseButton.addActionListener(browseListener);        
    }

    public boolean browse() {
        return source.chooseImage();
    }

    /** The {@code ImageModel} whose path is defined by this chooser. */

    private final ImageModel source;

    /** The text field where the path is displayed. */

    private JTextField textField = null;

    /** The browse button that calls up the file browser. */

    private JButton browseButton = null;

    /** The panel that contains the button and text field. */

    private JPanel panel = null;

    /* The file chooser button's event listener. */

    private ActionListener browseListener = null;


    /**
     * Accessor for the panel.
     *
     * @param obj PathChooser instance
     * @return the panel of the given PathChooser
     */
    static JPanel panelOf(PathChooser obj) {
        return obj.panel;
    }

    /**
     * Accessor for the source.
     *
     * @param obj PathChooser instance
     * @return the source of the given PathChooser
     */
    static ImageModel sourceOf(PathChooser obj) {
        return obj.source;
    }

    /**
     * Accessor for the text field.
     *
     * @param obj PathChooser instance
     * @return the textField of the given PathChooser
     */
    static JTextField textFieldOf(PathChooser obj) {
        return obj.textField;
    }


    
}
