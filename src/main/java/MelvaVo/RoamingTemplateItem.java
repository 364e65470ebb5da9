/*
 * Template editor for a roaming template that passes false as the superclass's final constructor
 * flag. It offers exactly one application pane, for layout thumbnail preferences.
 */
package MelvaVo;

import com.google.common.collect.ImmutableList;
import com.syrobex.datamodels.userprofile.RoamingTemplate;
import com.syrobex.datamodels.userprofile.RoamingTemplateAttributes;

import java.util.Map;

public class RoamingTemplateItem extends AbstractTemplateEditor {
   /**
    * Constructor for RoamingTemplateItem
    * 
    * @param item
    * @param attributes
    * @param persistLocations
    * @param repository
    */
   public RoamingTemplateItem(RoamingTemplate item, RoamingTemplateAttributes attributes,
      Map persistLocations, ProtocolRepository repository) {
      super(item, attributes, persistLocations, repository, false);
   }

   /**
    * @see AbstractTemplateEditor#getApplicationPanes()
    */
   @Override
   public ImmutableList getApplicationPanes() {
      // A new pane is created on every call, bound to this editor's preference node.
      return ImmutableList.of(new LayoutThumbnailsPreferencePane(getPreferenceNode()));
   }
}
