/*
 * Key-image state that gives fixed answers. findSelected always returns the shared EMPTY key,
 * getMappings an empty map, and perform does nothing. clear and selectIndex throw
 * IllegalStateException naming the state.
 */
package MelvaVo;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

/**
 * Null-object state of the key image generator, used on error. It rejects
 * thumbnail and stacking requests.
 */
public class ErrorKeyImageState implements KeyImageThumbnailState {

    private static final String stateName = "Error Key Image Generator State";

    private static MammographyImageKey defaultState = MammographyImageKey.EMPTY;

    /**
     * Calls getKeyImages and ignores the result, so a null series fails here with
     * NullPointerException.
     */
    public ErrorKeyImageState(SessionSeries series) {
        series.getKeyImages();
    }

    @Override
    public String getName() {
        return stateName;
    }

    @Override
    public Optional findSelected() {
        return Optional.of(defaultState);
    }

    @Override
    public void clear() {
        throw new IllegalStateException(getName()+": Thumbnail "
                +"requests are not unpected while in this state.");
    }

    @Override
    public void selectIndex(int index) {
        throw new IllegalStateException(getName()+": Stacking "
                +"requests are not unpected while in this state.");
    }

    @Override
    public void perform() {
        // Nothing to reset.
    }

    @Override
    public ImmutableMap getMappings() {
        return ImmutableMap.of();
    }

}
