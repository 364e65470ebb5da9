package MelvaVo;

/**
 * Supplies a SeriesReader. get may throw any checked exception.
 */
public interface ThrowingSupplier {
	SeriesReader get() throws Exception;
}
