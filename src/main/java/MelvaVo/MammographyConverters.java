package MelvaVo;

import com.syrobex.datamodels.dicom.ImageLaterality;
import com.syrobex.datamodels.dicom.mammography.MammographyViewCode;
import com.syrobex.viewer.layout.protocol.StepOption;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Converts a mammography view between its public form (laterality, view code and modifier codes,
 * chronology tag) and the plain strings that a stored protocol keeps in an
 * InternalMammographyView: the laterality's DICOM value, the codes' names and the tag. A step's
 * options are kept by name too.
 */
public class MammographyConverters {
    /**
     * Holds only static conversions, so no instances are made.
     */
    private MammographyConverters() {
    }

    public static ImageLaterality toLaterality(String laterality) {
        return ImageLaterality.lookup(laterality);
    }

    public static String toInternalLaterality(ImageLaterality laterality) {
        return laterality.getDicomValue();
    }

    public static MammographyViewCode toView(String view) {
        return MammographyViewCode.valueOf(view);
    }

    public static String toInternalViewType(MammographyViewCode view) {
        return view.name();
    }

    /**
     * Keeps the input order. Every element must be a String holding a MammographyViewCode name.
     */
    public static List toPublicModifiers(Collection modifiers) {
        List result = new ArrayList();
        for (Object modifier : modifiers) {
            result.add(toView((String) modifier));
        }
        return result;
    }

    /**
     * The reverse of toPublicModifiers. Elements must be MammographyViewCode values, and the order
     * is kept.
     */
    public static List toInternalModifiers(Collection modifiers) {
        List result = new ArrayList();
        for (Object modifier : modifiers) {
            result.add(toInternalViewType((MammographyViewCode) modifier));
        }
        return result;
    }

    public static ChronologyTag toChronologyTag(String label) {
        return ChronologyTag.forTag(label);
    }

    public static String toInternalLabel(ChronologyTag tag) {
        return tag.getTag();
    }

    /**
     * Collected into a HashSet, so duplicate names collapse to one and the order is not kept.
     */
    public static Set toModifierSet(Set options) {
        return new HashSet(StepOption.getNames(options));
    }

    /**
     * The options of the stored names; a name no option has gives null.
     */
    public static List convert(Collection names) {
        // One entry per name, in the same order, including the nulls.
        List result = new ArrayList();
        for (Object name : names) {
            result.add(StepOption.lookup((String) name));
        }
        return result;
    }
}
