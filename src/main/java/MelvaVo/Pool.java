/*
 * Names the memory-manager pools; CachingImageBuffer picks WORKING_POOL while a compressed frame
 * awaits decoding.
 */
package MelvaVo;

public enum Pool
{
    MAIN_POOL,
    WORKING_POOL    
}
