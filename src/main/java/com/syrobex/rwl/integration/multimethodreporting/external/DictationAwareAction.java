package com.syrobex.rwl.integration.multimethodreporting.external;

import com.syrobex.rwl.integration.multimethodreporting.model.MultiMethodReportingDictation;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * An action that holds the dictation it applies to.
 */
public abstract class DictationAwareAction extends AbstractAction
{
  /**
   * May be null until setDictation is called; subclasses must check before use.
   */
  private MultiMethodReportingDictation mDictation;

  /**
   * @param name
   *          the action name
   * @param icon
   *          the action icon
   */
  public DictationAwareAction(final String name, final Icon icon)
  {
    super(name, icon);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public abstract void actionPerformed(ActionEvent e);

  /**
   * Set the dictation
   * 
   * @param dictation
   *          the dictation
   */
  public void setDictation(final MultiMethodReportingDictation dictation)
  {
    // Replaces any earlier dictation; the action then applies to the new one only.
    mDictation = dictation;
  }

  /**
   * Retrieves the set dictation
   * 
   * @return the dictation
   */
  public MultiMethodReportingDictation getDictation()
  {
    return mDictation;
  }
}
