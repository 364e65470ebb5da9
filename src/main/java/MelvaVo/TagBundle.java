/*
 * Holds a map of values with a kind and a label. The map is stored and returned as passed, without
 * a copy.
 */
package MelvaVo;

import java.util.Map;

public class TagBundle {
	private final Map values;
	private final String kind;
	private final String label;


	public TagBundle(Map kvpair, String k, String l) {
		this.values = kvpair;
		this.kind = k;
		this.label = l;
	}

	public Map getValues() {
		return values;
	}

	public String getKind() {
		return kind;
	}

	public String getLabel() {
		return label;
	}
}
