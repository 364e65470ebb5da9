/*
 * Builds a filename filter that rejects the file names of series loaded in the workflow service at
 * the moment the filter is created.
 */
package MelvaVo;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashSet;
import java.util.Set;

public class SeriesFilenameFilter extends FilenameFilterProvider {
    @Override
    public FilenameFilter getFilenameFilter(){
        final Set<String> fileNames = new HashSet<String>();
        for (SessionSeries series : (Set<SessionSeries>) WorkflowService.getInstance().getLoadedSeries())
            fileNames.add(series.getFileName());
        
        // Matching is exact on the bare name; the directory is ignored.
        return new FilenameFilter(){
            @Override
            public boolean accept(File dir, String name){
                return !fileNames.contains(name);
            }
        };
    }
}
