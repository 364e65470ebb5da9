/*
 * Lists the dictation system kinds, each with a display label, and finds a kind from its exact
 * label. The label-to-kind table is filled once, in the static initializer, from values().
 */
package com.syrobex.rwl.dictation;

import java.util.HashMap;
import java.util.Map;

public enum DictationSystemFactoryDictationSystemEnum
{
   NO_DICTATION("NoDictationSystem"), INTELEDICTATION("InteleDictation"),
   POWERSCRIBE("PowerScribe"), BIDIRECTIONAL_POWERSCRIBE(
         "Bi-directional PowerScribe"), RADWHERE("RadWhere"), IDS("IDS"),
   MEDINFORMATIX("MedInformatix"), DOLBEY("Dolbey"), COMRAD("Comrad"), WINSCRIBE(
         "WinScribe"), BIDIRECTIONAL_RADWHERE("Bi-Directional RadWhere"), MULTI_METHOD(
         "Multi-Method Reporting"), POWERSCRIBE360("PowerScribe360"), RMAN(
         "rMan"), VOICE2DOX("Voice2Dox"), CRESCENDO("Crescendo"), COMDIC(
         "Comdic");

   private final String mLabel;

   /**
    * Filled in the static block rather than the constructor, because an enum's static fields are
    * not yet initialized while its constants are being constructed.
    */
   private static final Map mStringToEnum = new HashMap();
   static
   {
      for (DictationSystemFactoryDictationSystemEnum dse : values())
      {
         mStringToEnum.put(dse.mLabel, dse);
      }
   }

   private DictationSystemFactoryDictationSystemEnum(String label)
   {
      mLabel = label;
   }

   public String getLabel()
   {
      return mLabel;
   }

   public static DictationSystemFactoryDictationSystemEnum fromString(String string)
   {
      // Matching is exact and case-sensitive. An unknown label or null yields null rather than an
      // exception.
      return (DictationSystemFactoryDictationSystemEnum) mStringToEnum.get(string);
   }
}
