package net.talleto.arabeske.util;

import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Shows a texture bitmap's path in a read-only text field next to a "..." button. The button's
 * action is supplied by the owner through addActionListener.
 */
public class BitmapField extends JPanel {

    /**
     * Creates the field and keeps its text up to date with the model's path.
     * @param model the {@code ImageModel} whose path is shown.
     */
    public BitmapField(final ImageModel model) {
        super();
        this.model = model;
        // The initial text is the model's path at construction time. Later paths arrive through
        // the observer.
        textField = new JTextField(model.getPath());
        textField.setEditable(false);
        browseButton = new JButton("...");
        add(textField);
        add(browseButton);
        // The model keeps this observer, and through it this panel, for as long as the model
        // lives.
        this.model.addObserver(new Observer() {
            @Override
            public void update(Observable source, Object loaded) {
                // Every load stores the path, whether the image could be read or not.
                textField.setText(BitmapField.this.model.getPath());
                // The caret goes to the end, so a narrow field shows the file name.
                textField.setCaretPosition(textField.getText().length());
            }
        });
    }

    public void setColumns(int columns) {
        textField.setColumns(columns);
    }

    public void addActionListener(ActionListener listener) {
        // The button does nothing until an owner adds a listener here.
        browseButton.addActionListener(listener);
    }

    /**
     * Opens the file chooser on the model.
     * @return true if an image was chosen and loaded.
     */
    public boolean browse() {
        // The path field is updated by the observer when a load happens, not from this return
        // value.
        return model.chooseImage();
    }

    /** The {@code ImageModel} whose path is shown. */
    private final ImageModel model;

    /** The text field where the path is displayed. */
    private final JTextField textField;

    /** The button that calls up the file chooser. */
    private final JButton browseButton;
}
