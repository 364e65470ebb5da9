/*
 * Assembles a QueryCallback from study and series search factories built on the same work
 * directory, plus a HiddenSeriesTaskFactory.
 */
package MelvaVo;

import java.io.File;

public class PatientSeriesLoaderFactory {
   public static QueryCallback createHiddenSeriesLoader(File workDir) {
      HiddenSeriesTaskFactory taskFactory = new HiddenSeriesTaskFactory();
      return new QueryCallback(PatientStudySearch.createStudySearchFactory(workDir), PatientStudySearch.createSeriesSearchFactory(
                  workDir), taskFactory);
   }
}
