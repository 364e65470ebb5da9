/*
 * Appends DICOM objects taken from a study presentation to an existing list of objects. The
 * presentation's available tools, minus the instances it maps to the given image series, are
 * turned into DicomObjects. Each of these is copied, has a fixed set of tags taken from the first
 * object of the list, and is renumbered after the existing objects. The result always starts with
 * the input list unchanged.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.syrobex.lib.dicomtools.DicomObjectCopier;

import java.util.Iterator;

public class PresentationStateMerger {
    
    /**
     * Guava Function that adapts CachedInstance to its DicomObject for Iterables.transform.
     */
    private static Function dicomOfInstance = new Function() {
        public DicomObject toDicomObject( CachedInstance cachedinstance ) {
            return cachedinstance.getDicomObject();
        }

        @Override
        public Object apply( Object obj ) {
            return this.toDicomObject( (CachedInstance)obj );
        }
    };
    // Tags copied from the reference object into every merged object
    private static final int[] copiedTags = { 426, 428, 65, 71, 97, 1407, 1405, 1406 };

    /**
     * list must be non-empty, because its first element is the reference object, and must be the
     * same size as imageSeries. If there is no presentation, or the presentation is third party, the
     * result holds just the elements of list.
     */
    public static ImmutableList merge( ImmutableList list, ImmutableList imageSeries, Optional optional, String referenceUid ) throws DicomException {
        // Fails with IllegalArgumentException for an empty list and IllegalStateException when the
        // sizes differ, before anything is built.
        Preconditions.checkArgument( !list.isEmpty() );
        Preconditions.checkState( list.size() == imageSeries.size() );

        ImmutableList.Builder builder = ImmutableList.builder();
        builder.addAll( list );
        // An absent presentation only logs and falls through to return the input list, while a
        // third-party one returns early.
        if( !optional.isPresent() ) {
            Log.trace( "Nothing to merge since there is no applied study presentation for: " + referenceUid );
        } else {
            if( ((StudyPresentation)optional.get()).isThirdParty() ) {
                Log.warning( "Merging third party presentation state is not supported for study " + referenceUid );
                return builder.build();
            }

            builder.addAll( buildMergedObjects( (StudyPresentation)optional.get(), imageSeries, (DicomObject)list.get( 0 ), list.size() ) );
        }
        return builder.build();
    }

    private static ImmutableList buildMergedObjects( StudyPresentation studyPresentation, ImmutableList list, DicomObject dicomObject, int i ) throws DicomException {
        ImmutableList dicomObjects = toDicomObjects( studyPresentation, list );
        return renumberObjects( dicomObjects, dicomObject, i );
    }

    private static ImmutableList toDicomObjects( StudyPresentation studyPresentation, ImmutableList list ) {
        return extractDicomObjects( differenceInstances( studyPresentation, list ) );
    }

    private static ImmutableSet differenceInstances( StudyPresentation studyPresentation, ImmutableList imageSeries ) {
        // Guava's difference view iterates in the order of getAvailableTools, so the merged
        // objects follow that order. Instances used by one of the series are left out.
        Sets.SetView difference = Sets.difference( studyPresentation.getAvailableTools(), lookupInstances( studyPresentation, imageSeries ) );
        return difference.immutableCopy();
    }

    private static ImmutableSet lookupInstances( StudyPresentation studyPresentation, ImmutableList list ) {
        Iterator iterator = list.iterator();
        ImmutableSet.Builder used = ImmutableSet.builder();
        while( iterator.hasNext() ) {
            ImageSeries imageSeries = (ImageSeries)iterator.next();
            // A null handler is skipped, so series without a matching instance exclude nothing
            // from the difference.
            CachedInstance cachedinstance = studyPresentation.findHandler( imageSeries );
            if( cachedinstance != null ) {
                used.add( cachedinstance );
            }
        }

        return used.build();
    }

    private static ImmutableList extractDicomObjects( Iterable iterable ) {
        return ImmutableList.copyOf( Iterables.transform( iterable, dicomOfInstance ) );
    }

    private static ImmutableList renumberObjects( ImmutableList list, DicomObject dicomObject, int i ) throws DicomException {
        // Numbering starts right after the existing objects. For example, with three objects in
        // the list, the merged ones receive 3, 4 and 5.
        int j = i;
        ImmutableList.Builder builder = ImmutableList.builder();
        Iterator iterator = list.iterator();
        while( iterator.hasNext() ) {
            DicomObject object = (DicomObject)iterator.next();
            builder.add( mergeObject( object, dicomObject, j++ ) );
        }
        return builder.build();
    }

    private static DicomObject mergeObject( DicomObject object, DicomObject dicomObject, int i ) throws DicomException {
        // The source instance's object is copied first, so the tag changes below never touch the
        // cached DicomObject.
        DicomObject merged = DicomObjectCopier.copy( object );

        for( int k = 0; k < copiedTags.length; k++ ) {
            int l = copiedTags[k];
            merged.set( l, dicomObject.get( l ) );
        }

        // Tag 430 receives the running index, and tag 63 receives the reference object's tag 426
        // string plus "." plus that index, for example "<value>.3" for the first merged object
        // after three existing ones.
        merged.set( 430, Integer.valueOf( i ) );
        String sopInstanceUid = dicomObject.getS( 426 );
        merged.set( 63, sopInstanceUid + "." + i );
        return merged;
    }
}
