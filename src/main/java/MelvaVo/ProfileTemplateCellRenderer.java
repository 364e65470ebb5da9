/*
 * Pairs a profile identifier with an optional roaming template identifier for display in a JList.
 * Each instance is both a list element and a renderer: getListCellRendererComponent casts the list
 * value to this type and hands the painting to a ProfileListCellRenderer, shared by default.
 * Equality and hashing use only the two identifiers, so the selected flag does not affect lookups
 * or set membership.
 */
package MelvaVo;

import com.syrobex.datamodels.userprofile.ProfileIdentifier;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class ProfileTemplateCellRenderer implements ListCellRenderer {
   
   /**
    * Painter shared by every instance built with the two-argument constructor.
    */
   public static final ProfileListCellRenderer defaultPainter = new ProfileListCellRenderer();

   private final ProfileIdentifier profileIdentifier;
   private final RoamingTemplateIdentifier templateIdentifier;
   private final ProfileListCellRenderer painter;
   /**
    * Mutable and left out of equals and hashCode.
    */
   private boolean selected = false;

   public ProfileTemplateCellRenderer(ProfileIdentifier profileIdentifier, RoamingTemplateIdentifier templateIdentifier) {
      this(profileIdentifier, templateIdentifier, defaultPainter);
      
   }
   
   public ProfileTemplateCellRenderer(ProfileIdentifier profileIdentifier, RoamingTemplateIdentifier templateIdentifier, ProfileListCellRenderer painter) {
      this.profileIdentifier = profileIdentifier;
      this.templateIdentifier = templateIdentifier;
      this.painter = painter;
   }

   public boolean isSelected(){
      return selected;
   }

   public void setSelected(boolean selected){
      this.selected = selected;
   }

   public ProfileIdentifier getProfileIdentifier() {
      return profileIdentifier;
   }

   public RoamingTemplateIdentifier getTemplateIdentifier() {
      return templateIdentifier;
   }

   @Override
   public Component getListCellRendererComponent(JList list_, Object value,
         int index_, boolean selected_, boolean focus_) {
      // Any list value of another type throws ClassCastException; the painter receives the list
      // element, not this renderer.
      ProfileTemplateCellRenderer ptcr = (ProfileTemplateCellRenderer)value;
      return painter.getRenderComponent(list_, ptcr, selected_, focus_); 
   }

   public boolean matchesTemplate(){
      RoamingTemplateIdentifier template = getTemplateIdentifier();
      // Without a template there is nothing to match.
      if (template == null)
         return false;
     
      // Case-sensitive comparison of the profile name with the template name.
      return getProfileIdentifier().getProfileName().equals(template.getTemplateName());
   }

   @Override
   public int hashCode() {
      final int prime = 31;
      int result = 1;
      // Null fields contribute 0, so with both identifiers null the result is 31 * (31 * 1 + 0) +
      // 0 = 961.
      result = prime * result + (profileIdentifier == null ? 0 : profileIdentifier.hashCode());
      result = prime * result + (templateIdentifier == null ? 0 : templateIdentifier.hashCode());
      return result;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      // Comparing classes means an instance of a subclass never equals an instance of this class.
      if (getClass() != obj.getClass())
         return false;
      ProfileTemplateCellRenderer other = (ProfileTemplateCellRenderer) obj;
      if (profileIdentifier == null) {
         if (other.profileIdentifier != null)
            return false;
      } else if (!profileIdentifier.equals(other.profileIdentifier))
         return false;
      if (templateIdentifier == null) {
         if (other.templateIdentifier != null)
            return false;
      } else if (!templateIdentifier.equals(other.templateIdentifier))
         return false;
      return true;
   }

}
