package MelvaVo;

import com.syrobex.datamodels.dicom.ImageLaterality;
import com.syrobex.datamodels.dicom.mammography.MammographyView;
import com.syrobex.datamodels.dicom.mammography.MammographyViewCode;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Catalogue of prebuilt mammography view keys. Each key pairs a MammographyView (laterality, view
 * code, modifiers) with a chronology kind. Plain names use PriorKeys.CURRENT, the Default suffix
 * uses PriorKeys.MG_DEFAULT_PRIOR and the Alt suffix uses PriorKeys.MOST_RECENT, each over the
 * same view as its plain key.
 */
public class MammographyViews2 {
   /**
    * Unpaired laterality with the BLANK view code and no modifiers.
    */
   public static final MammographyViewKey2 blankUnpaired;
   public static final MammographyViewKey2 rightCc;
   public static final MammographyViewKey2 leftCc;
   public static final MammographyViewKey2 rightMlo;
   public static final MammographyViewKey2 leftMlo;
   public static final MammographyViewKey2 rightLmo;
   public static final MammographyViewKey2 leftLmo;
   public static final MammographyViewKey2 rightMl;
   public static final MammographyViewKey2 leftMl;
   public static final MammographyViewKey2 rightLm;
   public static final MammographyViewKey2 leftLm;
   public static final MammographyViewKey2 rightXccm;
   public static final MammographyViewKey2 leftXccm;
   public static final MammographyViewKey2 rightXccl;
   public static final MammographyViewKey2 leftXccl;
   public static final MammographyViewKey2 rightXcc;
   public static final MammographyViewKey2 leftXcc;
   public static final MammographyViewKey2 leftSio;
   public static final MammographyViewKey2 rightSio;
   public static final MammographyViewKey2 rightFb;
   public static final MammographyViewKey2 leftFb;
   /**
    * Default keys differ from their plain key only in kind. Not every plain key has one; for
    * example, rightXccm and leftXccm have none.
    */
   public static final MammographyViewKey2 rightCcDefault;
   public static final MammographyViewKey2 leftCcDefault;
   public static final MammographyViewKey2 rightMloDefault;
   public static final MammographyViewKey2 leftMloDefault;
   public static final MammographyViewKey2 rightLmoDefault;
   public static final MammographyViewKey2 leftLmoDefault;
   public static final MammographyViewKey2 rightMlDefault;
   public static final MammographyViewKey2 leftMlDefault;
   public static final MammographyViewKey2 rightLmDefault;
   public static final MammographyViewKey2 leftLmDefault;
   public static final MammographyViewKey2 rightXcclDefault;
   public static final MammographyViewKey2 leftXcclDefault;
   public static final MammographyViewKey2 rightXccDefault;
   public static final MammographyViewKey2 leftXccDefault;
   /**
    * Alt keys are defined only for CC, MLO, ML and XCCL.
    */
   public static final MammographyViewKey2 rightCcAlt;
   public static final MammographyViewKey2 leftCcAlt;
   public static final MammographyViewKey2 rightMloAlt;
   public static final MammographyViewKey2 leftMloAlt;
   public static final MammographyViewKey2 rightMlAlt;
   public static final MammographyViewKey2 leftMlAlt;
   public static final MammographyViewKey2 rightXcclAlt;
   public static final MammographyViewKey2 leftXcclAlt;
   /**
    * Suffixes after the view name add the matching MammographyViewCode as a modifier. Combined
    * suffixes add each one; for example, rightCcMRm is Right, CC with modifiers M and RM.
    */
   public static final MammographyViewKey2 rightCcId;
   public static final MammographyViewKey2 leftCcId;
   public static final MammographyViewKey2 rightMloId;
   public static final MammographyViewKey2 leftMloId;
   public static final MammographyViewKey2 rightCcIdDefault;
   public static final MammographyViewKey2 leftCcIdDefault;
   public static final MammographyViewKey2 rightMlId;
   public static final MammographyViewKey2 leftMlId;
   public static final MammographyViewKey2 rightMloIdDefault;
   public static final MammographyViewKey2 leftMloIdDefault;
   public static final MammographyViewKey2 rightCcS;
   public static final MammographyViewKey2 leftCcS;
   public static final MammographyViewKey2 rightMloS;
   public static final MammographyViewKey2 leftMloS;
   public static final MammographyViewKey2 rightMlS;
   public static final MammographyViewKey2 leftMlS;
   public static final MammographyViewKey2 rightLmS;
   public static final MammographyViewKey2 leftLmS;
   public static final MammographyViewKey2 leftSioS;
   public static final MammographyViewKey2 rightMloSDefault;
   public static final MammographyViewKey2 leftMloSDefault;
   public static final MammographyViewKey2 rightMlSDefault;
   public static final MammographyViewKey2 leftMlSDefault;
   public static final MammographyViewKey2 rightCcM;
   public static final MammographyViewKey2 leftCcM;
   public static final MammographyViewKey2 rightMloM;
   public static final MammographyViewKey2 leftMloM;
   public static final MammographyViewKey2 rightMlM;
   public static final MammographyViewKey2 leftMlM;
   public static final MammographyViewKey2 rightLmM;
   public static final MammographyViewKey2 leftLmM;
   public static final MammographyViewKey2 rightCcMS;
   public static final MammographyViewKey2 leftCcMS;
   public static final MammographyViewKey2 rightMloMS;
   public static final MammographyViewKey2 leftMloMS;
   public static final MammographyViewKey2 rightMlMS;
   public static final MammographyViewKey2 leftMlMS;
   public static final MammographyViewKey2 rightLmMS;
   public static final MammographyViewKey2 leftLmMS;
   public static final MammographyViewKey2 rightMloAt;
   public static final MammographyViewKey2 leftMloAt;
   public static final MammographyViewKey2 rightMloAtDefault;
   public static final MammographyViewKey2 leftMloAtDefault;
   public static final MammographyViewKey2 rightMloTan;
   public static final MammographyViewKey2 leftMloTan;
   public static final MammographyViewKey2 rightCcTan;
   public static final MammographyViewKey2 leftCcTan;
   public static final MammographyViewKey2 rightMloTanDefault;
   public static final MammographyViewKey2 leftMloTanDefault;
   public static final MammographyViewKey2 rightCcTanDefault;
   public static final MammographyViewKey2 leftCcTanDefault;
   public static final MammographyViewKey2 rightMloNp;
   public static final MammographyViewKey2 rightMloImf;
   public static final MammographyViewKey2 rightMloAx;
   public static final MammographyViewKey2 leftMloNp;
   public static final MammographyViewKey2 leftMloImf;
   public static final MammographyViewKey2 leftMloAx;
   public static final MammographyViewKey2 rightCcRm;
   public static final MammographyViewKey2 rightCcRl;
   public static final MammographyViewKey2 leftCcRm;
   public static final MammographyViewKey2 leftCcRl;
   public static final MammographyViewKey2 rightCcMRm;
   public static final MammographyViewKey2 rightCcMRl;
   public static final MammographyViewKey2 leftCcMRm;
   public static final MammographyViewKey2 leftCcMRl;
   public static final MammographyViewKey2 leftCcSRl;
   public static final MammographyViewKey2 leftCcSRm;
   public static final MammographyViewKey2 rightCcSRl;
   public static final MammographyViewKey2 rightCcSRm;
   public static final MammographyViewKey2 rightCcRmDefault;
   public static final MammographyViewKey2 rightCcRlDefault;
   public static final MammographyViewKey2 leftCcRmDefault;
   public static final MammographyViewKey2 leftCcRlDefault;
   public static final MammographyViewKey2 rightCcCv;
   public static final MammographyViewKey2 leftCcCv;
   public static final MammographyViewKey2 bothCcCv;
   public static final MammographyViewKey2 rightCcCvDefault;
   public static final MammographyViewKey2 leftCcCvDefault;
   /**
    * Built from bothCcCv, so its view carries the CV modifier even though the name omits it.
    */
   public static final MammographyViewKey2 bothCcDefault;

   /**
    * Every key made here starts with kind CURRENT; Default and Alt variants are derived later
    * through withKind. An empty modifiers list gives a view with no modifiers.
    */
   private static MammographyViewKey2 createView(ImageLaterality laterality, MammographyViewCode code, MammographyViewCode... modifiers) {
      return new MammographyViewKey2(MammographyView.create(laterality, code, modifiers), PriorKeys.CURRENT);
   }

   /**
    * Keeps the view and switches the kind to MG_DEFAULT_PRIOR.
    */
   private static MammographyViewKey2 withDefaultKind(MammographyViewKey2 entry) {
      return withKind(entry, PriorKeys.MG_DEFAULT_PRIOR);
   }

   /**
    * Keeps the view and switches the kind to MOST_RECENT.
    */
   private static MammographyViewKey2 withAltKind(MammographyViewKey2 entry) {
      return withKind(entry, PriorKeys.MOST_RECENT);
   }

   /**
    * Builds a new key and leaves entry as is. Only the kind changes; laterality, view code and
    * modifiers all come from entry's view.
    */
   public static MammographyViewKey2 withKind(MammographyViewKey2 entry, ChronologyTag kind) {
      return new MammographyViewKey2(entry.getView(), kind);
   }

   /**
    * Rebuilds the view with a new laterality, keeping the template's view code and modifiers.
    * template.getViewSide() goes into the constructor slot that withKind fills with the kind. For
    * example, withLaterality(rightCcDefault, Left) is built from the same parts as leftCcDefault.
    */
   public static MammographyViewKey2 withLaterality(MammographyViewKey2 template, ImageLaterality laterality) {
      MammographyView oldKey = template.getView();
      return new MammographyViewKey2(MammographyView.create(laterality, oldKey.getView(), oldKey.getModifiers()), template.getViewSide());
   }

   /**
    * Replaces the template's modifiers rather than adding to them. withModifiers(rightCcM, S)
    * gives CC with S only, not M and S. Passing no modifiers strips them all. Laterality, view
    * code and the getViewSide() value are kept.
    */
   public static MammographyViewKey2 withModifiers(MammographyViewKey2 template, MammographyViewCode... modifiers) {
      MammographyView oldKey = template.getView();
      // The set collapses duplicate modifiers and does not keep argument order.
      MammographyView newKey = MammographyView.create(oldKey.getLaterality(), oldKey.getView(), new HashSet(Arrays.asList(modifiers)));
      return new MammographyViewKey2(newKey, template.getViewSide());
   }

   static {
      // Order matters: each derived key reads its base key, so the base must be assigned earlier
      // in this block. Java rejects reading a blank static final before it is assigned.
      blankUnpaired = createView(ImageLaterality.Unpaired, MammographyViewCode.BLANK);
      rightCc = createView(ImageLaterality.Right, MammographyViewCode.CC);
      leftCc = createView(ImageLaterality.Left, MammographyViewCode.CC);
      rightMlo = createView(ImageLaterality.Right, MammographyViewCode.MLO);
      leftMlo = createView(ImageLaterality.Left, MammographyViewCode.MLO);
      rightLmo = createView(ImageLaterality.Right, MammographyViewCode.LMO);
      leftLmo = createView(ImageLaterality.Left, MammographyViewCode.LMO);
      rightMl = createView(ImageLaterality.Right, MammographyViewCode.ML);
      leftMl = createView(ImageLaterality.Left, MammographyViewCode.ML);
      rightLm = createView(ImageLaterality.Right, MammographyViewCode.LM);
      leftLm = createView(ImageLaterality.Left, MammographyViewCode.LM);
      rightXccm = createView(ImageLaterality.Right, MammographyViewCode.XCCM);
      leftXccm = createView(ImageLaterality.Left, MammographyViewCode.XCCM);
      rightXccl = createView(ImageLaterality.Right, MammographyViewCode.XCCL);
      leftXccl = createView(ImageLaterality.Left, MammographyViewCode.XCCL);
      rightXcc = createView(ImageLaterality.Right, MammographyViewCode.XCC);
      leftXcc = createView(ImageLaterality.Left, MammographyViewCode.XCC);
      leftSio = createView(ImageLaterality.Left, MammographyViewCode.SIO);
      rightSio = createView(ImageLaterality.Right, MammographyViewCode.SIO);
      rightFb = createView(ImageLaterality.Right, MammographyViewCode.FB);
      leftFb = createView(ImageLaterality.Left, MammographyViewCode.FB);
      // Derived rather than rebuilt, so each Default or Alt key shares laterality, view code and
      // modifiers with its base key by construction.
      rightCcDefault = withDefaultKind(rightCc);
      leftCcDefault = withDefaultKind(leftCc);
      rightMloDefault = withDefaultKind(rightMlo);
      leftMloDefault = withDefaultKind(leftMlo);
      rightLmoDefault = withDefaultKind(rightLmo);
      leftLmoDefault = withDefaultKind(leftLmo);
      rightMlDefault = withDefaultKind(rightMl);
      leftMlDefault = withDefaultKind(leftMl);
      rightLmDefault = withDefaultKind(rightLm);
      leftLmDefault = withDefaultKind(leftLm);
      rightXcclDefault = withDefaultKind(rightXccl);
      leftXcclDefault = withDefaultKind(leftXccl);
      rightXccDefault = withDefaultKind(rightXcc);
      leftXccDefault = withDefaultKind(leftXcc);
      rightCcAlt = withAltKind(rightCc);
      leftCcAlt = withAltKind(leftCc);
      rightMloAlt = withAltKind(rightMlo);
      leftMloAlt = withAltKind(leftMlo);
      rightMlAlt = withAltKind(rightMl);
      leftMlAlt = withAltKind(leftMl);
      rightXcclAlt = withAltKind(rightXccl);
      leftXcclAlt = withAltKind(leftXccl);
      rightCcId = createView(ImageLaterality.Right, MammographyViewCode.CC, MammographyViewCode.ID);
      leftCcId = createView(ImageLaterality.Left, MammographyViewCode.CC, MammographyViewCode.ID);
      rightMloId = createView(ImageLaterality.Right, MammographyViewCode.MLO, MammographyViewCode.ID);
      leftMloId = createView(ImageLaterality.Left, MammographyViewCode.MLO, MammographyViewCode.ID);
      rightMlId = createView(ImageLaterality.Right, MammographyViewCode.ML, MammographyViewCode.ID);
      leftMlId = createView(ImageLaterality.Left, MammographyViewCode.ML, MammographyViewCode.ID);
      rightCcIdDefault = withDefaultKind(rightCcId);
      leftCcIdDefault = withDefaultKind(leftCcId);
      rightMloIdDefault = withDefaultKind(rightMloId);
      leftMloIdDefault = withDefaultKind(leftMloId);
      rightCcS = createView(ImageLaterality.Right, MammographyViewCode.CC, MammographyViewCode.S);
      leftCcS = createView(ImageLaterality.Left, MammographyViewCode.CC, MammographyViewCode.S);
      rightMloS = createView(ImageLaterality.Right, MammographyViewCode.MLO, MammographyViewCode.S);
      leftMloS = createView(ImageLaterality.Left, MammographyViewCode.MLO, MammographyViewCode.S);
      rightMlS = createView(ImageLaterality.Right, MammographyViewCode.ML, MammographyViewCode.S);
      leftMlS = createView(ImageLaterality.Left, MammographyViewCode.ML, MammographyViewCode.S);
      rightLmS = createView(ImageLaterality.Right, MammographyViewCode.LM, MammographyViewCode.S);
      leftLmS = createView(ImageLaterality.Left, MammographyViewCode.LM, MammographyViewCode.S);
      leftSioS = createView(ImageLaterality.Left, MammographyViewCode.SIO, MammographyViewCode.S);
      rightMloSDefault = withDefaultKind(rightMloS);
      leftMloSDefault = withDefaultKind(leftMloS);
      rightMlSDefault = withDefaultKind(rightMlS);
      leftMlSDefault = withDefaultKind(leftMlS);
      rightCcM = createView(ImageLaterality.Right, MammographyViewCode.CC, MammographyViewCode.M);
      leftCcM = createView(ImageLaterality.Left, MammographyViewCode.CC, MammographyViewCode.M);
      rightMloM = createView(ImageLaterality.Right, MammographyViewCode.MLO, MammographyViewCode.M);
      leftMloM = createView(ImageLaterality.Left, MammographyViewCode.MLO, MammographyViewCode.M);
      rightMlM = createView(ImageLaterality.Right, MammographyViewCode.ML, MammographyViewCode.M);
      leftMlM = createView(ImageLaterality.Left, MammographyViewCode.ML, MammographyViewCode.M);
      rightLmM = createView(ImageLaterality.Right, MammographyViewCode.LM, MammographyViewCode.M);
      leftLmM = createView(ImageLaterality.Left, MammographyViewCode.LM, MammographyViewCode.M);
      rightCcMS = createView(ImageLaterality.Right, MammographyViewCode.CC, MammographyViewCode.M, MammographyViewCode.S);
      leftCcMS = createView(ImageLaterality.Left, MammographyViewCode.CC, MammographyViewCode.M, MammographyViewCode.S);
      rightMloMS = createView(ImageLaterality.Right, MammographyViewCode.MLO, MammographyViewCode.M, MammographyViewCode.S);
      leftMloMS = createView(ImageLaterality.Left, MammographyViewCode.MLO, MammographyViewCode.M, MammographyViewCode.S);
      rightMlMS = createView(ImageLaterality.Right, MammographyViewCode.ML, MammographyViewCode.M, MammographyViewCode.S);
      leftMlMS = createView(ImageLaterality.Left, MammographyViewCode.ML, MammographyViewCode.M, MammographyViewCode.S);
      rightLmMS = createView(ImageLaterality.Right, MammographyViewCode.LM, MammographyViewCode.M, MammographyViewCode.S);
      leftLmMS = createView(ImageLaterality.Left, MammographyViewCode.LM, MammographyViewCode.M, MammographyViewCode.S);
      rightMloAt = createView(ImageLaterality.Right, MammographyViewCode.MLO, MammographyViewCode.AT);
      leftMloAt = createView(ImageLaterality.Left, MammographyViewCode.MLO, MammographyViewCode.AT);
      rightMloAtDefault = withDefaultKind(rightMloAt);
      leftMloAtDefault = withDefaultKind(leftMloAt);
      rightMloTan = createView(ImageLaterality.Right, MammographyViewCode.MLO, MammographyViewCode.TAN);
      leftMloTan = createView(ImageLaterality.Left, MammographyViewCode.MLO, MammographyViewCode.TAN);
      rightCcTan = createView(ImageLaterality.Right, MammographyViewCode.CC, MammographyViewCode.TAN);
      leftCcTan = createView(ImageLaterality.Left, MammographyViewCode.CC, MammographyViewCode.TAN);
      rightMloTanDefault = withDefaultKind(rightMloTan);
      leftMloTanDefault = withDefaultKind(leftMloTan);
      rightCcTanDefault = withDefaultKind(rightCcTan);
      leftCcTanDefault = withDefaultKind(leftCcTan);
      rightMloNp = createView(ImageLaterality.Right, MammographyViewCode.MLO, MammographyViewCode.NP);
      rightMloImf = createView(ImageLaterality.Right, MammographyViewCode.MLO, MammographyViewCode.IMF);
      rightMloAx = createView(ImageLaterality.Right, MammographyViewCode.MLO, MammographyViewCode.AX);
      leftMloNp = createView(ImageLaterality.Left, MammographyViewCode.MLO, MammographyViewCode.NP);
      leftMloImf = createView(ImageLaterality.Left, MammographyViewCode.MLO, MammographyViewCode.IMF);
      leftMloAx = createView(ImageLaterality.Left, MammographyViewCode.MLO, MammographyViewCode.AX);
      rightCcRm = createView(ImageLaterality.Right, MammographyViewCode.CC, MammographyViewCode.RM);
      rightCcRl = createView(ImageLaterality.Right, MammographyViewCode.CC, MammographyViewCode.RL);
      leftCcRm = createView(ImageLaterality.Left, MammographyViewCode.CC, MammographyViewCode.RM);
      leftCcRl = createView(ImageLaterality.Left, MammographyViewCode.CC, MammographyViewCode.RL);
      rightCcMRm = createView(ImageLaterality.Right, MammographyViewCode.CC, MammographyViewCode.M, MammographyViewCode.RM);
      rightCcMRl = createView(ImageLaterality.Right, MammographyViewCode.CC, MammographyViewCode.M, MammographyViewCode.RL);
      leftCcMRm = createView(ImageLaterality.Left, MammographyViewCode.CC, MammographyViewCode.M, MammographyViewCode.RM);
      leftCcMRl = createView(ImageLaterality.Left, MammographyViewCode.CC, MammographyViewCode.M, MammographyViewCode.RL);
      leftCcSRl = createView(ImageLaterality.Left, MammographyViewCode.CC, MammographyViewCode.S, MammographyViewCode.RL);
      leftCcSRm = createView(ImageLaterality.Left, MammographyViewCode.CC, MammographyViewCode.S, MammographyViewCode.RM);
      rightCcSRl = createView(ImageLaterality.Right, MammographyViewCode.CC, MammographyViewCode.S, MammographyViewCode.RL);
      rightCcSRm = createView(ImageLaterality.Right, MammographyViewCode.CC, MammographyViewCode.S, MammographyViewCode.RM);
      rightCcRmDefault = withDefaultKind(rightCcRm);
      rightCcRlDefault = withDefaultKind(rightCcRl);
      leftCcRmDefault = withDefaultKind(leftCcRm);
      leftCcRlDefault = withDefaultKind(leftCcRl);
      rightCcCv = createView(ImageLaterality.Right, MammographyViewCode.CC, MammographyViewCode.CV);
      leftCcCv = createView(ImageLaterality.Left, MammographyViewCode.CC, MammographyViewCode.CV);
      // The only key with Both laterality, and it exists only for CC with CV.
      bothCcCv = createView(ImageLaterality.Both, MammographyViewCode.CC, MammographyViewCode.CV);
      rightCcCvDefault = withDefaultKind(rightCcCv);
      leftCcCvDefault = withDefaultKind(leftCcCv);
      bothCcDefault = withDefaultKind(bothCcCv);
   }
}
