/*
 * Contract for a set of ChatConversation items that can be filled, cleared, activated and listed.
 */
package MelvaVo;

import java.util.List;

public interface PageNavigator
{	public abstract void addItem(ChatConversation item);

	public abstract void clear();

	public abstract void setActive(boolean active);

	public abstract boolean isEmpty();

	public abstract List getItems();

}
