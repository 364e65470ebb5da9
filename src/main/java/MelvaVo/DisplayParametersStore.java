/*
 * Keeps display parameters per image, each in a DisplayParametersState made on first access. On a
 * read, a new state is seeded from the store's defaults; on a write, it is seeded from the
 * parameters being set. reset restores every stored state, and refresh reapplies every stored
 * state's saved colourmap. Images never read or written have no state, so neither call touches
 * them. copy builds a second store through the copy constructor.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.rendering.DisplayParameters;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DisplayParametersStore
    implements ImageDisplayParameters
{

    public DisplayParametersStore(DisplayParameters defaults)
    {
        imageParams = new HashMap();
        this.defaults = new DisplayParameters(defaults);
    }

    public DisplayParametersStore(DisplayParametersStore from)
    {
        // Goes through the primary constructor with the source's defaults, then wraps each source
        // state in a new DisplayParametersState under the same ImageId key.
        this(from.defaults);
        java.util.Map.Entry entry;
        // The put sits in the loop's update clause, so it runs after the body has assigned entry
        // for that step.
        for(Iterator iterator = from.imageParams.entrySet().iterator(); iterator.hasNext(); imageParams.put(entry.getKey(), new DisplayParametersState((DisplayParametersState)entry.getValue())))
            entry = (java.util.Map.Entry)iterator.next();

    }

    /**
     * defaultValue is used only when the image has no state yet; an existing state is returned
     * unchanged.
     */
    private DisplayParametersState getOrCreate(ImageId imageId, DisplayParameters defaultValue)
    {
        if(!imageParams.containsKey(imageId))
            imageParams.put(imageId, new DisplayParametersState(defaultValue));
        return (DisplayParametersState)imageParams.get(imageId);
    }

    @Override
    public ImageDisplayParameters copy()
    {
        return new DisplayParametersStore(this);
    }

    @Override
    public DisplayParameters getDisplayParameters(ImageId imageId)
    {
        DisplayParametersState state = getOrCreate(imageId, defaults);
        return state.getCurrent();
    }

    @Override
    public void setDisplayParameters(ImageId imageId, DisplayParameters parameters)
    {
        // On an image's first write, its new state is seeded with the same parameters it is then
        // set to, not with the store defaults.
        DisplayParametersState state = getOrCreate(imageId, parameters);
        state.setParameters(parameters);
    }

    @Override
    public void reset()
    {
        DisplayParametersState state;
        // restore() is in the update clause, so it runs on each state right after the body fetches
        // it.
        for(Iterator iterator = imageParams.values().iterator(); iterator.hasNext(); state.restore())
            state = (DisplayParametersState)iterator.next();

    }

    @Override
    public void refresh()
    {
        DisplayParametersState state;
        for(Iterator iterator = imageParams.values().iterator(); iterator.hasNext(); state.applyColourmapFromSaved())
            state = (DisplayParametersState)iterator.next();

    }

    /**
     * ImageId to DisplayParametersState, filled only through getOrCreate and the copy constructor.
     */
    private final Map imageParams;
    private final DisplayParameters defaults;
}
