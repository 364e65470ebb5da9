package MelvaVo;

/**
 * Passed unchanged from StudyLoader into every StudyThumbnailGroup it builds.
 */
public abstract interface SeriesTaskFactory
{
  public abstract StudyPanel createTask(SessionStudy study, boolean selected);
}
