/*
 * Supplies auto-fill suggestions for keyword input. For the typed text it sends two lists,
 * matching user keywords and matching other keywords. Each list keeps the keywords, in their
 * original order, that start with the text or contain a word that starts with it, ignoring case.
 */
package MelvaVo;

import GuiUtilities.Util.AutoFillWidget.MatchListConsumer;
import GuiUtilities.Util.AutoFillWidget.MatchListInfo;
import GuiUtilities.Util.AutoFillWidget.MatchListProducer;

import com.syrobex.datamodels.teachingfile.KeywordMatches;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class KeywordMatchProducer implements MatchListProducer {
   private KeywordMatches keywords;

   private KeywordMatchProducer(KeywordMatches  keywords) {
      this.keywords = keywords;      
   }

   // Public entry point; the second argument is not used.
   public KeywordMatchProducer(KeywordMatches keywords, TokenizedEditorAdapter marker) {
      this(keywords);
   }

   @Override
   public void sendMatchString(String value, MatchListConsumer consumer) {
      // Blank or whitespace-only input sends the empty match list instead of matching every
      // keyword.
      value = StringUtils.trimToNull(value);
      if (value == null) {
         consumer.updateMatchList(MatchListInfo.EMPTY);
         return;
      }

      final List userMatches = filterKeywords(value, keywords.getUserKeywords());
      final List otherMatches = filterKeywords(value, keywords.getOtherKeywords());
      
      MatchListInfo matchListInfo = new MatchListInfo() {

         @Override
         public List getFirstList() {
            return userMatches;
         }

         @Override
         public List getSecondList() {
            return otherMatches;
         }
      };

      consumer.updateMatchList(matchListInfo);
   }

   private List filterKeywords(String value, List  searchList) {
      // Example: "art" matches "Arthritis" by prefix and "Knee-arthroscopy" because splitting on
      // "-" yields "arthroscopy", but not "Heart", whose only part "heart" does not start with
      // "art".
      value = value.toLowerCase();
      List userMatches = new ArrayList();
      for (String keyword : (List<String>) searchList) {
          String lowerKeyword = keyword.toLowerCase();
         if (lowerKeyword.startsWith(value)) {
            userMatches.add(keyword);
         } else if (StringUtils.contains(lowerKeyword, value)) {
            String[] parts = StringUtils.split(lowerKeyword, " _-:;/()");
            for (int i = 0; i < parts.length; i++) {
               if (parts[i].startsWith(value)) {
                  userMatches.add(keyword);
                  // Stopping at the first matching part adds each keyword at most once.
                  break;
               }
            }
         }
      }
      return userMatches;
   }
}
