/*
 * Builds a shared set of mammography view keys when the class loads. The static block first
 * creates base keys from a side, a view code and optional modifiers, each tagged with the current
 * chronology tag. It then derives default-prior and most-recent variants from some of them by
 * changing only the tag. Keys compare by value, so these constants can be matched against keys
 * built elsewhere, including those made with the public withKind, withLaterality and withModifiers
 * helpers, which copy a template and replace one part. Derived keys read base keys assigned
 * earlier, so the order of the static block matters.
 */
package MelvaVo;

import com.syrobex.datamodels.dicom.ImageLaterality;
import com.syrobex.datamodels.dicom.mammography.MammographyView;
import com.syrobex.datamodels.dicom.mammography.MammographyViewCode;

import java.util.Arrays;
import java.util.HashSet;

public class MammographyViewKeys {
   /**
    * The only key with unpaired laterality; it pairs that laterality with the blank view code and
    * has no derived variants.
    */
   public static final MammographyViewChronologyKey blankUnpaired;
   /**
    * Base keys: one per side and plain view code, with no modifiers, all tagged CURRENT by
    * createView.
    */
   public static final MammographyViewChronologyKey rightCc;
   public static final MammographyViewChronologyKey leftCc;
   public static final MammographyViewChronologyKey rightMlo;
   public static final MammographyViewChronologyKey leftMlo;
   public static final MammographyViewChronologyKey rightLmo;
   public static final MammographyViewChronologyKey leftLmo;
   public static final MammographyViewChronologyKey rightMl;
   public static final MammographyViewChronologyKey leftMl;
   public static final MammographyViewChronologyKey rightLm;
   public static final MammographyViewChronologyKey leftLm;
   public static final MammographyViewChronologyKey rightXccm;
   public static final MammographyViewChronologyKey leftXccm;
   public static final MammographyViewChronologyKey rightXccl;
   public static final MammographyViewChronologyKey leftXccl;
   public static final MammographyViewChronologyKey rightXcc;
   public static final MammographyViewChronologyKey leftXcc;
   public static final MammographyViewChronologyKey leftSio;
   public static final MammographyViewChronologyKey rightSio;
   public static final MammographyViewChronologyKey rightFb;
   public static final MammographyViewChronologyKey leftFb;
   /**
    * Default-prior variants hold the same views as the base keys, retagged MG_DEFAULT_PRIOR. Only
    * CC, MLO, LMO, ML, LM, XCCL and XCC have one; XCCM, SIO and FB do not.
    */
   public static final MammographyViewChronologyKey rightCcDefault;
   public static final MammographyViewChronologyKey leftCcDefault;
   public static final MammographyViewChronologyKey rightMloDefault;
   public static final MammographyViewChronologyKey leftMloDefault;
   public static final MammographyViewChronologyKey rightLmoDefault;
   public static final MammographyViewChronologyKey leftLmoDefault;
   public static final MammographyViewChronologyKey rightMlDefault;
   public static final MammographyViewChronologyKey leftMlDefault;
   public static final MammographyViewChronologyKey rightLmDefault;
   public static final MammographyViewChronologyKey leftLmDefault;
   public static final MammographyViewChronologyKey rightXcclDefault;
   public static final MammographyViewChronologyKey leftXcclDefault;
   public static final MammographyViewChronologyKey rightXccDefault;
   public static final MammographyViewChronologyKey leftXccDefault;
   /**
    * Most-recent variants, retagged MOST_RECENT, exist only for CC, MLO, ML and XCCL.
    */
   public static final MammographyViewChronologyKey rightCcAlt;
   public static final MammographyViewChronologyKey leftCcAlt;
   public static final MammographyViewChronologyKey rightMloAlt;
   public static final MammographyViewChronologyKey leftMloAlt;
   public static final MammographyViewChronologyKey rightMlAlt;
   public static final MammographyViewChronologyKey leftMlAlt;
   public static final MammographyViewChronologyKey rightXcclAlt;
   public static final MammographyViewChronologyKey leftXcclAlt;
   /**
    * Keys carrying the ID modifier on CC, MLO and ML. The CC and MLO ones also have default-prior
    * variants and ML has none, which is why the declarations below interleave.
    */
   public static final MammographyViewChronologyKey rightCcId;
   public static final MammographyViewChronologyKey leftCcId;
   public static final MammographyViewChronologyKey rightMloId;
   public static final MammographyViewChronologyKey leftMloId;
   public static final MammographyViewChronologyKey rightCcIdDefault;
   public static final MammographyViewChronologyKey leftCcIdDefault;
   public static final MammographyViewChronologyKey rightMlId;
   public static final MammographyViewChronologyKey leftMlId;
   public static final MammographyViewChronologyKey rightMloIdDefault;
   public static final MammographyViewChronologyKey leftMloIdDefault;
   /**
    * Keys carrying the S modifier on CC, MLO, ML and LM, plus a left-only SIO key. Of these, only
    * MLO and ML get default-prior variants.
    */
   public static final MammographyViewChronologyKey rightCcS;
   public static final MammographyViewChronologyKey leftCcS;
   public static final MammographyViewChronologyKey rightMloS;
   public static final MammographyViewChronologyKey leftMloS;
   public static final MammographyViewChronologyKey rightMlS;
   public static final MammographyViewChronologyKey leftMlS;
   public static final MammographyViewChronologyKey rightLmS;
   public static final MammographyViewChronologyKey leftLmS;
   public static final MammographyViewChronologyKey leftSioS;
   public static final MammographyViewChronologyKey rightMloSDefault;
   public static final MammographyViewChronologyKey leftMloSDefault;
   public static final MammographyViewChronologyKey rightMlSDefault;
   public static final MammographyViewChronologyKey leftMlSDefault;
   /**
    * Keys carrying the M modifier, and from rightCcMS onward both M and S, on CC, MLO, ML and LM.
    * None of them has a default-prior or most-recent variant.
    */
   public static final MammographyViewChronologyKey rightCcM;
   public static final MammographyViewChronologyKey leftCcM;
   public static final MammographyViewChronologyKey rightMloM;
   public static final MammographyViewChronologyKey leftMloM;
   public static final MammographyViewChronologyKey rightMlM;
   public static final MammographyViewChronologyKey leftMlM;
   public static final MammographyViewChronologyKey rightLmM;
   public static final MammographyViewChronologyKey leftLmM;
   public static final MammographyViewChronologyKey rightCcMS;
   public static final MammographyViewChronologyKey leftCcMS;
   public static final MammographyViewChronologyKey rightMloMS;
   public static final MammographyViewChronologyKey leftMloMS;
   public static final MammographyViewChronologyKey rightMlMS;
   public static final MammographyViewChronologyKey leftMlMS;
   public static final MammographyViewChronologyKey rightLmMS;
   public static final MammographyViewChronologyKey leftLmMS;
   /**
    * AT modifier, on MLO only; each side also has a default-prior variant.
    */
   public static final MammographyViewChronologyKey rightMloAt;
   public static final MammographyViewChronologyKey leftMloAt;
   public static final MammographyViewChronologyKey rightMloAtDefault;
   public static final MammographyViewChronologyKey leftMloAtDefault;
   /**
    * TAN modifier on MLO and CC for both sides; all four have default-prior variants.
    */
   public static final MammographyViewChronologyKey rightMloTan;
   public static final MammographyViewChronologyKey leftMloTan;
   public static final MammographyViewChronologyKey rightCcTan;
   public static final MammographyViewChronologyKey leftCcTan;
   public static final MammographyViewChronologyKey rightMloTanDefault;
   public static final MammographyViewChronologyKey leftMloTanDefault;
   public static final MammographyViewChronologyKey rightCcTanDefault;
   public static final MammographyViewChronologyKey leftCcTanDefault;
   /**
    * MLO keys with the NP, IMF or AX modifier, tagged CURRENT only, with no derived variants.
    */
   public static final MammographyViewChronologyKey rightMloNp;
   public static final MammographyViewChronologyKey rightMloImf;
   public static final MammographyViewChronologyKey rightMloAx;
   public static final MammographyViewChronologyKey leftMloNp;
   public static final MammographyViewChronologyKey leftMloImf;
   public static final MammographyViewChronologyKey leftMloAx;
   /**
    * CC keys with RM or RL, either alone or combined with M or S. Only the four single-modifier
    * keys get default-prior variants.
    */
   public static final MammographyViewChronologyKey rightCcRm;
   public static final MammographyViewChronologyKey rightCcRl;
   public static final MammographyViewChronologyKey leftCcRm;
   public static final MammographyViewChronologyKey leftCcRl;
   public static final MammographyViewChronologyKey rightCcMRm;
   public static final MammographyViewChronologyKey rightCcMRl;
   public static final MammographyViewChronologyKey leftCcMRm;
   public static final MammographyViewChronologyKey leftCcMRl;
   public static final MammographyViewChronologyKey leftCcSRl;
   public static final MammographyViewChronologyKey leftCcSRm;
   public static final MammographyViewChronologyKey rightCcSRl;
   public static final MammographyViewChronologyKey rightCcSRm;
   public static final MammographyViewChronologyKey rightCcRmDefault;
   public static final MammographyViewChronologyKey rightCcRlDefault;
   public static final MammographyViewChronologyKey leftCcRmDefault;
   public static final MammographyViewChronologyKey leftCcRlDefault;
   /**
    * CV modifier on CC for right, left and both sides. Apart from blankUnpaired, bothCcCv is the
    * only key not tied to a single side.
    */
   public static final MammographyViewChronologyKey rightCcCv;
   public static final MammographyViewChronologyKey leftCcCv;
   public static final MammographyViewChronologyKey bothCcCv;
   public static final MammographyViewChronologyKey rightCcCvDefault;
   public static final MammographyViewChronologyKey leftCcCvDefault;
   /**
    * Derived from bothCcCv, so it carries the CV modifier and Both laterality as well as the
    * MG_DEFAULT_PRIOR tag.
    */
   public static final MammographyViewChronologyKey bothCcDefault;

   /**
    * Every key this builds is tagged CURRENT. The modifiers array goes straight to
    * MammographyView.create and is empty when only laterality and code are given, as for rightCc.
    */
   private static MammographyViewChronologyKey createView(ImageLaterality laterality, MammographyViewCode code, MammographyViewCode... modifiers) {
      return new MammographyViewChronologyKey(MammographyView.create(laterality, code, modifiers), PriorKeys.CURRENT);
   }

   /**
    * Retags the entry with MG_DEFAULT_PRIOR through withKind. The entry itself is untouched and
    * the new key reuses the entry's view object.
    */
   private static MammographyViewChronologyKey withDefaultKind(MammographyViewChronologyKey entry) {
      return withKind(entry, PriorKeys.MG_DEFAULT_PRIOR);
   }

   /**
    * Same as withDefaultKind, but the new tag is MOST_RECENT.
    */
   private static MammographyViewChronologyKey withAltKind(MammographyViewChronologyKey entry) {
      return withKind(entry, PriorKeys.MOST_RECENT);
   }

   /**
    * Builds a new key that shares the entry's view object and carries the given tag. A null kind
    * is accepted, because the key's equals and hashCode handle a null tag.
    */
   public static MammographyViewChronologyKey withKind(MammographyViewChronologyKey entry, ChronologyTag kind) {
      return new MammographyViewChronologyKey(entry.getView(), kind);
   }

   /**
    * Rebuilds the view with a different laterality but the same view code and modifiers, and keeps
    * the template's tag. For example, withLaterality(rightCcDefault, Left) gives a key made of the
    * same parts as leftCcDefault.
    */
   public static MammographyViewChronologyKey withLaterality(MammographyViewChronologyKey template, ImageLaterality laterality) {
      MammographyView oldKey = template.getView();
      return new MammographyViewChronologyKey(MammographyView.create(laterality, oldKey.getView(), oldKey.getModifiers()), template.getViewSide());
   }

   /**
    * Replaces the template's modifiers rather than adding to them, and keeps its laterality, view
    * code and tag. The array becomes a set, so duplicates collapse and order is dropped:
    * withModifiers(rightCc, M, S, M) gives a right CC view with modifiers {M, S}, tagged CURRENT.
    * Passing no modifiers gives an empty set.
    */
   public static MammographyViewChronologyKey withModifiers(MammographyViewChronologyKey template, MammographyViewCode... modifiers) {
      MammographyView oldKey = template.getView();
      MammographyView newKey = MammographyView.create(oldKey.getLaterality(), oldKey.getView(), new HashSet(Arrays.asList(modifiers)));
      return new MammographyViewChronologyKey(newKey, template.getViewSide());
   }

   static {
      // Each derived key below reads a base key assigned earlier in this block. Java rejects
      // reading a blank final static field before it is definitely assigned, so a base line must
      // stay above every line that uses it.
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
      // From here on, each call builds a new key that shares its base key's view and differs only
      // in the tag.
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
      // Alt variants use the MOST_RECENT tag instead of MG_DEFAULT_PRIOR.
      rightCcAlt = withAltKind(rightCc);
      leftCcAlt = withAltKind(leftCc);
      rightMloAlt = withAltKind(rightMlo);
      leftMloAlt = withAltKind(leftMlo);
      rightMlAlt = withAltKind(rightMl);
      leftMlAlt = withAltKind(leftMl);
      rightXcclAlt = withAltKind(rightXccl);
      leftXcclAlt = withAltKind(leftXccl);
      // From here on, the arguments after the view code are modifiers attached to the view.
      rightCcId = createView(ImageLaterality.Right, MammographyViewCode.CC, MammographyViewCode.ID);
      leftCcId = createView(ImageLaterality.Left, MammographyViewCode.CC, MammographyViewCode.ID);
      rightMloId = createView(ImageLaterality.Right, MammographyViewCode.MLO, MammographyViewCode.ID);
      leftMloId = createView(ImageLaterality.Left, MammographyViewCode.MLO, MammographyViewCode.ID);
      rightMlId = createView(ImageLaterality.Right, MammographyViewCode.ML, MammographyViewCode.ID);
      leftMlId = createView(ImageLaterality.Left, MammographyViewCode.ML, MammographyViewCode.ID);
      // Only the CC and MLO ID keys get default-prior variants; the ML ID keys stay CURRENT only.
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
      // Left side only; no right SIO key with the S modifier is built.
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
      // Two modifiers at once: both M and S go into the same view.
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
      // M combined with RM or RL; these keys get no default-prior variants.
      rightCcMRm = createView(ImageLaterality.Right, MammographyViewCode.CC, MammographyViewCode.M, MammographyViewCode.RM);
      rightCcMRl = createView(ImageLaterality.Right, MammographyViewCode.CC, MammographyViewCode.M, MammographyViewCode.RL);
      leftCcMRm = createView(ImageLaterality.Left, MammographyViewCode.CC, MammographyViewCode.M, MammographyViewCode.RM);
      leftCcMRl = createView(ImageLaterality.Left, MammographyViewCode.CC, MammographyViewCode.M, MammographyViewCode.RL);
      leftCcSRl = createView(ImageLaterality.Left, MammographyViewCode.CC, MammographyViewCode.S, MammographyViewCode.RL);
      leftCcSRm = createView(ImageLaterality.Left, MammographyViewCode.CC, MammographyViewCode.S, MammographyViewCode.RM);
      rightCcSRl = createView(ImageLaterality.Right, MammographyViewCode.CC, MammographyViewCode.S, MammographyViewCode.RL);
      rightCcSRm = createView(ImageLaterality.Right, MammographyViewCode.CC, MammographyViewCode.S, MammographyViewCode.RM);
      // Built only from the four single-modifier RM and RL keys defined above.
      rightCcRmDefault = withDefaultKind(rightCcRm);
      rightCcRlDefault = withDefaultKind(rightCcRl);
      leftCcRmDefault = withDefaultKind(leftCcRm);
      leftCcRlDefault = withDefaultKind(leftCcRl);
      rightCcCv = createView(ImageLaterality.Right, MammographyViewCode.CC, MammographyViewCode.CV);
      leftCcCv = createView(ImageLaterality.Left, MammographyViewCode.CC, MammographyViewCode.CV);
      // Both laterality: the view covers both sides at once.
      bothCcCv = createView(ImageLaterality.Both, MammographyViewCode.CC, MammographyViewCode.CV);
      rightCcCvDefault = withDefaultKind(rightCcCv);
      leftCcCvDefault = withDefaultKind(leftCcCv);
      bothCcDefault = withDefaultKind(bothCcCv);
   }
}
