/*
 * Declares three calls on a provider: refresh, switch active on or off, and dispose.
 */
package MelvaVo;

public interface SeriesBoundProvider {

    public void refresh();

    public void setActive(boolean active);

    public void dispose();
}
