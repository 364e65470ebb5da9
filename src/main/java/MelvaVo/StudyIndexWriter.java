/*
 * Callers set the optional base and export directories, then call writeIndexFile or writeIndex.
 * writeIndex sorts the databases, skips any without CT or MR series, and writes one numbered
 * section per series, carrying the study counter across databases. Every line goes through
 * writeLine, which logs it and writes it with a newline. The writer passed to writeIndex is always
 * closed, so the caller cannot reuse it.
 */
package MelvaVo;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.io.Closeables;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Writes the study index file used when exporting studies: one section per study listing its series
 * and presentation state files, plus an optional general section with the export directory.
 */
public class StudyIndexWriter {

    public static final String EXPORT_DIRECTORY_KEY = "ExportDirectory";

    public static final String GENERAL_SECTION = "General";

    public static final String STUDY_INDEX_PREFIX = "StudyIndex_";

    public static final String PR_FILE_NAME_PREFIX = "PRFileName_";

    public static final String SERIES_INDEX_PREFIX = "SeriesIndex_";

    private final ImmutableList databases;

    private final File indexFile;

    /**
     * While null, no General section is written.
     */
    private String exportDirectory = null;

    /**
     * Null until setBaseDirectory is called, and passed to each database as it stands.
     */
    private File baseDirectory;

    public StudyIndexWriter(File indexFile, ImmutableList databases) {
        Preconditions.checkNotNull(indexFile);
        Preconditions.checkNotNull(databases);

        this.indexFile = indexFile;
        this.databases = databases;
    }
    
    public void setBaseDirectory(File baseDirectory) {
        Preconditions.checkNotNull(baseDirectory);
        this.baseDirectory = baseDirectory;
    }
    
    public String getFilePath() {
        return indexFile.getAbsolutePath();
    }

    public void setExportDirectory(String exportDirectory) {
        Preconditions.checkNotNull(exportDirectory);

        File exportDir = new File(exportDirectory);
        if (!exportDir.exists()) {
            // Missing directories are created as soon as the path is set, not when the index is
            // written.
            exportDir.mkdirs();
        }
        this.exportDirectory = exportDirectory;
    }

    public void writeIndexFile() throws IOException {
        // createNewFile does nothing if the file already exists, and FileWriter then truncates it,
        // so an old index is overwritten.
        indexFile.createNewFile();
        writeIndex(new FileWriter(indexFile));
    }

    public void writeIndex(Writer stream) throws IOException {
        try {
            int studyIndex = 1;
            List sortedDatabases = sortDatabases(databases);
            for (Iterator iter = sortedDatabases.iterator(); iter.hasNext();) {
                DatasetManager database = (DatasetManager) iter.next();
                // The directory is set on every database, including those skipped just below.
                database.setDirectory(baseDirectory);
                if (!database.hasCtOrMrSeries()) {
                    continue;
                }
                
                // Series from getCtSeries are written before those from getMrSeries, and both
                // lists share the same AC/NAC array. Each writeStudies call returns the next free
                // study number. For example, two series here and one below give StudyIndex_1 to
                // _3, and the next database starts at 4.
                List mrSeries = database.getCtSeries();
                DicomExportJob attenuationCorrectionSeries[] = database.getAcAndNacSeries();
                if (!mrSeries.isEmpty()) {
                    studyIndex = writeStudies(stream, studyIndex, database, mrSeries, attenuationCorrectionSeries);
                }

                List ctSeries = database.getMrSeries();
                if (!ctSeries.isEmpty()) {
                    studyIndex = writeStudies(stream, studyIndex, database, ctSeries, attenuationCorrectionSeries);
                }
            }

            // The General section goes last, after all studies, and its key uses "=" without the
            // space that series lines have.
            if (exportDirectory != null) {
                writeLine(stream, '[' + GENERAL_SECTION + ']');
                writeLine(stream, EXPORT_DIRECTORY_KEY + '=' + exportDirectory);
            }

            stream.flush();
        } finally {
            // Passing true swallows and logs an IOException from close, so a close failure cannot
            // replace an exception thrown in the try block.
            Closeables.close(stream, true);
        }
    }

    private int writeStudies(Writer stream, int studyIndex, DatasetManager database, List mrSeries,
            DicomExportJob[] attenuationCorrectionSeries) throws IOException {
        for (Iterator mriter = mrSeries.iterator(); mriter.hasNext();) {
            DicomExportJob series = (DicomExportJob) mriter.next();
            // The counter advances for every entry, null ones included, so a null series still
            // gets a section.
            writeLine(stream, '[' + STUDY_INDEX_PREFIX + studyIndex++ + ']');
            // Series numbers restart at 1 for each study. With a null main series the AC/NAC
            // series are numbered from 1; otherwise they start at 2.
            int seriesCounter = 1;
            if (series != null) {
                writeLine(stream, SERIES_INDEX_PREFIX + seriesCounter++ + "= " + series.getName());
            }

            for (int j = 0; j < attenuationCorrectionSeries.length; j++) {
                DicomExportJob acSeries = attenuationCorrectionSeries[j];
                writeLine(stream, SERIES_INDEX_PREFIX + seriesCounter++ + "= " + acSeries.getName());
            }
            
            if (series != null) {
                writePrFileNames(stream, database, series);
            }
        }
        return studyIndex;
    }

    private void writePrFileNames(Writer stream, DatasetManager database, DicomExportJob series) throws IOException {
        // The counter moves only when a name is written, so a null name leaves no gap in the
        // numbering.
        int prFileCounter = 1;
        List prSeries = database.getPresentationSeriesFor(series.getPath());
        // Sorts the list from getPresentationSeriesFor in place, and each element must be a
        // PresentationStateExport.
        Collections.sort(prSeries, getSeriesComparator());
        for (Iterator prseriter = prSeries.iterator(); prseriter.hasNext();) {
            DicomExportJob prSeries2 = (DicomExportJob) prseriter.next();
            String prSeriesName = prSeries2.getName();
            if (prSeriesName != null) {
                writeLine(stream, PR_FILE_NAME_PREFIX + prFileCounter++ + "= " + prSeriesName);
            }
        }
    }

    private static void writeLine(Writer stream, String line) throws IOException {
        PetCtLogger.logInfo(line);
        stream.write(line + "\n");
    }

    /**
     * Returns a sorted copy and leaves the input list unchanged. Every element must be an
     * DatasetManager or the cast fails.
     */
    public static List sortDatabases(List databases) {
        ArrayList sortedDatabases = Lists.newArrayList(databases);
        Collections.sort(sortedDatabases, new Comparator() {

            public int compareDatasets(DatasetManager o1, DatasetManager o2) {
                // The arguments are swapped compared with getSeriesComparator, so studies come in
                // the reverse of compareDates order while presentation states follow it.
                return AttenuationCorrection.compareDates(o2.getStudyDate(), o1.getStudyDate());
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compareDatasets((DatasetManager) o1, (DatasetManager) o2);
            }

        });
        return sortedDatabases;
    }

    public static Comparator getSeriesComparator() {
        return new Comparator() {

            public int compareSeries(DicomExportJob series1, DicomExportJob series2) {
                PresentationStateExport presentationState1 = (PresentationStateExport) series1;
                PresentationStateExport presentationState2 = (PresentationStateExport) series2;
                return AttenuationCorrection.compareDates(presentationState1.getDate(), presentationState2.getDate());
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compareSeries((DicomExportJob) o1, (DicomExportJob) o2);
            }
        };
    }
}
