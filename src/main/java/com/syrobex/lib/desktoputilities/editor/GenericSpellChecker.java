/*
 * Declares a spell checker that loads extra word lists, tests single words, gives suggestions and
 * checks whole text, returning raw immutable lists.
 */
package com.syrobex.lib.desktoputilities.editor;

import com.google.common.collect.ImmutableList;

public interface GenericSpellChecker
{
   /**
    * Accepts every word, ignores dictionary additions and returns empty lists from check and
    * getSuggestions.
    */
   GenericSpellChecker NOOP_SPELL_CHECKER = new GenericSpellChecker()
   {
      @Override
      public void addToDictionary(String word)
      {
      }

      @Override
      public void addDictionary(String fileWithWords)
      {
      }

      @Override
      public boolean isWordCorrect(String word)
      {
         return true;
      }

      @Override
      public ImmutableList check(String content)
      {
         return ImmutableList.of();
      }

      @Override
      public ImmutableList getSuggestions(String incorrectWord)
      {
         return ImmutableList.of();
      }
   };

   public void addDictionary(String fileWithWords);

   public void addToDictionary(String word);

   public boolean isWordCorrect(String word);

   public ImmutableList getSuggestions(String incorrectWord);

   public ImmutableList check(String content);
}
