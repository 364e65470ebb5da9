package MelvaVo;

/**
 * Supplies a ScaledPainter to the caller.
 */
public interface ViewContextProvider
{
    ScaledPainter getContext();
}
