/*
 * Maps a name to a RenderPriority through a single lookup method.
 */
package MelvaVo;

public interface ValueLookup {

    RenderPriority lookup(String name);

}
