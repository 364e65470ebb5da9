/*
 * Supplies the colour a label should use when asked.
 */
package MelvaVo;

import java.awt.Color;

public interface LabelColorSource {
	Color getColor();
}
