/*
 * Writes diagnostic traces to the default DebugManager: the series-set references of every session
 * and of its viewers, and process, JVM and PixelArray memory figures. dumpDiagnostics is the gated
 * entry point. It checks DebugConfig flags before calling dumpSeriesSet, which walks the
 * WorkflowService sessions and hands each one to dumpSession, and logMemoryUsage. Nothing is kept
 * between calls, and all output goes through DebugManager's trace and its file.
 */
package MelvaVo;

import StringUtilities.PrintfFormat;

import Viewer.Imaging.Dataset.PixelArray;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.SystemUtilities;

import java.util.List;
import java.util.Set;

public class DebugDumper
{
   /**
    * Held as a double so every division below is floating-point; for example 3,145,728 bytes
    * divides to 3.0 and prints as 3.000 MB.
    */
   private static double BYTES_PER_MEGABYTE = 1024 * 1024;

   /**
    * Each flag is read from a newly created default DebugConfig, so the two checks are independent
    * and either dump may run alone.
    */
   public static void dumpDiagnostics(String marker)
   {
      if (DebugConfig.createDefault().isSeriesSetLogged())
         dumpSeriesSet(marker);

      if (DebugConfig.createDefault().isMemoryUsageLogged())
         logMemoryUsage(marker);
   }

   public static void dumpSeriesSet(String message)
   {
      DebugManager.getDefault().printTrace("DUMP SERIES SET : " + message);
      // Each session is cast to ProtocolRepository. An element of another type fails with
      // ClassCastException.
      for (ProtocolRepository eventBus: (List<ProtocolRepository>) WorkflowService.getInstance().getSessions())
      {
         dumpSession(eventBus);
      }
   }

   public static void dumpSession(ProtocolRepository eventBus)
   {
      // Raw Set; each element is cast to Viewer below, so an element of another type fails with
      // ClassCastException.
      Set viewers = eventBus.getViewers();
      DebugManager.getDefault().printTrace("Session " + eventBus.toString() + " has " + viewers.size() + " Viewing Frames ");
      SeriesSet seriesSet = eventBus.getSeriesSet();
      DebugManager.getDefault().printTrace("Dump Session " + eventBus.toString() + " series set:");

      // The session's own series set is dumped first, and each viewer's set is compared against it
      // afterwards.
      seriesSet.dumpReferences(DebugManager.getDefault().getFile(), 0);
      for(Object object: viewers)
      {
         Viewer viewer = (Viewer) object;
         // A viewer without an image layout has no study model and is skipped.
         if(viewer.getImageLayout() == null)
         {
            continue;
         }
         SeriesSet vrSet = viewer.getImageLayout().getStudyModel();
         // Compared by reference, so a viewer sharing the session's set is not dumped twice, while
         // an equal but distinct set is still dumped.
         if(vrSet != seriesSet)
         {
            DebugManager.getDefault().printTrace("Dump ViewingArea series set:");
            vrSet.dumpReferences(DebugManager.getDefault().getFile(), 0);
         }
      }
   }

   public static void logMemoryUsage(String message)
   {
      DebugManager.getDefault().printTrace("MEMORY USAGE : " + message);
      // Every megabyte figure below is printed with three decimals.
      PrintfFormat floatFormat = new PrintfFormat("%.3f");

      double procVmTotal = SystemUtilities.getProcessVirtualMemory() / BYTES_PER_MEGABYTE;
      double procRmTotal = SystemUtilities.getProcessPhysicallMemory() / BYTES_PER_MEGABYTE;

      StringBuilder strBldr = new StringBuilder();
      strBldr.append("Process Virtual Memory = ").append(floatFormat.sprintf(procVmTotal)).append(" MB. ");
      strBldr.append("  Process Physical Memory = ").append(floatFormat.sprintf(procRmTotal)).append(" MB.");

      DebugManager.getDefault().printTrace(strBldr.toString());

      double jvmMaxMemory = Runtime.getRuntime().maxMemory() / BYTES_PER_MEGABYTE;
      double jvmTotMemory = Runtime.getRuntime().totalMemory() / BYTES_PER_MEGABYTE;
      // Used memory is total minus free, read in separate Runtime calls, so it is a snapshot that
      // may shift between the two reads.
      double jvmMemUsage = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / BYTES_PER_MEGABYTE;

      strBldr = new StringBuilder();
      strBldr.append("JVM Max Memory = ").append(floatFormat.sprintf(jvmMaxMemory)).append(" MB. ");
      strBldr.append(" JVM Total Memory = ").append(floatFormat.sprintf(jvmTotMemory)).append(" MB. ");
      strBldr.append(" JVM Memory Usage = ").append(floatFormat.sprintf(jvmMemUsage)).append(" MB.");
      DebugManager.getDefault().printTrace(strBldr.toString());

      // Also print the Image memory.
      double totalAllocatedBytes = PixelArray.getTotalAllocatedBytes() / BYTES_PER_MEGABYTE;
      strBldr = new StringBuilder();
      strBldr.append("Total Allocated PixelArray Bytes = ").append(floatFormat.sprintf(totalAllocatedBytes)).append(" MB. ");
      // The buffer count is appended as is, not converted to megabytes.
      strBldr.append(" Total Allocated PixelArray Buffers = ").append(PixelArray.getTotalAllocatedBuffers());
      DebugManager.getDefault().printTrace(strBldr.toString());
   }
}
