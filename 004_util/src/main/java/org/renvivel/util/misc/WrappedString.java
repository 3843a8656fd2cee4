package org.renvivel.util.misc;

/**
 * A text word-wrapped to a fixed width, every line of it starting with a
 * prefix. Line breaks in the text are kept; the result has no trailing newline.
 */
public class WrappedString
{
   // Width of a wrapped line, prefix included
   private static final int LINE_WIDTH = 80;

   private final String wrapped;

   public WrappedString(String linePrefix, String text)
   {
      StringBuilder result = new StringBuilder();
      String[] lines = text.split("\n", -1);
      for (int l = 0; l < lines.length; l++)
      {
         if (l > 0)
         {
            result.append('\n');
         }
         StringBuilder line = new StringBuilder(linePrefix);
         boolean empty = true;
         for (String word : lines[l].split(" "))
         {
            if (word.isEmpty())
            {
               continue;
            }
            if (!empty && line.length() + 1 + word.length() > LINE_WIDTH)
            {
               result.append(line).append('\n');
               line = new StringBuilder(linePrefix);
               empty = true;
            }
            line.append(empty ? "" : " ").append(word);
            empty = false;
         }
         result.append(line);
      }
      wrapped = result.toString();
   }

   public String toString()
   {
      return wrapped;
   }
}
