/*
 * Builds the to-do list's DesktopFilterController. The periodic searcher is wrapped in a
 * RemoteOnlyFilterEngine, and the worklist provider is wrapped in a DefaultItemCountSearcher. A
 * match converter lookup is derived from the site configuration and the current user name. The
 * site's stat case priority key and the user name are also passed to the superclass.
 */
package com.syrobex.rwl.todo.filtering;

import com.syrobex.lib.desktoputilities.engine.PeriodicWorklistItemSearcher;
import com.syrobex.lib.desktoputilities.engine.WorklistItemProvider;
import com.syrobex.lib.desktoputilities.filtering.DefaultItemCountSearcher;
import com.syrobex.lib.desktoputilities.filtering.DesktopFilterController;
import com.syrobex.lib.desktoputilities.filtering.FilterManager;
import com.syrobex.lib.desktoputilities.filtering.GenericFilterMatchExpressionBuilder;
import com.syrobex.lib.desktoputilities.filtering.RemoteOnlyFilterEngine;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.util.SiteConfiguration;

public class TodoFilterController extends DesktopFilterController {

    public TodoFilterController(PeriodicWorklistItemSearcher inSearcher,
                                PreferenceNodeInterface inPreferenceDirectory,
                                WorklistItemProvider inWorklistProvider,
                                FilterManager inFilterManager,
                                GenericFilterMatchExpressionBuilder inMatchBuilder,
                                SiteConfiguration inSiteConfig,
                                String inCurrentUsername) {
        // The lookup comes from a static helper because Java allows no instance method calls
        // before super(...) completes.
        super(inPreferenceDirectory, inFilterManager, new RemoteOnlyFilterEngine(inSearcher), inMatchBuilder,
                createMatchConverterLookup(inSiteConfig, inCurrentUsername),
                new DefaultItemCountSearcher(inWorklistProvider),
                inSiteConfig.getStatCasePriorityKey(),
                inCurrentUsername);
    }

    private static WorklistDataServiceMatchConverterLookup createMatchConverterLookup(SiteConfiguration inSiteConfig,
            String inCurrentUsername) {
        // This name is what the lookup later returns from getStudyDatePropertyName. It is taken
        // from the site's configured study date source.
        String studyDatePropertyName = inSiteConfig.getStudyDateSource().getDateProperty().getName();
        return new WorklistDataServiceMatchConverterLookup(studyDatePropertyName,
                inSiteConfig.getOrderStatusConfig(), inCurrentUsername);
    }
}
