package MelvaVo;

/**
 * Callback for PatientMenuBuilder.newWithCallback; it receives a Study2.
 */
public interface SeriesSelectionListener {

    public void onSeriesSelected(Study2 study);

}
