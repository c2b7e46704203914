/*
 * Observable holder for one image loaded from a file path, plus a file chooser with a cached
 * thumbnail preview. loadImage blocks until the toolkit finishes or fails to load the image,
 * records the path and notifies observers with a Boolean success flag. chooseImage opens the
 * chooser and passes the picked file to loadImage. The preview component takes thumbnails from a
 * static cache shared by all instances, keyed by path and refreshed when a file's modification
 * time changes.
 */
package net.talleto.arabeske.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Hashtable;
import java.util.Observable;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

import net.talleto.arabeske.Arabeske;

public class ImageModel
        extends Observable {

    private Image image = null;
    private String path = "";

    public Image getImage() {
        return image;
    }

    public String getPath() {
        return path;
    }

    public void reload() {
        loadImage(getPath());
    }

    public boolean loadImage(String path) {
        // A throwaway Label serves only as the component the MediaTracker needs; waitForID then
        // blocks until image 0 has loaded or failed.
        Component obs = new Label();
        Image test = obs.getToolkit().createImage(path);

        MediaTracker mt = new MediaTracker(obs);
        mt.addImage(test, 0);

        boolean loaded = true;
        try {
            mt.waitForID(0);
            if (mt.isErrorAny()) loaded = false;
        } catch (Exception ie) {
            loaded = false;
        }

        // Path and file are updated even when loading failed, while image keeps the last good one,
        // so after an error getImage and getPath can disagree.
        this.path = path;
        this.file = new File(path);

        if (loaded) image = test;

        setChanged();
        notifyObservers(new Boolean(loaded));

        return loaded;
    }

    private File file = null;

    private class CacheEntry {
        long modified;
        ImageIcon icon;
    }

    public boolean chooseImage() {

        // The first chooser opens at the file from the shared settings; later ones start at the
        // last chosen file.
        if (file == null) file = Arabeske.settings.getFile();

        JFileChooser fc = new JFileChooser();

        PatternFileFilter imageFilter = new PatternFileFilter("\\.(gif)|(png)|(jpe?g)", "Image files (gif,png,jpg)");

        fc.addChoosableFileFilter(imageFilter);

        fc.setFileFilter(imageFilter);

        ImagePreview acc = new ImagePreview(fc);
        fc.setAccessory(acc);
        // The preview listens to the chooser's property changes so that it follows the selected
        // file.
        fc.addPropertyChangeListener(acc);

        if (file != null) {
            if (file.isFile()) {
                fc.setSelectedFile(file);
            } else {
                fc.setCurrentDirectory(file);
            }
        }

        int returnVal = fc.showOpenDialog(null);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            file = fc.getSelectedFile();
            return loadImage(file.getAbsolutePath());
        }

        return false;
    }

    /**
     * Maps a file path to a CacheEntry holding the file's last-modified time and its thumbnail.
     */
    private static Hashtable imageCache = new Hashtable();

    static Hashtable getImageCache() {
        return imageCache;
    }


    private class ImagePreview
            extends JComponent
            implements PropertyChangeListener {
        File file = null;
        ImageIcon icon = null;

        public ImagePreview(JFileChooser chooser) {
            setPreferredSize(new Dimension(144, 128));
        }

        public void loadPreview() {

            if (file != null) {

                CacheEntry cacheedentry = (CacheEntry) getImageCache().get(file.getPath());


                // A miss or a changed modification time reloads the file; otherwise the cached
                // icon is reused.
                if (cacheedentry == null || cacheedentry.modified != file.lastModified()) {


                    ImageIcon fresh = new ImageIcon(file.getPath());

                    if (fresh.getIconWidth() > 128) {
                        // Height -1 keeps the aspect ratio, so a 256x192 image becomes 128x96.
                        icon = new ImageIcon(fresh.getImage().getScaledInstance(128, -1, Image.SCALE_AREA_AVERAGING));
                    } else {
                        icon = fresh;
                    }

                    if (cacheedentry == null) {
                        cacheedentry = new CacheEntry();
                    } else {
                        getImageCache().remove(file.getPath());
                    }
                    cacheedentry.modified = file.lastModified();
                    cacheedentry.icon = icon;

                    getImageCache().put(file.getPath(), cacheedentry);

                } else {
                    icon = cacheedentry.icon;
                }

            }

        }

        public void paint(Graphics g) {
            // If no icon is set yet, the preview is loaded on the first paint.
            if (icon == null) {
                loadPreview();
            }
            if (icon != null) {
                // Centres the icon in the component; a negative y is pinned to the top and a
                // negative x is set to 8.
                int x = getWidth() / 2 - icon.getIconWidth() / 2;
                int y = getHeight() / 2 - icon.getIconHeight() / 2;
                if (y < 0) y = 0;
                if (x < 0) x = 8;

                icon.paintIcon(this, g, x, y);
            }
        }

        public void propertyChange(PropertyChangeEvent e) {
            String propertyName = e.getPropertyName();

            if (propertyName.equalsIgnoreCase("SelectedFileChangedProperty")) {
                file = (File) e.getNewValue();
                // Only a showing preview loads at once; a hidden one loads later, when it is
                // painted.
                if (isShowing()) {

                    loadPreview();
                    repaint();
                }
            }
        }
    }

}
