/*
 * Builds the frame that shows the drawing canvas next to the options window. The frame is sized
 * from the screen and centred in the space to the right of the options window. The options window
 * is moved to the left edge at the same height, and the frame's close control does nothing.
 */
package net.talleto.arabeske.canvas;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import net.talleto.arabeske.config.OptionsWindow;
import net.talleto.arabeske.i18n.I18n;

public class CanvasFrame extends JFrame
{
    public CanvasFrame(ArabeskeCanvas c, OptionsWindow options)
    {             
        super(I18n.loadBundle().getString("Canvas-WindowTitle"));
        getContentPane().add(c);

        pack();

        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension s = options.getSize();

        int width = screen.width * 2 / 3;
        int height = Math.min(screen.width * 2 / 3, screen.height * 3 / 4);

        int remainingWidth = screen.width - s.width;
 
        // Example on a 1920x1080 screen: width starts at 1280 and height at min(1280, 810) = 810.
        // Options 500 wide leave 1420, which is wider, so width becomes 1420 and the offset below
        // is 250 + 960 - 710 = 500, right at the options window's edge.
        if (remainingWidth > width)
        {
            width = remainingWidth;
        }

        int offset = (s.width / 2) + (screen.width / 2) - width / 2;

        setLocation(offset, screen.height / 2 - height / 2);
        setSize(width, height);

        options.setLocation(0, screen.height / 2 - height / 2);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        show();
    }
}
