import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.BevelBorder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

  /**
   * Status line across two columns, with a progress bar taking the rest of the row.
   */
  public class StatusBarPanel extends JPanel
  {
    // status displays
    JLabel statusText;

    JProgressBar progressBar;

    public StatusBarPanel()
    {
      // create the status labels
      GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        setLayout(gbl);

      // first status area
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.gridy = 0;
        // Only the text area takes extra width; the progress bar's weightx is 0, so it stays at
        // its preferred size.
        gbc.weightx = 1.0;
        gbc.weighty = 0;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        JPanel p2 = new JPanel();
        p2.setLayout(new BoxLayout(p2, BoxLayout.Y_AXIS));
        p2.setBorder(new BevelBorder(BevelBorder.LOWERED));
        // The blank text gives the label a starting width before any status has been shown.
        statusText = new JLabel("                                     ",JLabel.LEFT);
        // The rigid areas add 4 pixels of space above and below the text inside the beveled panel.
        p2.add(Box.createRigidArea(new Dimension(1,4)));
        p2.add(statusText);
        statusText.validate();
        p2.add(Box.createRigidArea(new Dimension(1,4)));
        gbl.setConstraints(p2, gbc);
        add(p2);
        p2.validate();


        // then the progress bar
        JPanel pr = new JPanel();
        pr.setBorder(new BevelBorder(BevelBorder.LOWERED));
        progressBar = new JProgressBar();
        progressBar.setBorderPainted(false);
        progressBar.setForeground(Color.blue);
        pr.add(progressBar);

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0;
        gbc.weighty = 0;
        // Column 3 leaves a gap after the two-column text area; with REMAINDER the bar takes the
        // rest of the row.
        gbc.gridx = 3;
        gbc.gridy = 0;
        gbl.setConstraints(pr, gbc);
        add(pr);
    }

    // sets the text and revalidates the enclosing panels so the new text is laid out

    public void displayStatus(String status)
    {
      statusText.invalidate();
      statusText.setText(status);
      // The label's grandparent is this panel, since the label sits in p2 and p2 sits here;
      // validating it lays the new text out again.
      statusText.getParent().getParent().validate();
    }

    // quick access

    public void setMinMaxValue(int min, int max)
    {
      progressBar.setMinimum(min);
      progressBar.setMaximum(max);
    }

    // attributes

    public JProgressBar getProgressBar()
    {
      return progressBar;
    }
  }
