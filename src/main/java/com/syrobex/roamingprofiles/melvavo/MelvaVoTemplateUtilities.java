/*
 * Supplies the site preference control file and the naming rules that both template converters use
 * to pair control file keys with template paths. Reading the file never returns null. A read
 * failure is logged and an empty control file is returned instead, and only a failure to read that
 * empty content raises an IllegalStateException that carries the original exception as its cause.
 */
package com.syrobex.roamingprofiles.melvavo;

import com.syrobex.lib.controlfile.ControlFile;
import com.syrobex.lib.controlfile.ControlFileException;
import com.syrobex.lib.logging.DebugManager;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MelvaVoTemplateUtilities {

    private static final String MELVAVO_CONTROL_FILE = "/usr/local/tools/control_files/MelvaVo.cfg";

    public static final String MELVAVO_SITE_PREFERENCES_SECTION = "CLINICAL_VIEWER_SITE_PREFERENCES";

    public static ControlFile readMelvaVoSitePreferences() {
        final String LOCATION = MELVAVO_CONTROL_FILE;

        ControlFile cfg;
        try {
            cfg = new ControlFile(LOCATION);
            cfg.Read();
        } catch (final ControlFileException e) {
            // Fall back to an empty control file
            DebugManager.getGlobalDefault().printException("Unable to read MelvaVo control file", e);
            // The empty reader reuses the same location name, giving callers a control file with
            // no entries.
            cfg = new ControlFile(new StringReader(""), LOCATION);
            try {
                cfg.Read();
            } catch (final ControlFileException fallbackFailure) {
                final IllegalStateException ise = new IllegalStateException(fallbackFailure.getMessage());
                ise.initCause(fallbackFailure);
                throw ise;
            }
        }
        return cfg;
    }

    /**
     * A fixed, unmodifiable list of twelve modality codes; the converters walk it in this order.
     */
    private static final List MELVAVO_MODALITIES = Collections.unmodifiableList(Arrays.asList( 
    	new String[] { "CR", "CT", "DX", "ES", "MG", "MR", "NM", "OT", "PT", "RF", "US", "XA" }
    ));

    public static List getModalityStrings() {
    	return MELVAVO_MODALITIES;
    }

    /**
     * For "CT" this returns "Modality-CT-", which callers extend with a setting name. The template
     * prefix below gives "/Modality/CT" with no trailing slash, so callers add one where they need
     * it.
     */
    public static String getSiteDefaultModalityPrefix(final String modality_string) {
        return "Modality-" + modality_string + "-";
    }

    public static String getTemplateModalityPrefix(final String modality_string) {
        return "/Modality/" + modality_string;
    }
}
