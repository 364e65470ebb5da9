/*
 * Stands for visibility through two shared constants, HIDE and SHOW. The constructor is private,
 * so this class makes no other values. Equality, hash code and text all come from the label alone.
 */
package MelvaVo;

/**
 * Visibility state definitions
 *
 */
public class VisibilityState {
	public static final VisibilityState HIDE = new VisibilityState("HIDE");
	public static final VisibilityState SHOW = new VisibilityState("SHOW");

	private String label;

	private VisibilityState(String s)
	{
		this.label = s;
	}

	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof VisibilityState))
			return false;
		VisibilityState other = (VisibilityState) o;
		return this.label.equals(other.label);
	}

	public int hashCode()
	{
		return this.label.hashCode();
	}

	public String toString() {
		return this.label;
	}

	
}
