package MelvaVo;

/**
 * Pairs a series with a replacement flag. Callers cast getSeries to FoviaImageSeries.
 */
public interface AssociationResult
{
	boolean isReplacement();
	Object getSeries();
}
