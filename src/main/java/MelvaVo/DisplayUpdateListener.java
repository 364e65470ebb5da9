/*
 * Callback notified with a StudyViewDefinition and a boolean flag when a change occurs.
 */
package MelvaVo;

public interface DisplayUpdateListener
{
   public void notifyChanged(StudyViewDefinition studyViewDefinition, boolean b);
}
