package MelvaVo;

public interface PresenterFactory {

  /**
   * Creates and returns the step presenter.
   *
   * @param workflowModel  The workflow model.
   * @return the step presenter.
   */
  public StepLibraryView createPresenter(final StepModel workflowModel);
}
