/*
 * Contract for a named export that writes a list to a file and reports whether it is available.
 */
package MelvaVo;

import java.io.File;
import java.util.List;

public interface Exporter
{
	public abstract String getName();

	public abstract String getDescription();

	public abstract void export(File file, List list)
		throws ExporterException;

	public abstract boolean isAvailable();
}
