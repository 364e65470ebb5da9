/*
 * Callback the spinner helpers call after an accepted key or a text edit.
 */
package MelvaVo;

public interface ValueChangeCallback
{
  public abstract void onChange();
}
