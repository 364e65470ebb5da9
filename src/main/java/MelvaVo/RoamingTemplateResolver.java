package MelvaVo;

import com.syrobex.datamodels.userprofile.RoamingTemplateAttributes;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;

/**
 * Resolves a roaming template identifier from the specified roaming template attributes.
 */
public interface RoamingTemplateResolver {

    /**
     * @param templateAttributes The roaming template attributes.
     * @return The roaming template identifier.
     */
    RoamingTemplateIdentifier resolveIdentifier(RoamingTemplateAttributes templateAttributes);
}
