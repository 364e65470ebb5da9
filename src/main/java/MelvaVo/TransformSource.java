/*
 * Exposes an ImageIndexer source.
 */
package MelvaVo;

public interface TransformSource
{
    ImageIndexer getSource();
}
