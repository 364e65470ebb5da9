/*
 * Supplies the StepView for a given data source.
 */
package MelvaVo;

public interface StepViewProvider {
	public StepView getStepView(DataSource v);

}
