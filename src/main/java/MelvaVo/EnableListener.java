/*
 * Lets a component enable or disable its user controls together.
 */
package MelvaVo;

public interface EnableListener
{	
	public void setControlsEnabled(boolean enabled);
}
