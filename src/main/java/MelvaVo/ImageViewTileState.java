/*
 * A tile's state: a settable index and presenter layer, read-only viewport selection and model,
 * and a list for a given Class.
 */
package MelvaVo;

import java.util.List;

public interface ImageViewTileState
{
    public abstract int getIndex();

    public abstract void setIndex(int index);

    public abstract ImageViewport getSelection();

    public abstract GraphicLayer getPresenter();

    public abstract void setPresenter(GraphicLayer presenter);

    public abstract SeriesViewDescription getModel();

    public abstract List listByType(Class type);
}
