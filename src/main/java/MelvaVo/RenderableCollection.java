package MelvaVo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An overlay's renderable layers in the order they were added, each with the tool it was measured
 * from (PresentationStateWriter refills it per image before writing the layers).
 */
public class RenderableCollection
{
    /**
     * A linked map keeps insertion order. Adding a layer already present replaces its tool but
     * keeps its place.
     */
    private final Map<RenderableLayer, Measurement> layers = new LinkedHashMap<RenderableLayer, Measurement>();

    public synchronized void clear()
    {
        layers.clear();
    }

    public synchronized void add(RenderableLayer layer, Measurement tool)
    {
        layers.put(layer, tool);
    }
}
