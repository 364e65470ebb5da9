/*
 * Painter that also decides, per attribute set, whether it accepts them.
 */
package MelvaVo;

public interface Filterable extends OverlayPainter {
	boolean accepts(Attributes attributes);
}
