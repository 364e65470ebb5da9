/*
 * Integer X/Y point type that redeclares equals and hashCode alongside its accessors.
 */
package MelvaVo;

public interface IntPoint
{
    public int getY();

    public int getX();

    @Override
    public int hashCode();

    @Override
    public boolean equals(Object obj);
}
