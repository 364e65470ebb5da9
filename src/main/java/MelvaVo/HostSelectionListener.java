package MelvaVo;

/**
 * Hears which host of the roster's host list was chosen.
 */
public interface HostSelectionListener
{
    /**
     * The chosen host arrives as the FilteredSeriesList the roster holds for it.
     */
    void onHostSelected(FilteredSeriesList host);
}
