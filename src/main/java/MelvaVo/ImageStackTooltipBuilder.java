/*
 * Builds an HTML tooltip for a study: its modalities in bold when there are any, the total image
 * count, the accession number, and one line per image of each series in the study. Series are
 * fetched fresh from the supplier on each call and filtered to those whose study is this exact
 * instance, once for counting and once for the detail lines.
 */
package MelvaVo;

import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableList;

import java.util.Iterator;

public class ImageStackTooltipBuilder {

	private final DisplaySettings dataSource;
	private final Supplier itemsSupplier;

	public ImageStackTooltipBuilder(DisplaySettings source, Supplier itemsSupplier) {
		this.dataSource = Preconditions.checkNotNull(source);
		this.itemsSupplier = Preconditions.checkNotNull(itemsSupplier);
	}

	public String buildTooltip(SessionStudy study) {
		StringBuilder builder = new StringBuilder();
		builder.append("<html>");

		String modalityString = NameFormatter.joinNames(study.getModalities());
		if (!modalityString.isEmpty())
			appendBold(builder, modalityString).append("<br>");

		int imageCount = countImages(study);
		// Example: a count of 1 gives "1 image", while 0 or 2 give "0 images" or "2 images".
		builder.append(imageCount).append(imageCount > 1 ? " images" : " image");

		builder.append("<br>Accession: ").append(study.getAccessionNumber()).append("<br>");

		for (Object series : findItemsFor(study))
			appendDetails((SessionSeries) series, builder);

		builder.append("</html>");
		return builder.toString();
	}

	private DateTextFormatter getDisplaySettings() {
		return dataSource.getDateFormatter();
	}

	private int countImages(SessionStudy study) {
		int imageCount = 0;
		// The total comes from getImageCount, not from the image entries that appendDetails walks.
		for (Object item : findItemsFor(study))
			imageCount += ((SessionSeries) item).getImageCount();
		return imageCount;
	}

	private ImmutableList findItemsFor(SessionStudy study) {
		ImmutableList.Builder modelBuilder = ImmutableList.builder();
		// The supplier must return an ImmutableList of SessionSeries; any other element type fails
		// the cast.
		for (Iterator itemIterator = ((ImmutableList) itemsSupplier.get()).iterator(); itemIterator.hasNext();) {
			SessionSeries item = (SessionSeries) itemIterator.next();
			// Matching is by identity, not equals, so only series holding this exact SessionStudy
			// instance count.
			if (item.getStudy() == study) {
				modelBuilder.add(item);
			}
		}
		return modelBuilder.build();
	}

	private static StringBuilder appendBold(StringBuilder builder, String text) {
		return builder.append("<b>").append(text).append("</b>");
	}

	private static void appendDetails(SessionSeries series, StringBuilder builder) {
		int imageCount = series.getImageEntries().size();
		for (int i = 0; i < imageCount; i++) {
			String label = DatasetMenuBuilder.buildMenuLabel(series, imageCount, i);
			builder.append(label).append("<br>");
		}
	}
}
