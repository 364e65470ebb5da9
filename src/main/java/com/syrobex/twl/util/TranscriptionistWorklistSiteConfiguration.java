package com.syrobex.twl.util;

import com.syrobex.lib.desktoputilities.util.WorklistPropertyKey;

import java.util.Map;

/**
 * Read-only site settings for the worklist: priority, organization and modality maps, stat
 * priority key, search interval and highlight colors.
 */
public interface TranscriptionistWorklistSiteConfiguration {

    Map getPriorityKeyMap();

    WorklistPropertyKey getStatCasePriorityKey();

    Map getOrganizationCodeMap();

    Map getModalityMap();

    int getPeriodicSearchInterval();

    Map getPriorityHighlightColorMaps();
}
