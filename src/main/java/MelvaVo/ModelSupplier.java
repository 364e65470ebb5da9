package MelvaVo;

/**
 * Supplies the ItemLookup model.
 */
public interface ModelSupplier {
	/**
	 * Return the model.
	 *
	 * @return the model
	 */
	ItemLookup getModel();
}
