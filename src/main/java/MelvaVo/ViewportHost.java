/*
 * Contract for a holder of image views arranged in columns and rows, with index, count, refresh
 * and reset.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

public interface ViewportHost
{

    public ImageView getImageView();

    public int getColumns();

    public int getRows();

    public int getIndex();

    public int getCount();

    public boolean canAccept(ImageSelection selection);

    public void refresh();

    public ImageView getActiveImageView();

    public void reset();

}
