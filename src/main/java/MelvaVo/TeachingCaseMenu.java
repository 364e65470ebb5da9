/*
 * Builds the "Teaching Cases" menu. With no case it shows one placeholder item; otherwise it shows
 * the case entry, a separator, and the patient menu filtered so that teaching-case presentation
 * series appear only when they belong to this case.
 */
package MelvaVo;

import GuiUtilities.Util.MinimalMenuInterface;
import GuiUtilities.Util.WrappingMenu;

import com.syrobex.datamodels.teachingfile.TeachingCase;
import com.syrobex.lib.imaging.series.SeriesHeader;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.apache.commons.collections.Predicate;

public class TeachingCaseMenu
  extends DatasetMenuBuilder
{
  private final TeachingCaseSource teachingCases;
  
  public TeachingCaseMenu(TeachingCaseSource teachingCases)
  {
    this.teachingCases = teachingCases;
  }
  
  @Override
  public JMenu createMenu(Viewer context)
  {
    return new BuilderMenu(context, this, "Teaching Cases", 67);
  }
  
  @Override
  public void populateMenu(Viewer context, MinimalMenuInterface menu)
  {
    // Read once per population; the predicate below keeps this value.
    final TeachingCase teachingCase = this.teachingCases.getTeachingCase();
    if (teachingCase == null)
    {
      menu.add(new JMenuItem("(no case loaded)"));
      return;
    }
    addCaseItems(context, menu, teachingCase);
    menu.addSeparator();
    
    Predicate teachingCaseOnly = new Predicate()
    {
      @Override
      public boolean evaluate(Object object)
      {
        SeriesHeader series = (SeriesHeader)object;
        // Series that are not teaching-case presentations always pass; presentations pass only
        // when their series uid is among the case's uids.
        if (!SeriesHeaderChecks.isTeachingCasePresentation(series)) {
          return true;
        }
        return teachingCase.getSeriesUids().contains(series.getSeriesInstanceUid());
      }
    };
    PatientMenuBuilder.newFiltered(teachingCaseOnly).populateMenu(context, menu);
  }
  
  private void addCaseItems(Viewer context, MinimalMenuInterface menu, TeachingCase teachingCase)
  {
    // A case that is already loaded appears as a disabled label; otherwise it appears as a submenu
    // of its series, taken from the session's series set by the case's uids.
    if (this.teachingCases.isCaseLoaded())
    {
      JMenuItem item = new JMenuItem(teachingCase.getDescription());
      item.setEnabled(false);
      menu.add(item);
    }
    else
    {
      JMenu subMenu = new WrappingMenu(teachingCase.getDescription());
      addMenuItems(context, subMenu, context.getContext().getSeriesSet().getSeriesForUids(teachingCase.getSeriesUids()));
      subMenu.setIcon(IconLoader.getScaledIcon("case.png", 16, 16));
      menu.add(subMenu);
    }
  }
}
