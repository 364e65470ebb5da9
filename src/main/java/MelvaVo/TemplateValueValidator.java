/*
 * Rejects a value that another template already uses for the attribute tied to this template's
 * layout category. The result is null when the value is acceptable and an error message otherwise,
 * and a null value is always accepted.
 */
package MelvaVo;

import GuiUtilities.Dialog.ValueValidator;

import com.syrobex.datamodels.userprofile.RoamingTemplateAttributes;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;

import java.util.Set;

public class TemplateValueValidator implements ValueValidator
{
	private final RoamingTemplateIdentifier templateIdentifier;
	private final RoamingTemplateAttributes templateAttributes;

	public TemplateValueValidator(
			RoamingTemplateIdentifier templateIdentifier,
			RoamingTemplateAttributes templateAttributes) 
	{
		this.templateIdentifier = templateIdentifier;
		this.templateAttributes = templateAttributes;
	}


	@Override
	public String validateValue(String value) {
		if (value == null) {
			return null;
		}
		
		// The attribute name is the description of this template's layout category, and it names
		// both the attribute that is compared and the message text.
		String attributeName =
			LayoutCategory.forCategory(templateIdentifier.getCategory()).getDescription();
		for (RoamingTemplateIdentifier id : (Set<RoamingTemplateIdentifier>) templateAttributes.getTemplateIdentifiers()) {
			// The template being edited is skipped, so keeping its own current value passes; the
			// first other match ends the search.
			if (!id.equals(templateIdentifier) &&
					value.equals(templateAttributes.getAttribute(id, attributeName))) {
				return "There is already a template ( " + id.getTemplateName() +
					" ) associated with " + attributeName + ": " + value;
			}
		}
		
		return null;
	}
}
