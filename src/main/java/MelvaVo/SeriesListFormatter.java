/*
 * Renders a titled series list as multi-line text: a header line with the count, then one indented
 * arrow line per element's toString.
 */
package MelvaVo;

import com.google.common.collect.ImmutableList;

import java.util.Iterator;

/**
 * Builds a formatted list of series, suitable for debugging purposes.
 */
public final class SeriesListFormatter {

  public static String formatSeriesList(String listTitle, ImmutableList seriesList) {
    StringBuilder b = new StringBuilder();
    // Example: title "Loaded" with two items gives "-Loaded, 2 series :" and two "   ->" lines.
    b.append("-" + listTitle + ", " + seriesList.size() + " series :\n");
    for (Iterator i = seriesList.iterator(); i.hasNext();) {
      Object o = i.next();
      b.append("   ->" + o.toString() + "\n");
    }
    return b.toString();
  }

}
