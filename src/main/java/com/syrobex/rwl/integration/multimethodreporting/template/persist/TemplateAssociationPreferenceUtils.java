/*
 * Builds the two preference-backed stores for template associations: a keyed item repository and a
 * list repository that holds inactive associations. Both serialize through the singleton
 * TemplateAssociationProtocol1 and use the preference path
 * "MultiMethodReporting/Persistence/Template Associations". The item repository reaches that path
 * through the given user preference provider, while the list repository opens it as a child of the
 * node passed in. Ids in the keyed repository come from each association's template identifier, so
 * two associations with the same identifier get the same id.
 */
package com.syrobex.rwl.integration.multimethodreporting.template.persist;

import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.preferences.persistence.DefaultListItemRepository;
import com.syrobex.preferences.persistence.DefaultPreferenceDataSerializer;
import com.syrobex.preferences.persistence.DefaultPreferenceItemRepository;
import com.syrobex.preferences.persistence.DefaultPreferenceItemRepositoryPreferenceItemIdGenerator;
import com.syrobex.preferences.persistence.DefaultPreferenceItemRepositoryUserPreferenceProvider;
import com.syrobex.preferences.persistence.ListItemRepository;
import com.syrobex.preferences.persistence.PreferenceItemRepository;
import com.syrobex.preferences.persistence.PreferenceItemSerializer;
import com.syrobex.worklist.integration.SharedConstants;

public class TemplateAssociationPreferenceUtils {

    /**
     * Name of the list inside the template-association node under which inactive associations are
     * stored, kept apart from the keyed items.
     */
    private static final String INACTIVE_ASSOCIATIONS = "Inactive Associations";

    public static PreferenceItemRepository buildPreferenceItemRepository(DefaultPreferenceItemRepositoryUserPreferenceProvider provider) {
        return new DefaultPreferenceItemRepository(provider, SharedConstants.GENERAL_CATEGORY,
                new DefaultPreferenceDataSerializer(TemplateAssociationProtocol1.getInstance()),
                new TemplateAssociationComparator(), "MultiMethodReporting/Persistence/Template Associations",
                createIdGenerator());
    }

    public static ListItemRepository buildInactiveListRepos(PreferenceNodeInterface pni) {
        // Opens the same relative path the item repository is given, so the inactive list sits
        // beside the keyed items; the path must match in both methods.
        PreferenceNodeInterface pni_ = pni.preferenceNodeInterface("MultiMethodReporting/Persistence/Template Associations");
        DefaultPreferenceDataSerializer serializer = new DefaultPreferenceDataSerializer(TemplateAssociationProtocol1.getInstance());
        PreferenceItemSerializer itemSerializer =
            new PreferenceItemSerializer(serializer, pni_);
        return new DefaultListItemRepository(pni_, itemSerializer, INACTIVE_ASSOCIATIONS);
    }

    /**
     * The Object overload casts to TemplateAssociation, so storing any other type in the item
     * repository throws ClassCastException when an id is generated.
     */
    private static DefaultPreferenceItemRepositoryPreferenceItemIdGenerator createIdGenerator() {
        return new DefaultPreferenceItemRepositoryPreferenceItemIdGenerator() {
            @Override
            public String generateNewId(Object item) {
                return generateNewId((TemplateAssociation) item);
            }

            public String generateNewId(TemplateAssociation item) {
                return item.getTemplateIdentifier();
            }
        };
    }
}
