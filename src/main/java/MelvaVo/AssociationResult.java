package MelvaVo;

/**
 * Pairs a series with a replacement flag. Callers cast getSeries to FilterKind.
 */
public interface AssociationResult
{
	boolean isReplacement();
	Object getSeries();
}
