/*
 * Supplies column-title metadata for the single key "role", whose title is read from the localized
 * messages. getLocalizedName maps any other key to the localized "unknown" title, and
 * getDescription returns the key "role" itself.
 */
package MelvaVo;

import com.google.common.collect.Maps;

import java.util.Map;

public class RoleColumnMetadata extends LayoutCategory
{
    private final Map titles;
    private final String roleKey;
    
    public RoleColumnMetadata() {
        this.titles = Maps.newHashMap();
        this.titles.put("role", PreferencesMessages.getMessage("GeneralCategoryMetadata.AssociatedRole.TableColumn.Title"));
        this.roleKey = "role";
    }
    
    @Override
    public String getLocalizedName(final String s) {
        return this.titles.containsKey(s) ? (String)this.titles.get(s) : PreferencesMessages.getMessage("GeneralCategoryMetadata.Unknown.TableColumn.Title");
    }
    
    @Override
    public String getDescription() {
        return this.roleKey;
    }
}
