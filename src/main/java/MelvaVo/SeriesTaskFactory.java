package MelvaVo;

/**
 * Passed unchanged from StudyLoader into every StudyPanel2 it builds.
 */
public abstract interface SeriesTaskFactory
{
  public abstract StudyPanel createTask(Study2 paramStudy2, boolean paramBoolean);
}
