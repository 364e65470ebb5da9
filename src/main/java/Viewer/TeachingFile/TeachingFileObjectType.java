/*
 * Two teaching file object kinds, each pairing a preference node path with a default access level:
 * collections default to PUBLIC and cases to READONLY.
 */
package Viewer.TeachingFile;

import com.syrobex.datamodels.teachingfile.AccessLevel;

public enum TeachingFileObjectType
{
    TEACHING_COLLECTION("/TeachingFile/CollectionSearch", AccessLevel.PUBLIC),
    TEACHING_CASE("/TeachingFile/CaseSearch", AccessLevel.READONLY);
    
    /**
     * Absolute path, starting with a slash, under the shared /TeachingFile parent.
     */
    private final String preferenceNodePath;
    private final AccessLevel defaultAccessLevel;
    
    private TeachingFileObjectType(String pathName, AccessLevel defaultAccessLevel)
    {
        this.preferenceNodePath = pathName;
        this.defaultAccessLevel = defaultAccessLevel;
    }
    
    public String getPreferenceNodePath()
    {
        return preferenceNodePath;
    }
    
    public AccessLevel getDefaultAccessLevel()
    {
        return defaultAccessLevel;
    }
}
