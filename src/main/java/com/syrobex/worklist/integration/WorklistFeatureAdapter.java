/*
 * Declares the operations the worklist hands off to an implementing adapter: session-closing
 * hooks, preference and template editor panes, report display, patient id lookup, service
 * accessors and utility menu extension.
 */
package com.syrobex.worklist.integration;

import GuiUtilities.Util.MinimalMenuInterface;

import com.google.common.collect.ImmutableList;
import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.worklistservice.lib.WorklistServices1;
import com.syrobex.worklistservice.lib.WorklistServices3;

import java.util.List;

public interface WorklistFeatureAdapter {

    void handleSessionClosed();

    List confirmSessionClosing();

    ImmutableList getPreferencePanes();

    /**
     * Template editor panes depend on the given category and preference node.
     */
    ImmutableList getTemplateEditorPanes(Category cat, PreferenceNodeInterface prefNode);

    void showReport(UniversalWorkflowItemId universalId, String userName);

    String getPatientId(String tempRecord);

    WorklistServices1 getWorklistServices();

    void extendUtilityMenu(MinimalMenuInterface menu);

    WorklistServices3 getWorklistServices3();
}
