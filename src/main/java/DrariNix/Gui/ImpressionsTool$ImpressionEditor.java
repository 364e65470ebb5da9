package DrariNix.Gui;

import javax.swing.JTextArea;

/**
 * The text area of a new impression; Ctrl+Enter in it submits the impression.
 */
public class ImpressionsTool$ImpressionEditor extends JTextArea
{
  public ImpressionsTool$ImpressionEditor(ImpressionsTool tool)
  {
    super(8, 40);
    setLineWrap(true);
    setWrapStyleWord(true);
    addKeyListener(new ImpressionsToolImpressionEditorClosure(this, tool));
  }
}
