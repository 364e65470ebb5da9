/*
 * Declares the operations a film grid view offers: get and set its images, its grid size and
 * per-position selection, its layout settings, and reset, clear and refresh.
 */
package MelvaVo;

import java.util.List;

public interface LayoutView {

    public void setImages(List entry);

    public boolean containsImages(List entry);

    public int getRowCount();

    public int getColumnCount();

    /**
     * @param position the position in the film grid
     */
    public boolean isSelected(int position);

    public boolean isFlipped();

    public boolean isActive();

    public ProtocolSearchRequest getLayoutSettings();

    public List getImages();

    void reset();

    void clear();

    void refresh();
}
