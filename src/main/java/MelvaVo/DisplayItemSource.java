/*
 * Exposes a search request alongside its item list and count.
 */
package MelvaVo;

import java.util.List;

public interface DisplayItemSource
{
	public ProtocolSearchRequest getSource();

	public List getItems();

	public int getCount();
}
