package com.syrobex.rwl.integration.multimethodreporting.external;

import com.syrobex.rwl.integration.multimethodreporting.model.MultiMethodReportingDictation;

/**
 * An interface to provide dictation info.
 */
public interface DictationProvider
{

  /**
   * Retrieves the current dictation, may be null.
   * 
   * @return the current dictation.
   */
  MultiMethodReportingDictation getCurrentDictation();
}
