package util.file;

import java.io.IOException;
import java.io.InputStream;

/**
 * Splits a text into tokens: words, quoted strings (without their quotes) and the characters
 * { } ( ) each on its own. Whitespace, line comments (//) and block comments separate tokens.
 */
public class Tokenizer
{
    private String text;
    private int pos;

    public Tokenizer(InputStream in) throws IOException
    {
        text = new String(in.readAllBytes(), "ISO-8859-1");
    }

    /**
     * Returns the next token, or null at the end of the text.
     */
    public String next()
    {
        while (pos < text.length())
        {
            if (Character.isWhitespace(text.charAt(pos)))
                pos++;
            else if (text.startsWith("//", pos))
                pos = end(text.indexOf('\n', pos));
            else if (text.startsWith("/*", pos))
                pos = end(text.indexOf("*/", pos + 2)) + 2;
            else
                break;
        }
        if (pos >= text.length())
            return null;
        char c = text.charAt(pos);
        if ("{}()".indexOf(c) >= 0)
            return text.substring(pos, ++pos);
        if (c == '"')
        {
            int start = pos + 1;
            pos = end(text.indexOf('"', start)) + 1;
            return text.substring(start, pos - 1);
        }
        int start = pos;
        while (pos < text.length() && !Character.isWhitespace(text.charAt(pos))
            && "{}()\"".indexOf(text.charAt(pos)) < 0)
            pos++;
        return text.substring(start, pos);
    }

    /**
     * An index found by indexOf, or the end of the text where there was none.
     */
    private int end(int index)
    {
        return index < 0 ? text.length() : index;
    }

    /**
     * Reads the next token if it is the given one; otherwise leaves it to be read.
     */
    public boolean accept(String token)
    {
        int start = pos;
        if (token.equals(next()))
            return true;
        pos = start;
        return false;
    }

    public void expect(String token) throws IOException
    {
        String read = next();
        if (!token.equals(read))
            throw new IOException("Expected " + token + ", got " + read);
    }

    public int nextInt() throws IOException
    {
        String read = next();
        try
        {
            return Integer.parseInt(read);
        }
        catch (NumberFormatException e)
        {
            throw new IOException("Expected a whole number, got " + read);
        }
    }

    public float nextFloat() throws IOException
    {
        String read = next();
        try
        {
            return Float.parseFloat(read);
        }
        catch (RuntimeException e)
        {
            // parseFloat throws NullPointerException at the end of the text.
            throw new IOException("Expected a number, got " + read);
        }
    }

    /**
     * Skips the rest of a block whose { was just read, nested blocks included.
     */
    public void skipBlock()
    {
        String token;
        for (int depth = 1; depth > 0 && (token = next()) != null;)
        {
            if (token.equals("{"))
                depth++;
            else if (token.equals("}"))
                depth--;
        }
    }
}
