/*
 * ErrorHeader labelled "Error" that answers tag 0x94 with firstValue and tag 0x4d with
 * secondValue, whatever the group, and passes every other lookup to ErrorHeader.
 */
package MelvaVo;

public class SeriesKey extends ErrorHeader
{
    private final String firstValue;
    private final String secondValue;

    public SeriesKey(String firstValue, String secondValue)
    {
        super("Error");
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    public Object getElementValue(int group, int tag)
    {
        if (tag == 0x94)
        {
            return firstValue;
        }
        else if (tag == 0x4d)
        {
            return secondValue;
        }
        else
        {
            return super.getElementValue(group, tag);
        }
    }
}
