/*
 * Resolves a roaming template by role: it walks the template identifiers in TemplateSorter order
 * and returns the first whose "role" attribute is in the configured list, or null when none match
 * or the attribute is missing.
 */
package MelvaVo;

import com.syrobex.datamodels.userprofile.RoamingTemplateAttributes;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;

import java.util.ArrayList;
import java.util.List;

public class RoamingTemplateRoleMatcher implements RoamingTemplateResolver
{
	private List roles;

	public RoamingTemplateRoleMatcher(List roles) {
		// The copy keeps later changes to the caller's list from affecting matching.
		this.roles = new ArrayList(roles);
	}

	@Override
	public RoamingTemplateIdentifier resolveIdentifier(RoamingTemplateAttributes attributes) {
		for (RoamingTemplateIdentifier templateIdentifier : (List<RoamingTemplateIdentifier>) TemplateSorter.sortedTemplates(attributes.getTemplateIdentifiers()))
		{
			String templateRole = attributes.getAttribute(templateIdentifier, "role");

			// Check for match against our role list
			if (templateRole != null && roles.contains(templateRole))
				return templateIdentifier;
		}

		return null;
	}
}
