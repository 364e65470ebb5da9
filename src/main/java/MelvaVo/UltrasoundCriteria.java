/*
 * Search criterion for ultrasound series, optionally restricted to one ultrasound type. It accepts
 * only US-modality contexts and then compares the context's cine state with whether the type is
 * CINE.
 */
package MelvaVo;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;

import com.syrobex.lib.imaging.ImagingDicomUtils;
import com.syrobex.viewer.layout.protocol.datasettype.UltraSoundType;

import java.util.Collection;

public class UltrasoundCriteria extends SearchResultBase
{
	private final UltraSoundType ultraSoundType;
	private static final int cinePriorityBoost = 5;
	
	public UltrasoundCriteria( UltraSoundType ultraSoundType ) {
		this( ultraSoundType, new Match( new Clause() ) );
		// Only this constructor adds the boost: with a non-null type, a base weight w becomes w +
		// 5, while the two-argument constructor keeps the base weight.
		setMatchingWeight( computePriority() );
	}
		
	private int computePriority() {
		int result = getMatchingWeight();
		if( null != getUltraSoundType() ) { result += cinePriorityBoost; }
		return result;
	}
	
	public UltrasoundCriteria( UltraSoundType ultraSoundType, Match match ) {
		super( match );
		this.ultraSoundType = ultraSoundType;
	}
	
	public UltraSoundType getUltraSoundType() {
		return ultraSoundType;
	}
	
	@Override
	public String getLabel() {
		return (null == getUltraSoundType()) ? "" : getUltraSoundType().name();
	}
	
	public boolean isTypeMatched() {
		return areCriteriaEmpty( new Object[] { getUltraSoundType() } );
	}
	
	@Override
	public boolean matches( ViewContext context, Collection layouts, SeriesInfo seriesInfo ) {
		if( !DicomContrastUtilities.isModality( NameFormatter.US, context ) ) { return false; }
		
		// When the type criterion counts as empty, the dataset is matched with the cine check
		// passed as true.
		if( isTypeMatched() ) { 
			return matchesDataset( true, context ); 
		}
		
		if( DicomContrastUtilities.isScoutSeries( context ) ) { return false; }
		
		// Scout series are rejected here. A CINE type needs a cine image and any other type a
		// non-cine one; for example, CINE on a non-cine image passes false.
		boolean isCine = (UltraSoundType.CINE == getUltraSoundType());
		return matchesDataset( isCine == ImagingDicomUtils.isCine( context.getMiddleValueAccessor() ), context );
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		
		result = prime * result + ((null == ultraSoundType) ? 0 : ultraSoundType.hashCode() );
		return result;
	}

	@Override
	public boolean equals( Object object ) {
		if( this == object ) { return true; }
		
		if( !super.equals( object) ) { return false; }
		
		if( getClass() != object.getClass() ) { return false; }
		
		UltrasoundCriteria criteria = (UltrasoundCriteria)object;
		if( ultraSoundType != criteria.ultraSoundType ) { return false; }
		return true;
	}
}
