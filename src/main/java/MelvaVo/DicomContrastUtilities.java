/*
 * Classifies a displayed DICOM series from its header values: its modality, the orientation of its
 * central images, whether contrast is present, which window-level preset its stored window fits,
 * and whether it is a scout. Contrast detection falls back to regular expressions on series
 * descriptions. Those expressions are built at class load by the static helpers at the bottom and
 * matched against text cleaned by normalizeDescription.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.google.common.base.Preconditions;
import com.syrobex.lib.dicomtools.DicomValueAccessor;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.dicomtools.SeriesSplittingPolicies;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.WindowLevel;
import com.syrobex.lib.imaging.transform.ViewOrientation;
import com.syrobex.lib.imaging.transform.ViewOrientationInspector;
import com.syrobex.lib.rendering.util.WindowLevelUtils;
import com.syrobex.viewer.layout.protocol.ViewWindowLevel;
import com.syrobex.viewer.layout.protocol.datasettype.ContrastPresence;

import java.util.List;
import java.util.Set;

public class DicomContrastUtilities {

    /**
     * Each run of these separators becomes a single space. The slash is left out so abbreviations
     * like W/O survive; SEPARATOR_WITH_SLASH_REGEX also splits on slashes.
     */
    private static final String SEPARATOR_REGEX = "(\\s+|_+|:+|\\-+|\\t+|\\]+|\\[+|\\^+|\\.+|\\\\+|\\*+|\\(+|\\)+|>+|<+)";
    private static final String SEPARATOR_WITH_SLASH_REGEX = SEPARATOR_REGEX + "|" + "\\/+";

    public static final String SPACE = " ";
    public static final String OPTIONAL_SPACE_PATTERN = "(\\s*)";

    /**
     * Reads element 81 of the middle image, maps it through ModalityRegistry, and compares the
     * result with the given formatter by identity.
     */
    public static boolean isModality(NameFormatter modality, ViewContext viewContext) {
        Modality dicomModality = Modality.getInstance(viewContext.getMiddleValueAccessor().getElementValueString(81, null));
        return modality == ModalityRegistry.forModality(dicomModality);
    }

    public static boolean isInOrientation(ViewOrientation orientation, ViewContext viewContext) {
        assert orientation != null;
        // The first central image in another orientation returns false, and an empty list yields
        // true.
        for (ImageId imageId : (List<ImageId>) viewContext.getCentralImageIds()) {
            if (orientation != ViewOrientationInspector.lookup(viewContext.getHeader().getValueAccessor(imageId))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compared with the trimmed, upper-cased value of element 179; any other non-empty value means
     * contrast.
     */
    private static Set<String> NEGATIVE_CONTRAST_VALUES = CollectionUtilities.finalSet("NONE", "NO", "OFF");

    private static final String WITH_CONTRAST_PATTERN = containsWholeWord("W");
    private static final String WITHOUT_ABBREV_PATTERN = containsWholeWord(anyOf("W\\/O", "W\\/OUT"));
    /**
     * This pattern has no word boundaries, so WITH also matches inside WITHOUT. That is why
     * hasContrastInElement tests the negative patterns first.
     */
    private static final String CONTRAST_KEYWORDS_PATTERN = containsAny(anyOf("WITH", "POST", "\\+C", "C\\+", "OMNIPAQUE"));
    private static final String WITHOUT_PATTERN = containsAny(anyOf("WITHOUT"));

    public static boolean matchesContrastPresence(ContrastPresence presence, DicomValueAccessor dicomValueAccessor) {
        Preconditions.checkArgument(presence != null);
        String contrastAgent = dicomValueAccessor.getElementValueString(179, "").trim().toUpperCase();
        boolean isContrast;
        // A missing element 179 reads as empty, so the result falls back to the descriptions in
        // elements 97 and 459.
        if (!contrastAgent.isEmpty()) {
            isContrast = !NEGATIVE_CONTRAST_VALUES.contains(contrastAgent);
        } else {
            isContrast = hasContrastInElement(dicomValueAccessor, 97) ||
                         hasContrastInElement(dicomValueAccessor, 459);
        }
        switch (presence) {
            case WITH_CONTRAST:
                return isContrast;
            // Any presence other than WITH_CONTRAST asks for no contrast.
            default:
                return !isContrast;
        }
    }

    /**
     * Normalizes twice: first keeping slashes to spot W/O and W/OUT, then splitting on slashes for
     * the keyword tests. Negative matches win. Example: CHEST_W/CONTRAST becomes CHEST W/CONTRAST,
     * which has no W/O, then CHEST W CONTRAST, whose lone W matches, so the result is true. HEAD
     * W/O gives false. An absent element reads as empty and gives false.
     */
    public static boolean hasContrastInElement(DicomValueAccessor accessor, int elementCode) {
        String originalDescription = accessor.getElementValueString(elementCode, "");
        String descriptionForWithOrWithoutAbbreviates = normalizeDescription(originalDescription, SEPARATOR_REGEX);
        String descriptionForKeywords = normalizeDescription(descriptionForWithOrWithoutAbbreviates, SEPARATOR_WITH_SLASH_REGEX);
        if (descriptionForWithOrWithoutAbbreviates.matches(WITHOUT_ABBREV_PATTERN) || descriptionForKeywords.matches(WITHOUT_PATTERN)) {
            return false;
        } else {
            return descriptionForKeywords.matches(WITH_CONTRAST_PATTERN) || descriptionForKeywords.matches(CONTRAST_KEYWORDS_PATTERN);
        }
    }

    /**
     * The window comes from the middle image. A missing window, or a preset other than LUNG,
     * SOFT_TISSUE or BONE, gives false. The ranges overlap: centre 100 with width 1200 passes both
     * the abdomen test (centre 0 to 100) and the bone test (centre at least 100 and width at least
     * 1000).
     */
    public static boolean matchesWindowLevel(ViewWindowLevel viewWindowLevel, ViewContext viewContext) {
        WindowLevel windowLevel = WindowLevelUtils.getDicomElementWindowLevel(viewContext.getMiddleValueAccessor());
        if (windowLevel == null) {
            return false;
        }
        double windowCenter = windowLevel.getCentre();
        double windowWidth = windowLevel.getWidth();
        if (viewWindowLevel.equals(ViewWindowLevel.LUNG)) {
            return isLungWindow(windowCenter, windowWidth);
        }
        if (viewWindowLevel.equals(ViewWindowLevel.SOFT_TISSUE)) {
            return isAbdomenWindow(windowCenter, windowWidth);
        }
        if (viewWindowLevel.equals(ViewWindowLevel.BONE)) {
            return isBoneWindow(windowCenter, windowWidth);
        }
        return false;
    }

    /**
     * A centre at or below -300 passes at any width; a centre above that but at most 0 also needs
     * a width of at least 1000.
     */
    private static boolean isLungWindow(double windowCenter, double windowWidth) {
        if (windowCenter <= -300) {
            return true;
        }
        if (windowCenter <= 0 && windowWidth >= 1000) {
            return true;
        }
        return false;
    }

    /**
     * A centre of 0 to 100 passes at any width. Otherwise the width must be at most 1000, with the
     * centre in -300 to 0 or 100 to 200, so centre 150 with width 400 passes.
     */
    private static boolean isAbdomenWindow(double windowCenter, double windowWidth) {
        if (windowCenter >= 0 && windowCenter <= 100) {
            return true;
        }
        if (windowWidth <= 1000) {
            if (windowCenter >= -300 && windowCenter <= 0) {
                return true;
            }
            if (windowCenter >= 100 && windowCenter <= 200) {
                return true;
            }
        }
        return false;
    }

    private static boolean isBoneWindow(double windowCenter, double windowWidth) {
        if (windowCenter >= 200) {
            return true;
        }
        if (windowCenter >= 100 && windowWidth >= 1000) {
            return true;
        }
        return false;
    }

    private static final Set<String> EXCLUDED_SERIES_VALUES = CollectionUtilities.finalSet("PACSGEAR");
    /**
     * Only the start of each keyword needs a word boundary, so LOC also matches longer words that
     * begin with it.
     */
    private static final String SCOUT_PATTERN = ".*\\b(SCOUT|LOC|TOPOGRAM|SCAN|REQ|3-PL).*";
    private static final String WITHOUT_LOC_PATTERN = ".*\\b(W/O.LOC).*";

    public static boolean isScoutSeries(ViewContext viewContext) {
        String dicomSeriesName = viewContext
                .getMiddleValueAccessor()
                .getElementValueString(84, "")
                .trim()
                .toUpperCase();
        boolean wantsSingleImageDatasets = Modality.wantsSingleImageDatasets(Modality.getInstance(viewContext.getHeader().getSeriesModality()),
                SeriesSplittingPolicies.newSeriesSplittingPolicy(false, false));
        // Element 84 equal to an excluded value marks a scout, unless the series modality wants
        // single-image datasets.
        if (EXCLUDED_SERIES_VALUES.contains(dicomSeriesName) && !wantsSingleImageDatasets) {
            return true;
        }

        String seriesDescription = viewContext
                .getMiddleValueAccessor()
                .getElementValueString(97, "")
                .trim()
                .toUpperCase();

        // Tested before SCOUT_PATTERN, because a description such as CHEST W/O LOC would otherwise
        // match LOC and count as a scout.
        if (seriesDescription.matches(WITHOUT_LOC_PATTERN)) {
            return false;
        }
        return seriesDescription.matches(SCOUT_PATTERN);
    }

    public static String joinWithOptionalSpace(String s1, String s2) {
        return s1 + OPTIONAL_SPACE_PATTERN + s2;
    }

    public static String optionalSpaceAround(String s) {
        return OPTIONAL_SPACE_PATTERN + s + OPTIONAL_SPACE_PATTERN;
    }

    /**
     * Wraps each alternative in optional spaces and joins them with | but adds no enclosing group,
     * so callers must supply one. With no arguments the result is an empty string. Example:
     * anyOf("A", "B") gives (\s*)A(\s*)|(\s*)B(\s*).
     */
    public static String anyOf(String ... patterns) {
        String result = "";
        for(String pattern : patterns) {
            if (result.isEmpty()) {
                result = optionalSpaceAround(pattern);
            } else {
                result += "|" + optionalSpaceAround(pattern);
            }
        }
        return result;
    }

    public static String containsWord(String word) {
        return ".*\\b(" + word + ").*";
    }
    public static String containsWholeWord(String word) {
        return ".*\\b(" + word + ")\\b.*";
    }
    public static String containsAny(String pattern) {
        return ".*(" + pattern + ").*";
    }

    public static String containsWordIgnoringSeparators(String word) {
        return normalizeDescription(word, SEPARATOR_WITH_SLASH_REGEX);
    }

    /**
     * Upper-cases, replaces each separator run with a space, collapses whitespace and trims. With
     * SEPARATOR_REGEX, ct__head-w/o becomes CT HEAD W/O.
     */
    public static String normalizeDescription(String description, String separatorRegex) {
        String normalizedDescription = description.toUpperCase();
        normalizedDescription = normalizedDescription.replaceAll(separatorRegex, SPACE);
        normalizedDescription = normalizedDescription.replaceAll("(\\s+)", SPACE);
        normalizedDescription = normalizedDescription.trim();
        return normalizedDescription;
    }

}
