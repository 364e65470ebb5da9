/*
 * Registers stored study view definitions. Any definition that lacks a UUID is given one taken
 * from its persistent item's ID.
 */
package MelvaVo;

import com.syrobex.preferences.persistence.ActiveItemRepository;
import com.syrobex.preferences.persistence.PersistentPreferenceItem;

import java.util.UUID;

public class UuidAssigningPreferenceHandler extends PreferenceRepositoryAdapter
{
	public UuidAssigningPreferenceHandler(final ActiveItemRepository items)
	{
		super(items);
	}

	@Override
	public StudyViewDefinition registerItem(final PersistentPreferenceItem persistentItem)
	{
		final StudyViewDefinition definition = (StudyViewDefinition) persistentItem.getContent();
		if (definition.getUuid() != null)
			return (StudyViewDefinition) super.registerItem(persistentItem);
		// The item ID must be in UUID text form, or fromString throws IllegalArgumentException.
		// The copy carrying that UUID replaces the item's content before registration.
		final UUID uuid = UUID.fromString(persistentItem.getId().getId());
		final StudyViewDefinition copy = StudyViewDefinition.copyWithUuid(definition, uuid);
		return (StudyViewDefinition) super.registerItem(persistentItem.setContent(copy));
	}
}
