/*
 * Runs every registered DicomSeriesConverter over the same values and gathers their non-null
 * results into an immutable list.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import java.util.Iterator;
import java.util.Set;

public class ResultCollector
{
	/**
	 * A hash set: a handler added twice is kept once, and results come out in set iteration order,
	 * not registration order.
	 */
	private final Set handlers = Sets.newHashSet();
	
	public void addHandler( DicomSeriesConverter handler ) {
		handlers.add( handler );
	}
	
	public void removeHandler( DicomSeriesConverter handler ) {
		handlers.remove( handler );
	}
	
	public ImmutableList collectResults( ImmutableList values ) throws DicomException {
		ImmutableList.Builder builder = ImmutableList.builder();
		
		for( Iterator iterator = handlers.iterator(); iterator.hasNext(); ) {
			DicomSeriesConverter converter = (DicomSeriesConverter)iterator.next();
			// A DicomException from any converter aborts the whole collection.
			StudyPresentationListener dicomSeries = converter.convert( values );
			if( null != dicomSeries ) { builder.add( dicomSeries ); }
		}
		
		return builder.build();
	}
}
