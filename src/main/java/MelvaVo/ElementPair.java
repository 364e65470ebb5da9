/*
 * Holds one Measurement paired with one EditModeItem and never changes them; when assertions are
 * enabled, the constructor rejects a null for either.
 */
package MelvaVo;

public class ElementPair
{
    private final Measurement volume;
    private final EditModeItem grid;

    public ElementPair( Measurement volume, EditModeItem grid )
    {
        assert volume != null && grid != null;
        this.volume = volume;
        this.grid = grid;
    }

    public Measurement getVolume()
    {
        return volume;
    }

    public EditModeItem getGrid()
    {
        return grid;
    }
}
