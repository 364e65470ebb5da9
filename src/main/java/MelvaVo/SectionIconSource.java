package MelvaVo;

import javax.swing.ImageIcon;

/**
 * Supplies the icon shown for a section and that icon's index.
 */
public interface SectionIconSource {
  /**
   * Return the icon for a section.
   * 
   * @return the icon
   */
  public ImageIcon getIcon();

  /**
   * Returns the index of the icon for the section.
   * 
   * @return the index
   */
  public int getIndex();

}
