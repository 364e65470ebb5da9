/*
 * Contract with one no-argument refresh method; its effect depends on implementations.
 */
package MelvaVo;

public interface Refreshable
{
	void refresh();
}
