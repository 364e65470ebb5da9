/*
 * Contract for a viewer piece that exposes its Swing component, active and enabled switches, its
 * session series and image id, and disposal.
 */
package MelvaVo;

import com.syrobex.lib.imaging.series.PersistentImageId;

import javax.swing.JComponent;

public abstract interface ViewerComponent
{
  public abstract JComponent getComponent();

  public abstract void setActive(boolean active);

  public abstract void setEnabled(boolean enabled);

  public abstract SessionSeries getViewState();

  public abstract PersistentImageId getImageId();

  public abstract void dispose();
}
