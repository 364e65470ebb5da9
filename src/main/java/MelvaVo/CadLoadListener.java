/*
 * Receives the outcome of a CAD load: a result for a study, or an error message.
 */
package MelvaVo;

public interface CadLoadListener {

   public void onSuccess(CadResult cadResult, String studyId);

   public void onFailure(String errorMessage);
}
