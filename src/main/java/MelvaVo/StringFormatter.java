/*
 * Turns a page number and a total into display text; FormattedToggleModel calls it with slice and
 * total.
 */
package MelvaVo;

public interface StringFormatter {
	public String format(int pageNumber, int totalNumber);
}
