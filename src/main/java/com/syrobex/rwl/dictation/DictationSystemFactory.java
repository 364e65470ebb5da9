/*
 * Builds a dictation system of the kind named in the user's preference parameters. It looks up the
 * builder registered for that kind, in a map filled once from the builder list given at
 * construction. Each builder receives the shared factory parameters stored here together with the
 * per-request preference parameters.
 */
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
   private final DictationSystemFactoryDictationSystemParameters mParameters;
   /**
    * Keyed by each builder's getDictationSystemEnum. If two builders report the same kind, the
    * later one in the list replaces the earlier.
    */
   private final Map mBuilders = new HashMap();

   public DictationSystemFactory(DictationSystemFactoryDictationSystemParameters parameters,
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
         throws DictationSystemFactoryDictationSystemInitializationException,
         DictationSystemFactoryUnsupportedDictationSystemException
   {
      DictationSystemFactoryDictationSystemEnum dictationSystem = parameters.getDictationSystem();
      // NO_DICTATION is answered before the lookup, so it works with no builder registered, and
      // each call returns a new NullDictationSystem.
      if (dictationSystem == DictationSystemFactoryDictationSystemEnum.NO_DICTATION)
      {
         return new NullDictationSystem();
      }
      DictationSystemBuilder builder = (DictationSystemBuilder) mBuilders.get(dictationSystem);
      // A null kind from the preferences also ends here, unless some builder reported a null kind.
      if (builder == null)
      {
         throw new DictationSystemFactoryUnsupportedDictationSystemException("Not supported: "
               + dictationSystem);
      }
      return builder.buildDictationSystem(mParameters, parameters);
   }
}
