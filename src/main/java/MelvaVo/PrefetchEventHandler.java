/*
 * Prefetches one patient's study when an event arrives. The constructor reads the patient id and
 * accession number from the launch settings and rejects a null in either. handle queues the work
 * through EventQueueUtilities.invokeNowOrLater. doPrefetch gets the repository's data source and
 * passes it, with both ids, to StudyPrefetchTask; when the data source is null it logs an error
 * and skips the prefetch.
 */
package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;

public class PrefetchEventHandler implements EventHandler
{
   private final String patientId;
   private final String accessionNumber;
   
   public PrefetchEventHandler( LaunchSettings context )
   {
      this.patientId = context.getPatientId();
      this.accessionNumber = context.getAccessionNumber();
      if ( patientId == null || accessionNumber == null )
      {
         throw new IllegalArgumentException( "No patientId or accessionNumber" );
      }
   }
   
   @Override
   public void handle( final ProtocolRepository repository )
   {
      EventQueueUtilities.invokeNowOrLater( new Runnable()
      {
         @Override
         public void run()
         {
            runPrefetch( PrefetchEventHandler.this, repository );
         }
      } );
   }

   private void doPrefetch( ProtocolRepository repository )
   {
      final SeriesLocator imageSet = repository.getDataSource();
      if ( imageSet == null )
      {
         Log.error( "There is not DataSource for this session in the default DataSourceManager! Ignoring prefetch request." );
         return;
      }
      StudyPrefetchTask.prefetch( imageSet, repository, patientId, accessionNumber );
   }

   public static void runPrefetch ( PrefetchEventHandler o, ProtocolRepository repository)
   {
      o.doPrefetch( repository );
   }
}
