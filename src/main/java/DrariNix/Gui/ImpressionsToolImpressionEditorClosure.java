/*
 * Watches key presses in the impression editor and submits the impression through the owning tool
 * when the shortcut is pressed.
 */
package DrariNix.Gui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public class ImpressionsToolImpressionEditorClosure extends KeyAdapter
{
  public final ImpressionsTool tool;
  public final ImpressionsToolImpressionEditor editor;

  public ImpressionsToolImpressionEditorClosure(ImpressionsToolImpressionEditor editor, ImpressionsTool tool)
  {
    this.editor = editor;
    this.tool = tool;
  }

  // Ctrl+Enter submits the impression.
  public void keyPressed(KeyEvent e)
  {
    // The modifiers must equal the Ctrl mask exactly, so Ctrl+Shift+Enter does not submit.
    if (e.getModifiers() == 2)
    {
      if (e.getKeyCode() == 10)
        this.tool.submit();
    }
  }
}
