/*
 * DicomStorageSeriesEvent subtype whose constructor only passes its text to the parent.
 */
package MelvaVo;

public class NamedEntry extends DicomStorageSeriesEvent
{
    public NamedEntry(String text)
    {
        super(text);
    }
}
