package MelvaVo;

public interface PreviewHandler {

	/** An instance of this interface which does not preview anything.
	It is useful as null-object. */
	public static final PreviewHandler NO_OP = new PreviewHandler()
	{
		@Override
		public boolean canPreview(RosterFeature feature)
		{ return false; }

		@Override
		public Object createPreview(RosterFeature feature)
		{ return null; }
	};

	/**
	 * Determines whether the handler can return a preview for the passed feature.
	 * @param feature a roster feature.
	 * @return whether the handler can return a preview for the passed feature.
	 */
	boolean canPreview(RosterFeature feature);

	/**
	 * Generates and returns a preview object for the passed feature.
	 * @param feature the feature to generate a preview for.
	 */
	Object createPreview(RosterFeature feature);

}
