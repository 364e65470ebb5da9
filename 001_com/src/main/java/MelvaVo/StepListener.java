package MelvaVo;

/**
 * Notified when the active step is set, cleared or reselected in a list.
 */
public interface StepListener {
   void onStepSet(StepModelList stepList, DataSourceView step);
   
   void onStepCleared();
   
   void onStepSelected(StepModelList stepList);
}
