/*
 * Shows a centred wait dialog that the user cannot dismiss, whose label cycles through PNG
 * animation frames on its own thread. setWaiting(true) first tears down any previous dialog, then
 * builds and shows a new one. setWaiting(false) hides it and stops the animation, returning only
 * after the animation thread has ended. All state is static and setWaiting is synchronized on the
 * class, so calls never overlap.
 */
package net.talleto.arabeske.util;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import net.talleto.arabeske.i18n.I18n;

public class WaitDialog {

    private static JDialog dialog = null;
    private static ImageIcon[] frames = new ImageIcon[20];

    private WaitDialog() {
    }

    public synchronized static void setWaiting(boolean waiting) {

        if (waiting) {
            // Each show builds a new dialog and animation, replacing the previous references; a
            // dialog still shown is closed first and its animation stopped.
            setWaiting(false);
            showDialog();
        } else {
            if (dialog != null)
                dialog.hide();
            if (animation != null)
                animation.stop();
        }

    }

    private static void buildDialog() {

        dialog = new JDialog((JFrame) null, I18n.loadBundle().getString("WaitMessage-Title"));
        // The close button is ignored, so only setWaiting(false) removes the dialog.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        JPanel content = new JPanel();

        JLabel label = new JLabel(I18n.loadBundle().getString("WaitMessage-Text"));


        animation = new AnimatedLabel();
        content.add(animation);
        content.add(label);

        dialog.getContentPane().add(content);

        dialog.pack();
        dialog.setResizable(false);

    }

    private static AnimatedLabel animation;

    private static void showDialog() {
        buildDialog();
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension me = dialog.getSize();

        // Centres the dialog on the screen; for example, a 300-wide dialog on a 1920-wide screen
        // gets x = 960 - 150 = 810.
        dialog.setLocation((screen.width / 2) - (me.width / 2), (screen.height / 2) - (me.height / 2));

        dialog.show();
        dialog.setVisible(true);
    }


    private static class AnimatedLabel extends JLabel implements Runnable {

        private java.lang.Thread thread;
        private boolean running = true;
        private boolean alive = false;

        public AnimatedLabel() {

            // Frames load only once into the shared static array. Indices 0 to 18 get disk_anim11
            // to disk_anim29, which leaves the last slot null, and a frame that fails to load also
            // stays null.
            if (getFrames()[0] == null) {
                for (int i = 11; i <= 29; i++) {
                    try {
                        getFrames()[i-11] = new ImageIcon(getClass().getResource("/images/disk_anim" + i + ".png"));
                    } catch (Exception e) {

                    }
                }
            }

            setPreferredSize(new Dimension(80, 80));

            thread = new Thread(this, "animLogo");
            thread.start();

            alive = true;

        }

        /**
         * Polls every 10 ms until run clears alive, so the caller blocks until the animation
         * thread has left its loop.
         */
        public void stop() {
            running = false;
            thread = null;
            while (alive) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    System.out.println(e);
                    break;
                }
            }
        }

        public void run() {

            if (thread != Thread.currentThread())
                return;

            int frame = 0;

            while (running) {

                if (getFrames()[frame] != null) {
                    setIcon(getFrames()[frame]);
                }
                frame++;

                // The first null slot wraps the counter back to 0; the empty last slot keeps frame
                // inside the array.
                if (getFrames()[frame] == null) frame = 0;

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    System.out.println(e);
                    break;
                }
            }

            alive = false;
        }

    }

    static ImageIcon[] getFrames() {
        return frames;
    }

}
