package com.syrobex.rwl.dictation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Builds the dictation system named by the preference parameters, through the builder registered
 * for its kind. "No dictation" needs no builder.
 */
public class DictationSystemFactory
{
   private final DictationSystemFactory$DictationSystemParameters mParameters;
   private final Map mBuilders = new HashMap();

   public DictationSystemFactory(DictationSystemFactory$DictationSystemParameters parameters,
         List builders)
   {
      mParameters = parameters;
      for (Iterator it = builders.iterator(); it.hasNext();)
      {
         DictationSystemBuilder builder = (DictationSystemBuilder) it.next();
         mBuilders.put(builder.getDictationSystemEnum(), builder);
      }
   }

   public DictationSystem buildDictationSystem(DictationSystemPreferenceParameters parameters)
         throws DictationSystemFactory$DictationSystemInitializationException,
         DictationSystemFactory$UnsupportedDictationSystemException
   {
      DictationSystemFactory$DictationSystemEnum dictationSystem = parameters.getDictationSystem();
      if (dictationSystem == DictationSystemFactory$DictationSystemEnum.NO_DICTATION)
      {
         return new NullDictationSystem();
      }
      DictationSystemBuilder builder = (DictationSystemBuilder) mBuilders.get(dictationSystem);
      if (builder == null)
      {
         throw new DictationSystemFactory$UnsupportedDictationSystemException("Not supported: "
               + dictationSystem);
      }
      return builder.buildDictationSystem(mParameters, parameters);
   }
}
