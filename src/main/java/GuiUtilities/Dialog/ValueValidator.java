package GuiUtilities.Dialog;

public interface ValueValidator {
    /**
     * Accepts everything, since null means valid.
     */
    public static final ValueValidator TRUE_VALIDATOR = new ValueValidator() {
        public String validateValue(String value) {
            return null;
        }
    };

    /**
     * Rejects everything with a fixed non-empty message, so no value ever passes.
     */
    public static final ValueValidator FALSE_VALIDATOR = new ValueValidator() {
        public String validateValue(String value) {
            return "error";
        }
    };

	/*
	 * Validates a value. If the value is valid, this method should return null, otherwise
	 * it should return an appropriate error message.
	 */
	public String validateValue(String value);
}
