/*
 * Turns cached database models of a series into DicomObject instances. It prefers full files
 * stored on disk and falls back to objects built from the series and dataset properties.
 * loadDatasets drives this: it finds the series folder once through StudySearcher and reads the
 * file for each dataset flagged as local. The other loaders work from DicomFileStore folders to
 * read one file, count files or read every file. showPartialError reports a partial load on the
 * Swing event thread.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.syrobex.datamodels.CompositeDataModel;
import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.WrappedDataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.dicom.DicomDataModel;
import com.syrobex.lib.dicomtools.JdtUtil;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.viewer.dicomstorage.database.DicomStorageDataModel;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

public final class DicomLoader {
    /**
     * Percentile levels handed to AppPaths.applyPercentiles whenever a merged dataset carries
     * stored percentile values.
     */
    public final static List percentiles = Arrays.asList(
            new Integer(1), new Integer(5), new Integer(10),
            new Integer(90), new Integer(95), new Integer(99));

    private DicomLoader() {
    }

    public static void showPartialError(final ProtocolRepository bus, final String serieInstanceUid) {
        // Posted with invokeLater so the report reaches ErrorLogger on the event dispatch thread
        // even when called from a loading thread; the localized pattern gets the series UID as its
        // argument.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                ErrorLogger.getInstance().reportMessage(
                        bus,
                        MessageFormat
                        .format(Messages.
                                localize("DicomStorageDatasetLoaderUtilities.InternalMessage.Partial.Error.Message"),
                                serieInstanceUid));
            }
        });
    }

    /**
     * Loads DicomObjects from local directory based on the highResAvailable
     * property in the DataModel. If local object was not available one is
     * loaded based on the properties specified in the model.
     *
     * @param seriesModel the model of the series the datasets belong to.
     * @param datasetModels cached data models resulting from a query on db.
     */
    public static List loadDatasets(DataModel seriesModel,
            List datasetModels) throws DicomException {
        // One entry is added per dataset model, in the same order, so the result lines up index
        // for index with datasetModels; entries may be a mix of file-read and merged objects.
        List datasets = new ArrayList();

        final String seriesUID = (String) seriesModel.getProperty(
                DicomAttribute.SeriesInstanceUID);
        File dicomDirectory = null;
        for (Iterator iterator = datasetModels.iterator(); iterator.hasNext();) {
            DataModel datasetModel = (DataModel) iterator.next();
            final Integer highResAvailable =
                    (Integer) datasetModel.getProperty(DicomStorageDataModel.SPECIAL_ELEMENTS);

            // Only the value 1 counts as locally available; a missing property or any other number
            // goes straight to the merge.
            if (null != highResAvailable
                    && highResAvailable.intValue() == 1) {
                // if it is the first object found to be local the folder will be located
                if (dicomDirectory == null) {
                    // If StudySearcher finds no folder the variable stays null, so the search runs
                    // again for the next locally flagged dataset.
                    dicomDirectory = getDicomDirectory(seriesUID);
                }
                final DicomObject o = readLocalObject(datasetModel,
                        dicomDirectory);
                // A null object, from a missing folder or an unreadable file, falls through to the
                // merge below instead of leaving a gap.
                if (o != null) {
                    datasets.add(o);
                    continue;
                }
            }
            datasets.add(mergeDataModels(seriesModel, datasetModel));
        }

        return datasets;
    }

    private static File getDicomDirectory(String seriesUid) {
        return new StudySearcher().findFile(seriesUid);
    }

    private static DicomObject readLocalObject(DataModel datasetModel,
            File dicomDir) throws DicomException {
        final String sopInstanceUID = (String) datasetModel.getProperty(
                DicomAttribute.SOPInstanceUID);
        // The file name is the dataset's SOPInstanceUID plus ".dcm", for example 1.2.3.dcm inside
        // the series folder.
        if (dicomDir != null && dicomDir.exists()) {
            final File dicomFile = new File(dicomDir, sopInstanceUID
                    + ".dcm");
            try {
                return JdtUtil.readDicomObject(dicomFile, false);
            } catch (IOException readException) {
                DebugManager.getDefault().printException("Cannot read local dicom file"
                        + dicomFile, readException);
                return null;
            }
        }
        return null;
    }

    /**
     * Merges datasetModel and seriesModel together in a CompositeDataModel and
     * creates a DicomObject of that composition.
     *
     * @param seriesDataModel
     * @param datasetDataModel
     * @return the DicomObject holding the merged properties
     */
    private static DicomObject mergeDataModels(
            DataModel seriesDataModel, DataModel datasetDataModel)
            throws DicomException {
        final DicomObject lowResDicomObject = new DicomObject();
        DicomDataModel dicomDataModel = new DicomDataModel(
                lowResDicomObject);
        CompositeDataModel dataModel =
                new CompositeDataModel(
                new WrappedDataModel(seriesDataModel),
                new WrappedDataModel(datasetDataModel));
        // set all the properties in the DicomDataModel
        Iterator properties = dataModel.getProperties().iterator();
        while (properties.hasNext()) {
            Object property = properties.next();
            // Only DicomAttribute keys with a non-null value are copied; percentile data is
            // translated separately and every other key is dropped.
            if (property instanceof DicomAttribute) {
                DicomAttribute dicomProperty = (DicomAttribute) property;

                Object att = dataModel.getProperty(dicomProperty);
                if (att != null) {
                    dicomDataModel.setProperty(dicomProperty, att);
                }
            } else if (property == DicomStorageDataModel.PERCENTILES) {
                final List percentiles =
                        (List) dataModel.getProperty(
                        DicomStorageDataModel.PERCENTILES);
                if (percentiles != null) {
                    AppPaths.applyPercentiles(
                            lowResDicomObject, percentiles, DicomLoader.
                            percentiles);
                }
            }
        }

        return dicomDataModel.getDicomObject();
    }
    
    public static DicomObject loadDicomObject(String study, String serie) 
    		throws DicomException, IOException
    {
        DicomFileStore locator = new DicomFileStore();        
        File directory = locator.createDirectory(study, serie);       
		return readFirstDicom(directory);
	}
    
	public static DicomObject readFirstDicom(File directory) 
		throws IOException, DicomException 
	{
		DicomObject firstDicom = null;
		
		if(null == directory || !directory.exists())
			return null;

    	// File.listFiles gives no set order, so the "first" file is whichever the file system
    	// lists first.
    	File[] files = directory.listFiles(AppPaths.DICOM_FILTER);
    	List dicoms = Arrays.asList(files); 
    	
    	// The second filter is tried only when the first matches nothing; the two sets are never
    	// combined.
    	if(dicoms.isEmpty()) {
    		
    		//Nothing found with the first filter, try the second one
    		files = directory.listFiles(AppPaths.NEW_FILTER);
    		dicoms = Arrays.asList(files);
    		
    	}
    	
   		if(!dicoms.isEmpty())
			firstDicom = JdtUtil.readDicomObject((File)dicoms.get(0), false);		   		
   		    	
    	return firstDicom;
		
	}
	
	public static int countInstances(String study, String serie) throws IOException { 
		
		DicomFileStore locator = new DicomFileStore();  
		
		// Asking hasDirectory first returns 0 before createDirectory is called for a study and
		// series the store does not have.
		if(!locator.hasDirectory(study, serie))
			return 0;
		
        File directory = locator.createDirectory(study, serie);       
    	
		if(null == directory || !directory.exists())
			return 0;

    	// Only files matching DICOM_FILTER are counted; files that readFirstDicom would accept
    	// through NEW_FILTER are not.
    	File[] files = directory.listFiles(AppPaths.DICOM_FILTER);
    	
    	return null != files ? files.length : 0;		

	}
		
	public static List readAllInstances(String study, String serie) throws IOException, DicomException { 
		
		DicomFileStore locator = new DicomFileStore();  
		
		if(!locator.hasDirectory(study, serie))
			return Collections.emptyList();
		
        File directory = locator.createDirectory(study, serie);       
    	
		if(null == directory || !directory.exists())
			return Collections.emptyList();

    	File[] files = directory.listFiles(AppPaths.DICOM_FILTER);
    	
    	if(null == files || files.length < 1)
    		return Collections.emptyList();
    	
    	List dicoms = new ArrayList();    	
    	for (int i = 0; i < files.length; i++) {
    		
    		// Every matching file is parsed fully; one DicomException stops the loop and no
    		// partial list is returned.
    		dicoms.add(JdtUtil.readDicomObject(files[i], false));
					    		
    	}
    	
    	return dicoms;		

	}

}
