/*
 * Holds four immutable copies of prior-entry lists and serves them through PriorItemSource;
 * getAllItems returns either the fourth list alone or the first three joined, and treats both
 * being filled as an error.
 */
package MelvaVo;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class ListedPriorStudyGroups implements PriorItemSource {

    private final ImmutableList earlyReports;

    private final ImmutableList images;

    private final ImmutableList laterReports;

    private final ImmutableList seriesItems;

    public ListedPriorStudyGroups(
            final List olderImages,
            final List reportItems,
            final List laterImages,
            final List allItems) {

        // Copied on construction, so later changes to the caller's lists don't show here; the
        // three getters return the first, second and third constructor argument in that order.
        earlyReports = ImmutableList.copyOf(olderImages);
        images = ImmutableList.copyOf(reportItems);
        laterReports = ImmutableList.copyOf(laterImages);
        seriesItems = ImmutableList.copyOf(allItems);
    }

    @Override
    public ImmutableList getOrderItems() {
        return earlyReports;
    }

    @Override
    public ImmutableList getReportItems() {
        return images;
    }

    @Override
    public ImmutableList getImageItems() {
        return laterReports;
    }

    @Override
    public ImmutableList getSeriesItems() {

        return seriesItems;
    }

    @Override
    public ImmutableList getAllItems() {
        // A non-empty fourth list is valid only when the other three are empty; otherwise
        // IllegalStateException is thrown.
        if (!seriesItems.isEmpty()) {


            if (earlyReports.isEmpty()
                    && images.isEmpty()
                    && laterReports.isEmpty()) {
                return getSeriesItems();
            }
            throw new IllegalStateException();
        }

        // Order is first, second, then third argument, e.g. [A], [B, D], [C, E] gives A, B, D, C,
        // E.
        return ImmutableList.builder()
            .addAll(getOrderItems())
            .addAll(getReportItems())
            .addAll(getImageItems())
            .build();
    }
}
