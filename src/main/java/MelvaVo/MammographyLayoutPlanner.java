/*
 * Fills the mammography catch-all step with the views that no other step shows. It collects the
 * current study's views and removes those that the protocol's other steps already show. It pairs
 * the rest by laterality and runs the resulting display items as a step. Finding the shown views
 * means running every other layout step against the same ranker, provider and options.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import Viewer.Layout.Grid;

import com.syrobex.datamodels.dicom.mammography.MammographyView;
import com.syrobex.datamodels.dicom.mammography.MammographyViewCode;
import com.syrobex.viewer.layout.protocol.DynamicStepId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The mammography catch-all step: every view of the current study that no other step of the
 * protocol shows, paired by laterality in 4x2 rows as the additional views step lays them out.
 */
public class MammographyLayoutPlanner extends MammographyLayoutProtocol
{
    /**
     * Casts both arguments to MammographyViewChronologyKey, so it can only sort such keys. Ties in
     * view code, laterality and modifier count fall back to comparing the views' string forms, so
     * two distinct views compare as zero only when their strings are equal.
     */
    private static final Comparator VIEW_COMPARATOR = new Comparator()
    {
        @Override
        public int compare(Object o1, Object o2)
        {
            MammographyView a = ((MammographyViewChronologyKey) o1).getView();
            MammographyView b = ((MammographyViewChronologyKey) o2).getView();
            int result = a.getView().compareTo(b.getView());
            if (result == 0)
            {
                result = a.getLaterality().compareTo(b.getLaterality());
            }
            if (result == 0)
            {
                // Plain subtraction of two collection sizes, which are non-negative, so it cannot
                // overflow; a view with fewer modifiers sorts first.
                result = a.getModifiers().size() - b.getModifiers().size();
            }
            return result != 0 ? result : String.valueOf(a).compareTo(String.valueOf(b));
        }
    };

    /**
     * Orders views by view code, then laterality, then the number of modifiers.
     */
    public static Comparator viewComparator()
    {
        return VIEW_COMPARATOR;
    }

    /**
     * The views to show are the current study's views minus the views in the set returned by
     * shownViews. The leftovers are paired into rows using the step's orientation and run on a 1x1
     * grid. If every view is already shown, the rows are built from an empty collection.
     */
    @Override
    public List findMatches(List layouts, IntPoint key, StudyMatchResult ranker, KvCollectionAccess provider,
            SeriesInfo options)
    {
        LayoutStepKey step = (LayoutStepKey) key;
        // Fails through StudyComparisonUtil if the ranker carries no current study; priors are
        // never considered for this step.
        SessionStudy study = StudyComparisonUtil.requireCurrentStudy(ranker);
        Collection views = CollectionUtilities.removeAll(
                MammographyViewUtil.collectViews(CollectionUtilities.finalList(study), provider),
                shownViews(layouts, ranker, provider, options));
        List rows = pairMammographyViews(views, step.getOrientation());
        return ProtocolStepRunner.runAllSteps(buildDisplayItems(step, rows), ranker, provider, options, new Grid(1, 1));
    }

    /**
     * The current views of the images that the protocol's other steps show.
     */
    private static Set shownViews(List layouts, StudyMatchResult ranker, KvCollectionAccess provider,
            SeriesInfo options)
    {
        // Every catch-all step is left out, so this step's own output never counts as shown by the
        // other steps.
        List others = new ArrayList();
        for (Iterator it = layouts.iterator(); it.hasNext();)
        {
            Object layout = it.next();
            if (!(layout instanceof LayoutStepKey
                    && ((LayoutStepKey) layout).getStepId() == DynamicStepId.MAMMOGRAPHY_CATCH_ALL))
            {
                others.add(layout);
            }
        }
        Set shown = new LinkedHashSet();
        List steps = ProtocolStepRunner.runAllSteps(others, ranker, provider, options, new Grid(1, 1));
        for (Iterator it = steps.iterator(); it.hasNext();)
        {
            RealizedStep realized = (RealizedStep) it.next();
            // Each image that the realized step matched is turned into its mammography view.
            for (Iterator images = realized.match(ranker, provider, options).values().iterator(); images.hasNext();)
            {
                MammographyView view = MammographyUtil.getMammographyView(new ViewContext((ImageSeries) images.next()));
                // Images whose view code is UNKNOWN are not added, so the catch-all step still
                // receives them.
                if (view.getView() != MammographyViewCode.UNKNOWN)
                {
                    // Keyed as current-study views so that they compare equal to the keys built
                    // from the current study in findMatches.
                    shown.add(new MammographyViewChronologyKey(view, PriorKeys.CURRENT));
                }
            }
        }
        return shown;
    }
}
