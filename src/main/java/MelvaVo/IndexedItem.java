/*
 * A Listener that also reports an integer position.
 */
package MelvaVo;

public abstract interface IndexedItem
  extends Listener
{
  public abstract int getPosition();
}
