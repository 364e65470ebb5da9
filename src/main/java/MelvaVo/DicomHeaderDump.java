/*
 * Fetches one image's DICOM header through ImageLoader and keeps it as text for display.
 * loadHeader clears the previous dump, raises the loading flag, asks for the image's object
 * suppliers and writes the first supplier's object as a VR dump into a string. Callers read the
 * result through getHeaderDump and isLoading after the call returns.
 */
package MelvaVo;

import com.garberex.dicom.DicomObject;
import com.syrobex.lib.dicomtools.DicomObjectSupplier;
import com.syrobex.lib.dicomtools.DicomObjectSupplierListProducerFactory;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class DicomHeaderDump
{
	private final ProtocolRepository eventBus;
	private final SessionSeries series;
	private final String imageId;
	private String headerDump;
	private boolean loading;

	public DicomHeaderDump( ProtocolRepository eventBus, SessionSeries series, String imageId )
	{
		this.eventBus = eventBus;
		this.series = series;
		this.imageId = imageId;
		headerDump = null;
		loading = false;
	}

	public SessionSeries getSeries()
	{
		return series;
	}

	public String getHeaderDump()
	{
		return headerDump;
	}

	public boolean isLoading()
	{
		return loading;
	}

	public void loadHeader()
	{
		// The old dump is cleared before fetching, so a caller never reads the previous image's
		// text while this load runs.
		headerDump = null;
		loading = true;

		Log.trace( "Retreiving DICOM header from server <" + eventBus.getHostName()
				+ "> for series " + series.getSeriesHeader().getSeriesInstanceUid()
				+ " image " + imageId + " by contacting WaveletServer."
				+ " Look in /var/log/PACS/WaveletServer.log-" + eventBus.getServerName() + ".log for more info" );

		try
		{
			List<DicomObjectSupplier> suppliers = ImageLoader.getSuppliersForEntity( eventBus, series, imageId,
					DicomObjectSupplierListProducerFactory.create() );

			// Only the first supplier is used; a null list, an empty list or a null first entry is
			// logged and leaves headerDump null.
			if ( suppliers != null && suppliers.size() > 0 && suppliers.get( 0 ) != null )
			{
				DicomObjectSupplier supplier = suppliers.get( 0 );
				DicomObject dicomObject = (DicomObject) supplier.get();

				ByteArrayOutputStream headerOS = new ByteArrayOutputStream();
				dicomObject.dumpVRs( headerOS );

				// The bytes are decoded with the platform default charset.
				headerDump = new String( headerOS.toByteArray() );

				loading = false;
			}
			else
			{
				Log.error( "Got null or empty DICOM object list for series " + series.getSeriesUid() + " image " + imageId );
			}
		}
		catch ( Exception e )
		{
			Log.exception( "Error retrieving DICOM Header dump for series " + series.getSeriesUid()
					+ " image " + imageId + ": " + e.getMessage(), e );
		}
	}
}
