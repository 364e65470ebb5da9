/*
 * Lists the studies found in a DICOMDIR index: load reads the index file given at construction and
 * replaces the entry list, and getEntries hands callers a copy of it. No current entry is kept and
 * search is unsupported. A failed read is logged and sets status 1 with a message, leaving the
 * earlier entries in place.
 */
package MelvaVo;

import com.syrobex.lib.dicomtools.DicomDir;
import com.syrobex.lib.logging.DebugManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DicomDirSeriesSource
		extends StudySource
{
	private File dicomDirFile;
	private List entries = new ArrayList();

	public DicomDirSeriesSource(File dicomDirFile)
	{
		this.dicomDirFile = dicomDirFile;
	}

	@Override
	public List getEntries()
	{
		return new ArrayList(this.entries);
	}

	@Override
	public SearchProvider getCurrentEntry()
	{
		return null;
	}

	@Override
	public void setCurrentEntry(SearchProvider entry)
	{
	}

	@Override
	public SearchRequest search(Set criteria, boolean searchCurrent)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void load()
	{
		try
		{
			DicomDir index = DicomDir.readDicomDir(this.dicomDirFile);
			this.entries = DicomDirStudies.listStudies(index);
		}
		catch (Exception ex)
		{
			DebugManager.getDefault().printException(
					"Error reading index file: '" + this.dicomDirFile + "'",
					ex);
			this.setStatus(1);
			setStatusMessage("Could not read DICOMDIR");
		}
	}

	@Override
	public void release()
	{
	}
}
