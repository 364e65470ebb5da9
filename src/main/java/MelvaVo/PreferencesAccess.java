package MelvaVo;

import Viewer.Preferences.SeriesMonitorLayoutPolicy;

import com.syrobex.datamodels.userprofile.ApplicationContext;
import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.roamingprofiles.melvavo.MelvaVoTemplateConstants;

/**
 * Constants shared by the preference stores: the roaming profile context and template categories
 * of this program, the default series monitor layout policy, and the pass phrase of the cipher
 * that keeps saved credentials in the user's preferences.
 */
public interface PreferencesAccess {
    /**
     * Ties the roaming profiles and templates of these preferences to this program's application
     * context.
     */
    ApplicationContext APPLICATION_CONTEXT = MelvaVoTemplateConstants.MELVAVO_CONTEXT;

    Category DEFAULT_TEMPLATE_CATEGORY = MelvaVoTemplateConstants.GENERAL_CATEGORY;

    Category LAYOUT_TEMPLATE_CATEGORY = MelvaVoTemplateConstants.LAYOUT_CATEGORY;

    SeriesMonitorLayoutPolicy defaultSeriesMonitorLayoutPolicy = SeriesMonitorLayoutPolicy.REPEAT;

    String ENCRYPTION_KEY = "MelvaVo preferences";
}
