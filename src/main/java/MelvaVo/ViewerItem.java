/*
 * Holds two independent groups of state, each filled by its own constructor. The first constructor
 * sets the tile model and owning viewport, and the presenter and index are set later. The second
 * wraps a LayoutProtocol and an XmlSeriesGridEntryType and reads or writes the entry, resolving
 * names and indices against the protocol on each call. The fields of the group a constructor does
 * not set stay null, so callers must use only the methods that match how the object was built.
 */
package MelvaVo;

import java.util.List;
import QuameNia.XmlSeriesGridEntryType;
import XmlSchema.MatchExpression.NamedMatch;

public class ViewerItem implements ImageViewTileState 
{
	private ImageViewport owner;
	private SeriesViewDescription panelSource;
	/**
	 * Stays -1 until setIndex is called.
	 */
	private int index = -1;
	private GraphicLayer placement;

	public ViewerItem (SeriesViewDescription panelSource, ImageViewport owner) 
	{
		this.panelSource = panelSource;
		this.owner = owner;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex (int index) {
		this.index = index;
	}

	public ImageViewport getSelection() {
		return owner;
	}

	public GraphicLayer getPresenter() {
		return placement;
	}

	public void setPresenter (GraphicLayer presenter) {
		this.placement = presenter;
	}

	public SeriesViewDescription getModel() {
		return panelSource;
	}

	public List listByType (Class type) {
		// setPresenter must have been called first, or this dereferences null.
		return getPresenter().getGraphicsOfType (type);
	}

   private LayoutProtocol protocol;
   private XmlSeriesGridEntryType entry;

   public ViewerItem(LayoutProtocol protocol, XmlSeriesGridEntryType entry) {
      this.protocol = protocol;
      this.entry = entry;
   }

   public void setSeriesMatchName(String name) {
      entry.setSeriesMatchName(name);
   }

   public NamedMatch getSeriesMatch() {
      String name = entry.getSeriesMatchName();
      // An unknown match name fails with IllegalStateException naming the protocol title.
      NamedMatch match = protocol.getSeriesMatch(name);
      if (match == null) {
         throw new IllegalStateException("bad layout protocol: unknown match '"  + name + "' in layout protocol '" + protocol.getTitle() + "'.");
      }
      return match;
   }

   /** @return the match index; throws IllegalStateException when the match is not found.*/
   public int getSeriesMatchIndex() {
      String name = entry.getSeriesMatchName();
      int res = protocol.indexOfSeriesMatch(name);
      if (res < 0) {
         throw new IllegalStateException("bad layout protocol: unknown match '"  + name + "' in layout protocol '" + protocol.getTitle() + "'.");
      }
      return res;
   }

   public void setSeriesViewDescriptionIndex(int index) {
      entry.setSeriesViewDescriptionIndex(index);
   }

   public SeriesViewDescription getSeriesViewDescription() {
      // The stored index is resolved against the protocol on every call.
      return protocol.getSeriesView(entry.getSeriesViewDescriptionIndex());
   }

   public boolean isOptional() {
      return entry.isOptional();
   }

   public void setOptional(boolean optional) {
      entry.setOptional(optional);
   }

   public boolean isSecondStudy() {
      // Any study index above 0 counts as second. setSecondStudy writes only 0 or 1, so an index
      // of 2 still reads as second.
      return entry.getStudyIndex() > 0;
   }

   public int getStudyIndex() {
      return entry.getStudyIndex();
   }

   public void setSecondStudy(boolean secondStudy) {
      entry.setStudyIndex(secondStudy ? 1 : 0);
   }
}
