package com.syrobex.lib.desktoputilities.util;

import HttpUtilities.UriBuilder;
import StringUtilities.StringSplit;

import com.syrobex.lib.controlfile.ControlFile;
import com.syrobex.lib.guiutilities.color.ColorUtilities;
import com.syrobex.lib.guiutilities.color.HighlightColor;
import com.syrobex.lib.logging.DebugUtilities;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads the worklists' control files from the server and the settings they hold.
 */
public class ControlFileUtils {

    /**
     * The server page that hands out a control file by name.
     */
    private static final String READ_CONTROL_FILE_PATH = "/cgi-bin/readControlfile.cgi";

    private ControlFileUtils() {
    }

    /**
     * @return the control file read from the server, or null if it could not be fetched or read
     */
    public static ControlFile getWorklistControlFile(URL baseUrl, String controlFileName) {
        // The file name goes in as the control_file query parameter of the read page.
        URL url = new UriBuilder(baseUrl, READ_CONTROL_FILE_PATH).addParameter("control_file", controlFileName).getUrl();
        try {
            // Any failure to open, read or parse ends in the catch below and gives null.
            InputStream input = url.openStream();
            try {
                ControlFile controlFile = new ControlFile(input, url.toExternalForm());
                controlFile.Read();
                return controlFile;
            } finally {
                // Closed in finally, also when reading throws.
                input.close();
            }
        } catch (Exception e) {
            // Callers must handle the null.
            DebugUtilities.printException("Could not read the control file " + controlFileName, e);
            return null;
        }
    }

    /**
     * Each section named prefix + theme name gives the priority colours of that theme, one line a
     * priority: code=foreground|background, each colour as r,g,b.
     *
     * @return theme name to a map of priority code to {@link HighlightColor}
     */
    public static Map extractPriorityColorMaps(ControlFile controlFile, String sectionPrefix) {
        Map colorMaps = new HashMap();
        // Each section starting with the prefix is a theme. For example, prefix "Prio_" and
        // section "Prio_Dark" give the theme "Dark".
        for (Iterator sections = controlFile.GetSectionsStartingWith(sectionPrefix).iterator(); sections.hasNext();) {
            String section = (String) sections.next();
            Map colors = new HashMap();
            Map values = controlFile.GetSection(section);
            for (Iterator keys = values.keySet().iterator(); keys.hasNext();) {
                String code = (String) keys.next();
                List parts = StringSplit.split((String) values.get(code), "|", true);
                try {
                    // A line with fewer than two parts, or with a colour that does not parse,
                    // throws here. It is only warned about, and the section's other codes still
                    // load.
                    colors.put(code, new HighlightColor(ColorUtilities.parseColor((String) parts.get(0)),
                            ColorUtilities.parseColor((String) parts.get(1))));
                } catch (Exception e) {
                    DebugUtilities.printWarning("Invalid priority colours for " + code + " in " + section + ": " + values.get(code));
                }
            }
            // A section with no valid line still maps its theme, to an empty map.
            colorMaps.put(section.substring(sectionPrefix.length()), colors);
        }
        return colorMaps;
    }
}
