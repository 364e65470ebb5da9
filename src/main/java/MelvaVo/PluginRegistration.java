package MelvaVo;

/**
 * the handlers registered for one annotation type
 */
public interface PluginRegistration
{
	/**
	 * returns the factory that creates readers for the registered type
	 * 
	 * @see MelvaVo.ReaderFactory
	 * @return the reader factory of this registration
	 */
	ReaderFactory getReaderFactory();

	/**
	 * returns the {@link DataHandler} for the registered type
	 * 
	 * @return the data handler of this registration
	 */
	DataHandler getResultHandler();

	/**
	 * returns a string representation for the object referenced by this registrar
	 * @return the name of the object referenced by this registration context
	 */
	String getName();
}
