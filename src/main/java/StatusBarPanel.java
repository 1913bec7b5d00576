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
        JPanel textPanel = new JPanel();
        textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.Y_AXIS));
        textPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
        // The blank text gives the label a starting width before any status has been shown.
        statusText = new JLabel("                                     ",JLabel.LEFT);
        // The rigid areas add 4 pixels of space above and below the text inside the beveled panel.
        textPanel.add(Box.createRigidArea(new Dimension(1,4)));
        textPanel.add(statusText);
        statusText.validate();
        textPanel.add(Box.createRigidArea(new Dimension(1,4)));
        gbl.setConstraints(textPanel, gbc);
        add(textPanel);
        textPanel.validate();


        // then the progress bar
        JPanel progressPanel = new JPanel();
        progressPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
        progressBar = new JProgressBar();
        progressBar.setBorderPainted(false);
        progressBar.setForeground(Color.blue);
        progressPanel.add(progressBar);

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0;
        gbc.weighty = 0;
        // Column 3 leaves a gap after the two-column text area; with REMAINDER the bar takes the
        // rest of the row.
        gbc.gridx = 3;
        gbc.gridy = 0;
        gbl.setConstraints(progressPanel, gbc);
        add(progressPanel);
    }

    // sets the text and revalidates the enclosing panels so the new text is laid out

    public void displayStatus(String status)
    {
      statusText.invalidate();
      statusText.setText(status);
      // The label's grandparent is this panel, since the label sits in textPanel and textPanel sits
      // here; validating it lays the new text out again.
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
