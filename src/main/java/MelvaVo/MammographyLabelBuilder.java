/*
 * Builds a short text label for a mammography view set from its view keys. Views are joined with
 * hyphens, and they get a shared laterality prefix only when every sided view has the same
 * laterality. If any key is a default prior, the label ends with "priors" and a position word
 * found from the indices of those keys in the grid the set's criteria give.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import StringUtilities.StringCheck;

import com.syrobex.datamodels.dicom.ImageLaterality;
import com.syrobex.datamodels.dicom.mammography.MammographyView;
import com.syrobex.datamodels.dicom.mammography.MammographyViewUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MammographyLabelBuilder {
    public static String buildViewLabel(final MammographyViewSet mammographyViewSet) {
        final StringBuilder sb = new StringBuilder();
        // LinkedHashSet keeps the first-seen order and drops repeated view strings, so two keys
        // with the same view give one label part.
        final Set<String> viewStringSet = new LinkedHashSet<String>();
        final Set<ImageLaterality> lateralitySet = new LinkedHashSet<ImageLaterality>();

        boolean hasPriorImages = hasPriorImages(mammographyViewSet);

        for (MammographyViewChronologyKey mammographyViewEntry : (List<MammographyViewChronologyKey>) mammographyViewSet.getViewKeys()) {
            MammographyView view = mammographyViewEntry.getView();
            // Both and Unpaired are not single sides, so they never stop a shared laterality from
            // being shown.
            if ((mammographyViewEntry.getView().getLaterality() != ImageLaterality.Both)
                && (mammographyViewEntry.getView().getLaterality() != ImageLaterality.Unpaired)) {
                lateralitySet.add(mammographyViewEntry.getView().getLaterality());
            }

            viewStringSet.add(MammographyViewUtils.getUiString(null, view.getView(), view.getModifiers()));
        }

        final String lateralityString;

        // Example: two views on the same side give a one-element set, so each part is prefixed; a
        // left and a right view give two elements and no prefix.
        if (lateralitySet.size() == 1) {
            lateralityString = lateralitySet.iterator().next().getDicomValue();
        }
        else {
            // Only specify laterality if all views share the same one
            lateralityString = "";
        }

        for (String viewString : viewStringSet) {
            if (!StringCheck.isStringBlank(viewString)) {
                sb.append(lateralityString + viewString + '-');
            }
        }
        // Removes the trailing hyphen of the last part; an empty builder does not end with one, so
        // nothing is deleted.
        if (sb.toString().endsWith(String.valueOf('-'))) {
            sb.deleteCharAt(sb.length() - 1);
        }

        if (hasPriorImages) {
            List<Integer> idList = new ArrayList<Integer>();
            // Collects prior positions as indices in the view key list, in ascending order, which
            // is the order the position lists are written in.
            for (int i = 0; i < mammographyViewSet.getViewKeys().size(); i++) {
                if (((MammographyViewChronologyKey) mammographyViewSet.getViewKeys().get(i)).getViewSide() == PriorKeys.MG_DEFAULT_PRIOR) {
                    idList.add(i);
                }
            }

            sb.append(" ");
            sb.append(getPriorPositionLabel(idList, mammographyViewSet.getCriteria()));
        }

        // Trims the leading space when no view parts were written, and the trailing space of
        // "priors " when no position matched.
        return sb.toString().trim();
    }

    public static boolean hasPriorImages(final MammographyViewSet mammographyViewSet) {
        for (MammographyViewChronologyKey mammographyViewEntry : (List<MammographyViewChronologyKey>) mammographyViewSet.getViewKeys()) {
            if (mammographyViewEntry.getViewSide() == PriorKeys.MG_DEFAULT_PRIOR) {
                return true;
            }
        }

        return false;
    }

    /**
     * Matches the prior index list against fixed layouts for 1 or 2 rows with 2 or 4 columns.
     * equals compares order, so the list must be ascending; any other grid or combination leaves
     * the position empty.
     */
    private static String getPriorPositionLabel(final List<Integer> idList, final GridSize gridSize) {
        String position = "";
        final int columns = gridSize.getColumns();
        final int rows = gridSize.getRows();

        final List<Integer> idListTemp = new ArrayList<Integer>();
        for (int i = 0; i < gridSize.getColumns() * gridSize.getRows(); i++) {
            idListTemp.add(i);
        }

        if (rows == 1) {
            if (columns == 2) {
                if (idList.equals(CollectionUtilities.finalList(0))) {
                    position = "on left";
                }
                else if (idList.equals(CollectionUtilities.finalList(1))) {
                    position = "on right";
                }
            }
            else if (columns == 4) {
                if (idList.equals(CollectionUtilities.finalList(0, 1))
                    || idList.equals(CollectionUtilities.finalList(0, 2))) {
                    position = "on left";
                }
                else if (idList.equals(CollectionUtilities.finalList(2, 3))
                    || idList.equals(CollectionUtilities.finalList(1, 3))) {
                    position = "on right";
                }
                else if (idList.equals(CollectionUtilities.finalList(0, 3))) {
                    position = "outside";
                }
                else if (idList.equals(CollectionUtilities.finalList(1, 2))) {
                    position = "inside";
                }
            }
        }
        else if (rows == 2) {
            if (columns == 2) {
                // In a 2x2 grid indices run row by row, so 0 and 2 form the left column and 0 and
                // 1 the top row.
                if (idList.equals(CollectionUtilities.finalList(0, 2))) {
                    position = "on left";
                }
                else if (idList.equals(CollectionUtilities.finalList(1, 3))) {
                    position = "on right";
                }
                else if (idList.equals(CollectionUtilities.finalList(0, 1))) {
                    position = "on top";
                }
                else if (idList.equals(CollectionUtilities.finalList(2, 3))) {
                    position = "below";
                }
                else if (idList.equals(CollectionUtilities.finalList(0, 3))) {
                    position = "outside";
                }
                else if (idList.equals(CollectionUtilities.finalList(1, 2))) {
                    position = "inside";
                }
            }
            else if (columns == 4) {
                // In a 2x4 grid, 0, 1, 4 and 5 are the two left columns of both rows.
                if (idList.equals(CollectionUtilities.finalList(0, 1, 4, 5))) {
                    position = "on left";
                }
                else if (idList.equals(CollectionUtilities.finalList(2, 3, 6, 7))) {
                    position = "on right";
                }
                else if (idList.equals(CollectionUtilities.finalList(0, 1, 2, 3))) {
                    position = "on top";
                }
                else if (idList.equals(CollectionUtilities.finalList(4, 5, 6, 7))) {
                    position = "below";
                }
                else if (idList.equals(CollectionUtilities.finalList(1, 2, 5, 6))) {
                    position = "inside";
                }
                else if (idList.equals(CollectionUtilities.finalList(0, 3, 4, 7))) {
                    position = "outside";
                }
            }
        }

        return "priors " + position;
    }
}
