/*
 * Declares only a contract, with no behavior of its own: callers read and change one set of viewer
 * settings through getters and setters, manage layout protocols one at a time or as a whole list,
 * and look items up by name through raw Lists.
 */
package MelvaVo;

import java.util.List;

/**
 * One modality's viewer settings: its layout protocols and default protocol, renderer, scale, plus flags
 * for grid, animation, locking, moving, selecting, editing, transparency and visibility.
 */
public interface ViewerSettings {

    public NameFormatter getDisplayOptions();

    public void saveDefaultProtocol(LayoutProtocol firstSeries);

    public LayoutProtocol getDefaultProtocol();

    public SeriesViewDescription getRenderer();

    public void reset();
    
    /**
     * Protocols are added as objects but removed by a description string.
     */
    public void addProtocol(LayoutProtocol procedure);
    
    public void removeProtocol(String description);
    
    /**
     * Returns a raw List, so callers cast each entry themselves.
     */
    public List getProtocols();

    public void setProtocols(List selected);

    public void clear();

    public boolean isVisible();

    /**
     * No getter here pairs with setShowGrid or setAnimated, and isVisible and isEnabled have no
     * setter.
     */
    public void setShowGrid(boolean visible);

    public double getScale();

    public void setScale(double scale);

    public boolean isEnabled();

    public void setAnimated(boolean visible);

    public boolean isLocked();

    public void setLocked(boolean locked);

    public List findByName(String imageName);

    public void setGroup(String description, List resultsList);

    public String getName();

    public String getLabel();

    public void setTitle(String description);

    public void setColor(String color);
	
	public void setMovable(boolean movable);

    public boolean isMovable();
	
	public void setSelectable(boolean selectable);
	
	public boolean isSelectable();
	
	public void setEditable(boolean editable);
	
	public boolean isEditable();
	
	public void setTransparent(boolean selectable);
	
	public boolean isTransparent();

	public void setHidden(boolean selectable);
	
	public boolean isHidden();
	
}
