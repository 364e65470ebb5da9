package DrariNix.Gui;

import javax.swing.JTextArea;

/**
 * The text area of a new impression; Ctrl+Enter in it submits the impression.
 */
public class ImpressionsToolImpressionEditor extends JTextArea
{
  public ImpressionsToolImpressionEditor(ImpressionsTool tool)
  {
    // Eight rows by forty columns set the preferred size.
    super(8, 40);
    setLineWrap(true);
    setWrapStyleWord(true);
    // Ctrl+Enter is handled by this listener, which is given the tool so it can submit through it.
    addKeyListener(new ImpressionsToolImpressionEditorClosure(this, tool));
  }
}
