package MelvaVo;

import java.util.ArrayList;
import java.util.List;

/**
 * A qiVue workspace of the user: its id and its name. The QiSpaces preference lists them as
 * "id=name" entries separated by ';' (an entry without '=' is its own name).
 */
public class QiSpace
{
    public final String id;
    public final String name;

    public QiSpace(String id, String name)
    {
        this.id = id;
        this.name = name;
    }

    /**
     * Empty and blank entries are skipped, and ids and names are trimmed. For example, " a=Lab ; b
     * ;;" gives (a, Lab) and (b, b).
     */
    public static QiSpace[] parseList(String spaces)
    {
        List list = new ArrayList();
        for (String entry : spaces.split(";"))
        {
            entry = entry.trim();
            if (entry.length() == 0)
            {
                continue;
            }
            // Only the first '=' splits, so "a=b=c" gives id "a" and name "b=c".
            int separator = entry.indexOf('=');
            list.add(separator < 0 ? new QiSpace(entry, entry)
                    : new QiSpace(entry.substring(0, separator).trim(), entry.substring(separator + 1).trim()));
        }
        return (QiSpace[]) list.toArray(new QiSpace[list.size()]);
    }

    @Override
    public String toString()
    {
        return name;
    }
}
