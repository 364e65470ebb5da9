package MelvaVo;

import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;

import java.util.List;
import java.util.Map;

public interface ProtocolSelector {
   List matchProcedures(Study2 study, WorklistRequestedProcedure procedure, boolean includeByTags, boolean includeCommonData);

   /**
    * Raw List and Map types leave element types unchecked by the compiler.
    */
   StudyMatchResult buildItem(ProtocolSearchRequest request, Study2 study, List series, Map tagSets);
}
