/*
 * Fixed set of named job functions with a name lookup that never fails: the eight constants are
 * registered by name in a map, and any other name yields a fresh instance marked unknown.
 * Instances order by an ordinal taken from a shared counter at construction, so known types sort
 * in declaration order and unknown ones follow in creation order.
 */
package com.syrobex.datamodels.user;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class JobFunctionType implements Serializable, Comparable {

  private static final long serialVersionUID = 9017638278756760227L;

  public static final JobFunctionType CLINICIAN = new JobFunctionType("Clinician", true);
  public static final JobFunctionType RADIOLOGIST = new JobFunctionType("Radiologist", true);
  public static final JobFunctionType TECHNOLOGIST = new JobFunctionType("Technologist", true);
  public static final JobFunctionType TRANSCRIPTIONIST = new JobFunctionType("Transcriptionist", true);
  public static final JobFunctionType CLERK = new JobFunctionType("Clerk", true);
  public static final JobFunctionType ADMIN = new JobFunctionType("Administrator", true);
  public static final JobFunctionType SYROBEX = new JobFunctionType("Syrobex", true);
  public static final JobFunctionType OTHER = new JobFunctionType("Other", true);

  /**
   * Keys are the exact, case-sensitive names; only the eight constants are stored, and unknown
   * instances are never added.
   */
  private static final Map JOB_FUNCTION_PER_NAME = new HashMap();

  static {
    JOB_FUNCTION_PER_NAME.put(RADIOLOGIST.getName(), RADIOLOGIST);
    JOB_FUNCTION_PER_NAME.put(CLINICIAN.getName(), CLINICIAN);
    JOB_FUNCTION_PER_NAME.put(TECHNOLOGIST.getName(), TECHNOLOGIST);
    JOB_FUNCTION_PER_NAME.put(TRANSCRIPTIONIST.getName(), TRANSCRIPTIONIST);
    JOB_FUNCTION_PER_NAME.put(CLERK.getName(), CLERK);
    JOB_FUNCTION_PER_NAME.put(SYROBEX.getName(), SYROBEX);
    JOB_FUNCTION_PER_NAME.put(ADMIN.getName(), ADMIN);
    JOB_FUNCTION_PER_NAME.put(OTHER.getName(), OTHER);
  }

  /**
   * The constants above are built before this initializer runs, while the counter still holds its
   * default 0, so CLINICIAN through OTHER take ordinals 0 to 7; the counter then continues at 8
   * for unknown types.
   */
  private static int NEXT_ORDINAL = OTHER.ordinal + 1;
  private final int ordinal = NEXT_ORDINAL++;

  private String mName;
  private final boolean mKnown;

  private JobFunctionType(final String inName, final boolean inKnown) {
    mName = inName;
    mKnown = inKnown;
  }

  public String getName() {
    return mName;
  }

  public String toString() {
    return mName;
  }

  /**
   * Example: RADIOLOGIST (1) against CLERK (4) gives -3, so radiologist sorts first.
   */
  public int compareTo(final JobFunctionType inJobFunctionType) {
    return ordinal - inJobFunctionType.ordinal;
  }

  public boolean isKnown() {
    return mKnown;
  }

  public static List getNames(final Collection inJobFunctionTypes) {
    final List jobFunctionNames = new ArrayList();
    for (final Iterator iter = inJobFunctionTypes.iterator(); iter.hasNext();) {
      final JobFunctionType jobFunctionType = (JobFunctionType) iter.next();
      jobFunctionNames.add(jobFunctionType.getName());
    }
    return jobFunctionNames;
  }

  /**
   * Each call with an unregistered name, null included, builds a new instance with the next
   * ordinal, so two lookups of the same unknown name give instances with different ordinals and
   * hash codes.
   */
  public static JobFunctionType getJobFunctionType(final String inName) {
    if (JOB_FUNCTION_PER_NAME.containsKey(inName)) {
      return (JobFunctionType) JOB_FUNCTION_PER_NAME.get(inName);
    }

    return new JobFunctionType(inName, false);
  }

  public static List getJobFunctionTypes(final Collection inNames) {
    final List jobFunctionTypes = new ArrayList();
    for (final Iterator iter = inNames.iterator(); iter.hasNext();) {
      final String name = (String) iter.next();
      jobFunctionTypes.add(getJobFunctionType(name));
    }
    return jobFunctionTypes;
  }

  /**
   * Only the eight registered constants, in hash-map order rather than ordinal order.
   */
  public static Collection values() {
    return Collections.unmodifiableCollection(JOB_FUNCTION_PER_NAME.values());
  }

  /* (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  public int hashCode() {
    final int shift = 31;
    int result = 1;
    // 1231 and 1237 are the values Boolean.hashCode uses for true and false; the ordinal term
    // makes same-named instances hash differently.
    result = shift * result + (mKnown?1231:1237);
    result = shift * result + (mName == null ? 0 : mName.hashCode());
    result = shift * result + ordinal;
    return result;
  }

  public int compareTo(final Object inObj) {
    return compareTo((JobFunctionType) inObj);
  }

}
