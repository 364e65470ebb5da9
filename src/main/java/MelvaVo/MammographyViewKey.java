/*
 * Value key that pairs a mammography view with a label, for use in hashed collections. equals and
 * hashCode both use both fields and both accept nulls, so two keys with an equal view and label
 * are interchangeable.
 */
package MelvaVo;

import com.syrobex.viewer.layout.protocol.mammography.InternalMammographyView;

public class MammographyViewKey {

	private final InternalMammographyView view;
	
	private final String label;
	
	public MammographyViewKey(InternalMammographyView view, String label) {
		this.view = view;
		this.label = label;
	}
	
	public InternalMammographyView getView() {
		return view;
	}
	
	public String getLabel() {
		return label;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null field hashes to 0, matching equals, where two null fields count as equal.
		result = prime * result + ((label == null) ? 0 : label.hashCode());
		result = prime * result + ((view == null) ? 0 : view.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// getClass is used instead of instanceof, so a subclass instance never equals a base
		// instance.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final MammographyViewKey other = (MammographyViewKey)obj;
		if (label == null) {
			if (other.label != null) {
				return false;
			}
		} else if (!label.equals(other.label)) {
			return false;
		}
		if (view == null) {
			if (other.view != null) {
				return false;
			}
		} else if (!view.equals(other.view)) {
			return false;
		}
		return true;
	}
	
}
