/*
 * Stand-in applet host (not part of the program). Arabeske is also an applet, and browsers and
 * appletviewer no longer run applets; this host does a browser's part and no more: it puts one
 * Arabeske in a frame and calls init() and start() on the event thread, stop() when the frame is
 * iconified and start() when it is restored (as a page left and shown again), stop() and
 * destroy() when the frame closes.
 *
 *   java -cp target/arabeske-1.0.jar stubs/AppletHost.java
 */

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import net.talleto.arabeske.Arabeske;

public class AppletHost {

  public static void main(String[] args) throws Exception {
    EventQueue.invokeAndWait(() -> {
      Arabeske applet = new Arabeske();
      Frame page = new Frame("Arabeske applet");
      page.add(applet);
      page.setSize(400, 100);
      page.addWindowListener(new WindowAdapter() {
        public void windowIconified(WindowEvent e) {
          applet.stop();
        }
        public void windowDeiconified(WindowEvent e) {
          applet.start();
        }
        public void windowClosing(WindowEvent e) {
          applet.stop();
          applet.destroy();
          page.dispose();
          // the applet's windows stay built and hidden, so the Java of a closed browser ends here
          System.exit(0);
        }
      });
      page.setVisible(true);
      applet.init();
      applet.start();
      page.validate();
    });
  }
}
