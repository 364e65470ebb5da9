/*
 * Chooses the roaming template whose monitors attribute equals the number of screens in the
 * composite screen configuration.
 */
package MelvaVo;

import GuiUtilities.Util.GuiUtilities;

import com.syrobex.datamodels.userprofile.RoamingTemplateAttributes;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;

import java.util.Set;

public class MonitorTemplateMatcher
    implements RoamingTemplateResolver
{
    @Override
    public RoamingTemplateIdentifier resolveIdentifier(RoamingTemplateAttributes attributes)
    {
        int screens = countScreens();

        // The first match in the set's iteration order wins. A missing attribute is skipped, a
        // non-numeric one is logged and skipped, and no match returns null. With two screens, the
        // values 1, two and 2 give a warning for two and return the template with 2.
        for (RoamingTemplateIdentifier id : (Set<RoamingTemplateIdentifier>) attributes.getTemplateIdentifiers())
        {
            String attr = attributes.getAttribute(id, "monitors");
            if (null == attr)
            {
                continue;
            }
            int value;
            try
            {
                value = Integer.parseInt(attr);
            }
            catch (NumberFormatException e)
            {
                Log.warning("Attribute monitors for RoamingTemplateIdentifier \"" + id + "\" is NaN: \""
                        + attr + "\".");
                continue;
            }

            if (value == screens)
                return id;

        }
        return null;
    }

    private static int countScreens()
    {
        return GuiUtilities.getScreenConfiguration().getCompositeScreen().getScreenCount();
    }

}
