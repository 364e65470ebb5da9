/*
 * Series and layout facts about a view that the navigation checks consult.
 */
package MelvaVo;

public abstract interface MagnificationContext {
    public abstract boolean isMultiSeries();

    public abstract ProtocolSearchRequest getLayout();

    public abstract boolean canSplitSeries();
}
