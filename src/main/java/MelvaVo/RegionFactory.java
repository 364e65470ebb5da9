/*
 * Creates a Region from an integer type and x, y, z coordinates.
 */
package MelvaVo;

public interface RegionFactory
{
    Region createRegion(int type, int x, int y, int z);
}
