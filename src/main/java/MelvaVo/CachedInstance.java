/*
 * Read-only access to one cached DICOM instance: its uid, parent uid, date, description, index,
 * reference lists and DicomObject, plus applyTo, which applies the instance to a RenderContext and
 * may throw.
 */
package MelvaVo;

import com.garberex.dicom.DicomObject;
import com.google.common.base.Optional;

import java.util.Date;
import java.util.List;
import java.util.Set;

public interface CachedInstance {
    
    List getReferences();

    List getReferencesFor( String s );

    String getUid();

    String getParentUid();

    Date getDate();

    String getDescription();

    int getIndex();

    DicomObject getDicomObject();

    void applyTo( RenderContext renderingContext, Set set, Optional optional ) throws Exception;
}
