/*
 * Immutable holder pairing a settings section's title and component with its icon source, its
 * callback and the enable state it should start with.
 */
package MelvaVo;

import javax.swing.JComponent;

public class SettingsSection {
  private final JComponent component;
  private final String title;
  private final PaneCallback callback;
  private final SectionIconSource iconSource;
  private final boolean enabled; // flag to indicate initial enable state

  public SettingsSection(String title, JComponent component, SectionIconSource icon, boolean initialEnableState,
      PaneCallback callback) {
    this.title = title;
    this.component = component;
    this.iconSource = icon;
    this.enabled = initialEnableState;
    this.callback = callback;
  }

  public SectionIconSource getIconSource() {
    return iconSource;
  }

  public JComponent getComponent() {
    return component;
  }

  public String getTitle() {
    return title;
  }

  public PaneCallback getCallback() {
    return callback;
  }

  /**
   * Reports the state given to the constructor; the field is final and no method here changes it.
   */
  public boolean isEnabled() {
    return enabled;
  }
}
