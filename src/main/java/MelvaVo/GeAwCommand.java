/*
 * Describes a GE AW server action with its key, label and the modalities it handles; two shared
 * instances cover showing and hiding. appliesTo matches a modality by comparing modality strings
 * against the stored list. BY_NAME orders commands by their getModality value.
 */
package MelvaVo;

import com.syrobex.lib.dicomtools.Modality;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GeAwCommand extends SeriesDescriptor
{
    public static final String SHOW_ACTION = "geawserver-show";
    public static final String HIDE_ACTION = "geawserver-hide";
    public static final String CLOSE_ACTION = "geawserver-close";
    public static final String EXIT_ACTION = "geawserver-exit";

    private static final String HIDE_LABEL = "Hide GE AW";
    private static final String SHOW_LABEL = "Show in GE AW";

    public static final Comparator BY_NAME = new Comparator()
    {
        public int compareEntries(GeAwCommand action, GeAwCommand action2)
        {
            // A null first argument sorts first, even against another null; a null second argument
            // sorts last.
            if (action == null) {
                return -1;
            } else if (action2 == null) {
                return 1;
            }

            return action.getModality().compareTo(action2.getModality());
        }

        @Override
        public int compare(Object o, Object o1)
        {
            return compareEntries((GeAwCommand)o, (GeAwCommand)o1);
        }
    };

    /**
     * Neither shared command lists modalities, so appliesTo is false for both.
     */
    public static final GeAwCommand HIDE_AW = new GeAwCommand(HIDE_ACTION, HIDE_LABEL, null, null);
    public static final GeAwCommand SHOW_AW = new GeAwCommand(SHOW_ACTION, SHOW_LABEL, null, null);

    private final List modalities;

    public GeAwCommand(String key, String label, String description, List modalities)
    {
        // The key is passed as both of the first two descriptor arguments, and the label as both
        // display texts.
        super(key, key, Hotkey.NONE, label, label, 0, null);

        this.modalities = modalities;
    }

    public List getModalities()
    {
        // Callers get an empty list when no modalities were given, and a read-only view otherwise.
        return modalities == null ? Collections.EMPTY_LIST : Collections.unmodifiableList(modalities);
    }

    public boolean appliesTo(Modality modality)
    {
        if (modalities == null) {
            return false;
        }

        for (Object object : modalities) {
            Modality pattern = (Modality)object;
            // Matching is by modality string, not by object identity, so two Modality instances
            // with the same string count as equal.
            if (pattern.getModalityString().equals(modality.getModalityString())) {
                return true;
            }
        }

        return false;
    }
}
