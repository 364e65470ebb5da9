/*
 * Adapts a Jazzy SpellChecker to GenericSpellChecker. The base dictionary is built in memory from
 * a DictionaryProvider's word list, and further dictionaries are read from class-path resources.
 * Word tests apply three of the checker's configuration flags before consulting the dictionaries.
 * check tokenizes a string and collects the words that fail that test.
 */
package com.syrobex.lib.desktoputilities.editor;

import com.google.common.collect.ImmutableList;
import com.syrobex.lib.desktoputilities.editor.dictionaries.DictionaryProvider;
import com.syrobex.lib.logging.DebugUtilities;
import com.swabunga.spell.engine.SpellDictionary;
import com.swabunga.spell.engine.SpellDictionaryHashMap;
import com.swabunga.spell.event.SpellCheckListener;
import com.swabunga.spell.event.SpellChecker;
import com.swabunga.spell.event.StringWordTokenizer;
import com.swabunga.spell.event.WordTokenizer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;

public class JazzyBasedSpellChecker implements GenericSpellChecker
{
   private SpellChecker mChecker;

   public JazzyBasedSpellChecker(DictionaryProvider provider)
   {
      // If the word list cannot be read, loadDictionary returns null, and that null is what the
      // SpellChecker receives.
      mChecker = new SpellChecker(loadDictionary(provider));
   }

   @Override
   public void addDictionary(String fileWithWords)
   {
      // Class.getResourceAsStream resolves the name relative to this class's package, so
      // "words.txt" is looked up as dictionaries/words.txt beside this class.
      mChecker.addDictionary(loadDictionary("dictionaries/" + fileWithWords));
   }

   @Override
   public void addToDictionary(String word)
   {
      throw new UnsupportedOperationException("Not implemented yet");
   }

   @Override
   public boolean isWordCorrect(String word)
   {
      // Any enabled ignore flag whose word test matches makes the word correct without a lookup.
      // Otherwise a trailing 's is dropped first, so "cat's" is looked up as "cat".
      return mChecker.getConfiguration().getBoolean("SPELL_IGNOREUPPERCASE") && isUpperCaseWord(word)
      || mChecker.getConfiguration().getBoolean("SPELL_IGNOREDIGITWORDS") && isDigitWord(word)
      || mChecker.getConfiguration().getBoolean("SPELL_IGNOREINTERNETADDRESS") && SpellChecker.isINETWord(word)
           ? true
           : mChecker.isCorrect(removeShortFormIfNecessary(word));
   }

   @Override
   public ImmutableList getSuggestions(String incorrectWord)
   {
      // The threshold is read from the SPELL_THRESHOLD setting on every call, so a configuration
      // change applies to the next request.
      int errorThreshold = mChecker.getConfiguration().getInteger("SPELL_THRESHOLD");
      return ImmutableList.copyOf(mChecker.getSuggestions(incorrectWord, errorThreshold));
   }

   public void setSpellCheckListener(SpellCheckListener listener)
   {
      // Each call registers one more listener and replaces none.
      mChecker.addSpellCheckListener(listener);
   }

   public int checkSpelling(WordTokenizer wordTokenizer)
   {
      return mChecker.checkSpelling(wordTokenizer);
   }

   @Override
   public ImmutableList check(String content)
   {
      ImmutableList.Builder<String> builder = ImmutableList.builder();
      WordTokenizer wordTokenizer = new StringWordTokenizer(content);
      while (wordTokenizer.hasMoreWords())
      {
         String currentWord = wordTokenizer.nextWord();
         // Single-character words are never reported, so "a" or a stray "x" is skipped.
         if (currentWord.length() > 1 && !isWordCorrect(currentWord))
         {
            builder.add(currentWord);
         }
      }
      return builder.build();
   }

   private String removeShortFormIfNecessary(String word)
   {
      if (word.endsWith("'s"))
      {
         return word.substring(0, word.length() - 2);
      }
      return word;
   }

   private static SpellDictionary loadDictionary(DictionaryProvider provider)
   {
      try
      {
         List words = provider.getWordList();
         DebugUtilities.printTrace("Loading " + words.size() + " into a dictionary hashamp");
         SpellDictionaryHashMap dictionary = new SpellDictionaryHashMap();
         for (Iterator it = words.iterator(); it.hasNext();)
         {
            dictionary.addWord((String)it.next());
         }
         return dictionary;
      }
      catch (IOException ex)
      {
         DebugUtilities.printException("IOException while loading dictionary from memory somehow??", ex);
         return null;
      }
   }

   private static SpellDictionary loadDictionary(String fileWithWords)
   {
      try
      {
         InputStream inputStream = JazzyBasedSpellChecker.class.getResourceAsStream(fileWithWords);
         return new SpellDictionaryHashMap(new InputStreamReader(inputStream));
      }
      catch (IOException ex)
      {
         DebugUtilities.printError("Couldn't read dictionary file: " + fileWithWords);
         return null;
      }
   }

   private static final boolean isUpperCaseWord(String word)
   {
      // A word with no lowercase letter counts as upper case, so "NASA", "A1" and the empty string
      // all pass.
      for (int i = word.length() - 1; i >= 0; i--)
      {
         if (Character.isLowerCase(word.charAt(i)))
         {
            return false;
         }
      }
      return true;
   }

   private static final boolean isDigitWord(String word)
   {
      // One digit anywhere is enough: "abc1" counts as a digit word.
      for (int i = word.length() - 1; i >= 0; i--)
      {
         if (Character.isDigit(word.charAt(i)))
         {
            return true;
         }
      }
      return false;
   }
}
