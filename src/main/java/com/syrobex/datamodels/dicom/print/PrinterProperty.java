/*
 * Static lookup tables describing how each print property may be edited: which have a fixed choice
 * list, which are required, whether a range is allowed, and what help text to show. The maps and
 * list are built once by the static initializers, in declaration order, and the methods here only
 * read them.
 */
package com.syrobex.datamodels.dicom.print;

import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.dicom.DicomAttribute;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrinterProperty {

    /**
     * Fixed choices exist only for film orientation and film size; getFixedValues returns null for
     * any other property.
     */
    private static final Map FIXED_VALUES = createFixedValuesMap();
    private static final List REQUIRED_PROPERTIES = Collections.unmodifiableList(
        Arrays.asList(new ModelProperty[] {
            PrintProtocol.Collate, PrintProtocol.TrueSize, PrintProtocol.Margin,
            DicomAttribute.ImageDisplayFormat, DicomAttribute.FilmOrientation, DicomAttribute.FilmSizeID
        }));

    private static Map HELP_MESSAGES = createHelpMessagesMap();

    public static boolean hasFixedValues(ModelProperty property) {
        return FIXED_VALUES.containsKey(property);
    }

    public static List getFixedValues(ModelProperty property) {
        return (List) FIXED_VALUES.get(property);
    }

    public static boolean isRequired(ModelProperty property) {
        return REQUIRED_PROPERTIES.contains(property);
    }

    /**
     * False for properties with fixed choices or Boolean values; e.g. Margin, an Integer with no
     * fixed list, allows a range, while Collate does not.
     */
    public static boolean allowsRange(ModelProperty property) {
        return (!hasFixedValues(property) && property.getValueClass() != Boolean.class);
    }

    /**
     * A DicomAttribute supplies its own help text; other properties fall back to this class's map,
     * and anything not in it gets "".
     */
    public static String getHelpString(ModelProperty property) {
        if (property instanceof DicomAttribute) {
            return ((DicomAttribute) property).getHelpString();
        }
        if (HELP_MESSAGES.containsKey(property)) {
            return (String) HELP_MESSAGES.get(property);
        }
        return "";
    }

    private static Map createFixedValuesMap() {
        Map map = new HashMap();
        map.put(DicomAttribute.FilmOrientation,
            Arrays.asList(new String[] { "LANDSCAPE", "PORTRAIT" }));
        map.put(DicomAttribute.FilmSizeID, Arrays.asList(DicomPrintConstants.getFilmSizes()));
        return Collections.unmodifiableMap(map);
    }

    private static Map createHelpMessagesMap() {
        Map map = new HashMap();
        map.put(PrintProtocol.Name, "The name of the printer protocol.");
        map.put(PrintProtocol.Collate, "If enabled, multiple copies of films will be printed as\n" +
                                       "separate jobs, in sequential order. If disabled, each\n" +
                                       "film will be printed the specified number of times before\n" +
                                       "printing the next one.\n");
        map.put(PrintProtocol.TrueSize, "If enabled, images will be printed life-size.");
        map.put(PrintProtocol.Margin, "Margin on each side of film (in mm).");
        return map;
    }

}
