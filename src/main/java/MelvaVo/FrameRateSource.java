/*
 * Where the movie frame rate comes from; toString returns the label the combo box displays.
 */
package MelvaVo;

public enum FrameRateSource
{
    FROM_DICOM("From DICOM"),
    CUSTOM("Custom");

    private final String label;

    FrameRateSource(String label)
    {
        this.label = label;
    }

    @Override
    public String toString()
    {
        return label;
    }
}
