package MelvaVo;

/**
 * Supplies a TransferQueue. get may throw any checked exception.
 */
public interface ThrowingSupplier {
	TransferQueue get() throws Exception;
}
