package MelvaVo;

/**
 * A class for representing the status of the current license. License status
 * is either: Accepted, Corrupted, Expired, Invalid, Missing, Grace, or
 * Evaluation.
 *
 */
public class LicenseStatus {
    public static final LicenseStatus ACCEPTED = new LicenseStatus(
            "Accepted"); //$NON-NLS-1$

    public static final LicenseStatus CORRUPTED = new LicenseStatus(
            "Corrupted"); //$NON-NLS-1$

	public static final LicenseStatus EXPIRED = new LicenseStatus("Expired"); //$NON-NLS-1$

    public static final LicenseStatus INVALID = new LicenseStatus(
            "Invalid"); //$NON-NLS-1$

    public static final LicenseStatus MISSING = new LicenseStatus(
            "Missing"); //$NON-NLS-1$

    public static final LicenseStatus GRACE = new LicenseStatus(
            "Grace"); //$NON-NLS-1$

    /**
     * Status when running with an evaluation license
     */
    public static final LicenseStatus EVALUATION = new LicenseStatus(
            "Evaluation"); //$NON-NLS-1$

    /**
     * Set once by the private constructor and never changed.
     */
    private String label;

    /**
     * Private, so the seven constants above are the only instances. With no equals override,
     * statuses are compared by identity.
     */
    private LicenseStatus(String label) {
        this.label = label;
    }

    @Override
	public String toString() {
        // The label doubles as the display text.
        return label;
    }
}
