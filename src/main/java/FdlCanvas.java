/*
 * Draws the application icon, fdl.l.gif from the main frame's ICON_HOME directory, scaled to 48 by
 * 48 at the top-left corner of a 60 by 60 canvas. The image is reloaded on every paint.
 */
import javax.swing.ImageIcon;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;

class FdlCanvas extends Canvas {

    int WIDTH = 60;
    int HEIGHT = 60;
    int ICON_WIDTH = 48;
    int ICON_HEIGHT = 48;

    public FdlCanvas() {
        this.setSize(WIDTH, HEIGHT);
    }

    public void paint(Graphics g) {
        String iconpath = FontDownloaderMainFrame.ICON_HOME + "fdl.l.gif";
        ImageIcon fdlicon = new ImageIcon(iconpath);
        if (fdlicon != null) {
            Image img = fdlicon.getImage();
            if (img != null) {
                g.drawImage(img, 0, 0, ICON_WIDTH, ICON_HEIGHT, this);
            }
        }
    }
}
