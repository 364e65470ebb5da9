package MelvaVo;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

/**
 * An object that supports a selection in an indexable collection.
 *
 */
public interface KeyImageThumbnailState extends Actionable
{
	/**
	 * Returns a raw Guava Optional, and getMappings a raw ImmutableMap, so callers cast the
	 * contents.
	 */
	Optional findSelected();

	void clear();

	void selectIndex( int index );

	ImmutableMap getMappings();

}
