/*
 * Shows read-only text in a fixed-width field, optionally between "<" and ">" buttons. The buttons
 * page the text sideways by moving the field's horizontal visibility model one visible width at a
 * time. setText resets that model and the buttons, and the two button listeners keep their enabled
 * states matching the scroll position.
 */
import javax.swing.BoundedRangeModel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class PropertiesTextPanel extends JPanel
{

  FixedTextField textf;
  Button rightButton;
  Button leftButton;
  BoundedRangeModel visRange;
  /**
   * Preferred pixel width of the field. With buttons it is the width less both buttons and 90, so
   * 400 with 30-pixel buttons gives 250; without buttons it is the width less 50.
   */
  int textWidth;
  int mywidth;

  static class FixedTextField extends JTextField
  {
    private PropertiesTextPanel owner;
    int textLen;

    public FixedTextField(PropertiesTextPanel o, 
		          String text, int widthX)
    {
      super(text);
      owner = o;
      textLen = widthX;
      setFont(FontDownloaderMainFrame.defaultFont);
    }

    public Dimension getPreferredSize()
    {
       // Fixes the preferred width to textLen while keeping the field's normal height.
       return new Dimension(textLen, super.getPreferredSize().height);
    }

  }

  public PropertiesTextPanel(int width, boolean buttonFlag)
  {
    mywidth = width;

    if (buttonFlag)
    {
      rightButton = new Button(">");
      leftButton = new Button("<");
      textWidth = width - 
	          rightButton.getPreferredSize().width - 
	          leftButton.getPreferredSize().width - 90;
    }
    else
       textWidth = width - 50;

    textf =  new FixedTextField(this, "         ", textWidth);
    textf.setBackground(Color.white);
    textf.setEditable(false);
    visRange = textf.getHorizontalVisibility();
 
    FlowLayout flowLayout = new FlowLayout();
    // A zero gap keeps the buttons flush against the field.
    flowLayout.setHgap(0);

    setLayout(flowLayout);
    setSize(width-20, 20);
    if (buttonFlag)
      add(leftButton);
    add(textf);
    if (buttonFlag)
      add(rightButton);

    addActions();
  }
  
  /**
   * Scrolls back to the start and disables "<". ">" is disabled when the whole text fits, and
   * enabled otherwise.
   */
  public void setText(String text)
  {
    textf.setText(text);
    if (leftButton != null)
    {
      visRange = textf.getHorizontalVisibility();
      visRange.setValue(0);
      leftButton.setEnabled(false);
      // A maximum below the field width means the whole text fits, so there is nothing to page
      // right to.
      if (visRange.getMaximum() < textWidth)
         rightButton.setEnabled(false);
      else
         rightButton.setEnabled(true);
    }
  }

  void addActions()
  {
    if (rightButton != null)
    { 
      rightButton.addActionListener(
        new ActionListener() 
        {
          public void actionPerformed(ActionEvent evt) 
          {
             // Moves by one visible width. With extent 200 and maximum 350, 0 becomes 200; the
             // model may clamp that value, but the check uses 200, and 200+200 >= 350 disables
             // ">".
             int newVal = visRange.getValue()+visRange.getExtent();
             leftButton.setEnabled(true);
             visRange.setValue(newVal);
             if ((newVal+visRange.getExtent()) >= visRange.getMaximum())
                rightButton.setEnabled(false);  
          }
        });
    }
    if (leftButton != null)
    {
      leftButton.addActionListener (
         new ActionListener() 
         {
           public void actionPerformed(ActionEvent evt) 
           {
             rightButton.setEnabled(true);
             // The new value can go below zero; the model clamps it to its minimum, and the check
             // still sees the unclamped value and disables "<".
             int newVal = visRange.getValue()-visRange.getExtent();
             visRange.setValue(newVal);
             if (newVal <= 0)
               leftButton.setEnabled(false);
           }
         }
       );
     }
  }

}
