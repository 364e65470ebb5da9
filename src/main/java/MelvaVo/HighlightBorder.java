/*
 * Swaps a component's border for a 4-pixel highlight line while a view state holder is active.
 * When the holder is not active, it restores the border the component had when this object was
 * built.
 */
package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;

public class HighlightBorder
{
  private final static Color HIGHLIGHT_COLOR = new Color(0xff, 200, 0);
  public final static Border HIGHLIGHT_BORDER =
      BorderFactory.createLineBorder(HIGHLIGHT_COLOR, 4);

  private final JComponent component;
  private final Border originalBorder;

  public HighlightBorder(final ViewStateHolder holder, JComponent component)
  {
    this.component = component;
    originalBorder = component.getBorder();
    // The listener follows later state changes, and the direct call below applies the current
    // state at once.
    holder.addListener(new StateListener() {
      @Override
      public void onStateChanged()
      {
        setHighlighted(holder.isActive());
      }
    });
    setHighlighted(holder.isActive());
  }

  public void setHighlighted(boolean highlight)
  {
    // Each border change first goes through ensureEventDispatcherThread, including changes made
    // from the state listener.
    EventQueueUtilities.ensureEventDispatcherThread();
    component.setBorder(highlight ? HIGHLIGHT_BORDER : originalBorder);
    component.repaint();
  }
}
