package FileUtilities;

import DataStructures.Pair;

import StringUtilities.StringCheck;

import java.io.File;

/**
 *  Utility methods for dealing with filenames. This class knows about '/' or '\\' as file or URL path separators (depending on platform).
 */
public class FileNaming {

  /** Default characters which are invalid in filenames. */
  public final static String INVALID_FILENAME_CHARS = "\\/:*?\"<>|,";

  /**
   *  Strip characters not allowed on most file systems.
   */
  private static final CharacterConverter CHARACTER_STRIPPER = new CharacterConverter() {
    @Override
    public String convert(char ch) {
      // Dropping the character makes the name shorter and can make different names collide, e.g.
      // "a:b" and "ab".
      return "";
    }
  };

  /**
   *  Escape filename characters with %
   *  e.g. :hello   becomes %3Ahello
   */
  private static final CharacterConverter CHARACTER_ESCAPER = new CharacterConverter() {
    @Override
    public String convert(char ch) {
      // Hex digits are not padded, so control characters give a single digit, e.g. '\t' becomes
      // "%9".
      return "%" + Integer.toHexString(ch).toUpperCase();
    }
  };

  /**
   * Prevent Instantiation
   */
  private FileNaming() {}

  /**
   *  Strip characters not allowed on most file systems.
   * 
   * @param original string to strip
   * @return stripped string
   */
  public static String stripInvalidCharacters(final String original) {
    return convertCharacters(original, CHARACTER_STRIPPER, INVALID_FILENAME_CHARS);
  }

  /**
   *  Escape filename characters with %
   *  e.g. :hello   becomes %3Ahello
   * 
   *  @param original string to escape
   *  @return escaped string
   */
  public static String escapeInvalidCharacters(final String original) {
    // '%' is escaped too, so "%3A" already in the input becomes "%253A" and cannot be mistaken for
    // an escape.
    return convertCharacters(original, CHARACTER_ESCAPER, INVALID_FILENAME_CHARS + "%");
  }

  /**
   *  Return the 'bare' name of the file/directory (without leading path).
   * 
   *  @param pathName
   *  @return base name of path name
   */
  public static String baseName(String pathName) {
    return baseName(pathName, File.separatorChar);
  }

  /**
   *  Return the 'bare' name of the file/directory (without leading path).
   * 
   *  @param pathName
   *  @param extension of path name
   *  @return base name of path name
   */
  public static String baseName(String pathName, String extension) {
    return baseName(pathName, extension, File.separatorChar);
  }

  public static String urlBaseName(String urlPathName) {
    return baseName(urlPathName, '/');
  }

  public static String urlBaseName(String urlPathName, String extension) {
    return baseName(urlPathName, extension, '/');
  }

  /** as per {@link #baseName(String)} */
  private static String baseName(final String pathName, final char pathSeparator) {
    int lastIndex = pathName.lastIndexOf(pathSeparator);
    // A trailing separator yields "", e.g. "a/b/" gives "".
    return (lastIndex == -1) ? pathName : pathName.substring(lastIndex + 1);
  }

  /** as per {@link #baseName(String, String)} */
  private static String baseName(final String pathName, final String extension, final char pathSeparator) {
    final String filename = baseName(pathName, pathSeparator);

    // The length check keeps a name that is only the extension, e.g. ".txt" with extension ".txt"
    // stays ".txt"; a null extension throws NullPointerException.
    if (filename.endsWith(extension) && (filename.length() > extension.length())) {
      // lastIndexOf finds the suffix matched by endsWith, e.g. "a.txt.txt" gives "a.txt".
      return filename.substring(0, filename.lastIndexOf(extension));
    } else {
      return filename;
    }
  }

  /**
   *  Return the directory part of path name.
   * 
   *  @param pathName
   *  @return dir name
   */
  public static String dirName(final String pathName) {
    return dirName(pathName, File.separatorChar);
  }

  public static String urlDirName(final String pathName) {
    return dirName(pathName, '/');
  }

  /** as per {@link #dirName(String)} */
  public static String dirName(final String pathName, final char pathSeparator) {
    int lastIndex = pathName.lastIndexOf(pathSeparator);
    // No separator means the name is relative to the current directory; a leading separator gives
    // "", e.g. "/etc" gives "".
    return (lastIndex == -1) ? "." : pathName.substring(0, lastIndex);
  }

  /**
   *  Returns the path from parent to child, recursively using relative names only.
   *  This means that the file returned should have the same name as child.
   *  If they are not ancestor and descendant, then null is returned.
   * 
   *  @param parent
   *  @param child
   *  @return File of child relative to parent
   */
  public static File getRelativePath(final File parent, final File child) {
    if (child == null) {
      return null;
    }

    final File parentOfChild = child.getParentFile();
    // Equality is by path string, so parent and child must use the same form, both absolute or
    // both relative; parent must not be null.
    if (parent.equals(parentOfChild)) {
      return new File(child.getName());
    }

    // Walks up one level per call until parent matches; reaching the root gives a null parent
    // file, which returns null.
    final File relativePath = getRelativePath(parent, parentOfChild);
    if (relativePath == null) {
      return null;
    }
    return new File(relativePath, child.getName());
  }

  /**
   * Attempts to split a file into 2 strings;
   * just before the LAST dot symbol in the name (after the last slash in the name).
   * 
   *  @param filePath
   */
  public static Pair splitExtension(final File filePath) {
    final Pair result;

    if (filePath == null) {
      result = new Pair("", "");
    } else {
      final String file = filePath.getName();
      // Only the name is split, so dots in directory names are ignored; a leading dot gives an
      // empty first part, e.g. ".bashrc" gives ("", ".bashrc").
      final int lastDot = file.lastIndexOf('.');

      if (lastDot < 0) {
        // no dot. Return the name without changes
        result = new Pair(file, "");
      } else {
        // everything before dot, everything from the dot on
        result = new Pair(file.substring(0, lastDot), file.substring(lastDot));
      }
    }

    return result;
  }

  /**
   * Adds an additional string just before the last . in the file name
   * @param inFile The file
   * @param stringToInsert The String to insert
   * @return A String of the file name with the Inserted String included within it.
   * @throws IllegalArgumentException if file name is empty
   */
  public static String insertStringBetweenNameAndExtension(final File inFile, final String stringToInsert) {
    final Pair splitName = FileNaming.splitExtension(inFile);
    String name = splitName.getFirst() == null ? "" : (String)splitName.getFirst();
    String extension = splitName.getSecond() == null ? "" : (String)splitName.getSecond();
    if (StringCheck.isStringBlank(name) && StringCheck.isStringBlank(extension)) {
      throw new IllegalArgumentException("Cannot insert a string into a file with an empty name");
    }
    // A name that is only an extension, e.g. ".cfg", puts the insert before the dot: "_x" gives
    // "_x.cfg".
    return StringCheck.isStringBlank(name) && !StringCheck.isStringBlank(extension) ? stringToInsert + extension : name + stringToInsert + extension;
  }

  /** test */
  public static void main(String[] args) {
    if (args.length == 0) {
      System.out.println("Usage: FileNaming <test pathname>");
      System.exit(1);
    }
    System.out.println("Dirname is: " + dirName(args[0]));
    if (args.length == 2) {
      System.out.println("Basename is: " + baseName(args[0], args[1]));
    } else {
      System.out.println("Basename is: " + baseName(args[0]));
    }
  }

  /**
   *  Utility method to convert invalid characters.
   * 
   *  @param text String to check
   *  @return original string with invalid characters converted
   */
  private static String convertCharacters(final String text, final CharacterConverter converter, final String invalidChars) {
    final int length = text.length();
    final StringBuilder buf = new StringBuilder(length);

    for(int i = 0; i < length; i++) {
      char ch = text.charAt(i);
      // Each char is checked alone, so the two halves of a surrogate pair are never matched as one
      // character.
      if (invalidChars.indexOf(ch) != -1) {
        buf.append(converter.convert(ch));
      } else {
        buf.append(ch);
      }
    }

    return buf.toString();
  }

  /**
   *  Conversion strategy for single characters
   */
  public interface CharacterConverter {

    /**
     *  Takes an input character and converts it based on the algorithm
     *  to some form which can be stringified
     *  
     *  @param ch input character
     */
    public String convert(char ch);

  }
}
