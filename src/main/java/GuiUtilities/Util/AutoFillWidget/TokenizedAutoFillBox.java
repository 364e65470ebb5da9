package GuiUtilities.Util.AutoFillWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * The tokenized autofill box acts as an AutoFillBox where the
 * autofill takes place within tokens.
 */
public class TokenizedAutoFillBox extends AutoFillBox {
    public String mToken = null;
	
    public TokenizedAutoFillBox(MatchListProducer matchListProducer, String token) {
	super(matchListProducer);
	if(token != null && !token.equals("")) {
	    // A null or empty token leaves mToken null, and the string methods below then throw
	    // NullPointerException.
	    mToken = new String(token);
	}
    }

    /**
     * Sends to the MatchListProducer the String it should match.
     * Strips the text before the last occurrence of the token
     */
    public void sendMatchString(String s) {
        // Only the text after the last token is matched, so each token-separated entry gets its
        // own completion.
        super.sendMatchString(getLastEntry(s));
    }

    /**
     * {@inheritDoc}
     */
    public String getCurrentString() {
        return getLastEntry((String)getEditor().getItem());
    }
	
    /**
     * Strips out the last entered element
     * @param s - The previous editor's contents
     */
    private String getLastEntry(String s) {
		
        // Text ending in the token, or empty text, starts a new entry and so matches everything.
        // The token is used as a regex by split, so special characters change the split.
        if(s.lastIndexOf(mToken) != s.length()-mToken.length() && !s.equals("")) {
            // For example, "Chest,Head" with "," gives "Head".
            String lines[] = s.split(mToken);
            return lines[lines.length-1];
        } else {
            return "";
        }
    }

    /**
     * a method that returns the list of tokens separated
     * out.
     *
     * @return the token list used to generate the box text
     */	
    public List getTextList() {
        String textLine = getText();
        ArrayList list = new ArrayList();
        String lines[] = textLine.split(mToken);
        for(int i=0; i < lines.length; i++) {
            list.add(lines[i]);
        }
        return list;
    }

    /**
     * a method that sets the text of the box using a list of individual tokens
     *
     * @param tlist the token list used to generate the box text
     */	
    public void setTextList(List tlist) {
        String finalText = "";
        // The token is placed between entries only, never after the last one; an empty list gives
        // empty text.
        for(int i = 0; i < tlist.size()-1; i++) {
            finalText += (String)tlist.get(i) + mToken;
        }
        if(tlist.size() > 0) {
            finalText += (String)tlist.get(tlist.size() - 1);
        }
        setText(finalText);
    }

    /**
     * {@inheritDoc}
     */
    public String getNewContent(String current, String replace) {
        // the new content should be made up of everything
        // up to the last token plus the replacement string

        String newContent = "";

        // Protect against the degenerate case
        if (replace == null) {
            return current;
        }

        // Every entry but the last is kept, and the last one is replaced; e.g. "Chest,Ab" with
        // replace "Abdomen" gives "Chest,Abdomen".
        String[] tokens = current.split(mToken, -1);
        for(int i = 0; i < tokens.length - 1; i++) {
            newContent += tokens[i] + mToken;
        }

        return newContent + replace;
    }
}
