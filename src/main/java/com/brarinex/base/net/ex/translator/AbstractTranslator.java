/*
 * Rewrites a character sequence by walking it left to right and asking a subclass, through
 * translateAt, to handle the text at each position. Positions the subclass declines are copied
 * unchanged, one code point at a time. translateToString runs the same loop into an in-memory
 * writer. IOExceptions from writing leave translateTo unchecked, through a generic rethrow helper.
 */
package com.brarinex.base.net.ex.translator;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

public abstract class AbstractTranslator
{
    static final char[] HEX_DIGITS;
    
    /**
     * Null input gives null; the writer starts with room for twice the input length.
     */
    public final String translateToString(final CharSequence input) {
        if (input == null) {
            return null;
        }
        try {
            final StringWriter writer = new StringWriter(input.length() * 2);
            this.translateTo(input, writer);
            return writer.toString();
        }
        catch (Exception e) {
            // translateTo passes writer failures on unchecked
            if (e instanceof IOException) {
                throw new RuntimeException(e);
            }
            throw e;
        }
    }
    

    public final void translateTo(final CharSequence input, final Writer writer) {
        try {
            if (writer == null) {
                throw new IllegalArgumentException("The Writer must not be null");
            }
            if (input == null) {
                return;
            }
            int pos = 0;
            int len = input.length();
            while (pos < len) {
                // A result of zero means the subclass wrote nothing here, so this loop copies the
                // current code point itself.
                final int consumed = this.translateAt(input, pos, writer);
                if (consumed == 0) {
                    final char[] c = Character.toChars(Character.codePointAt(input, pos));
                    writer.write(c);
                    pos += c.length;
                }
                else {
                    // Each consumed code point moves pos by one or two chars, so a surrogate pair
                    // counted as one moves pos by 2.
                    for (int i = 0; i < consumed; ++i) {
                        pos += Character.charCount(Character.codePointAt(input, pos));
                    }
                }
            }
        }
        catch (IOException e) {
            throw rethrow(e);
        }
    }
    
    /**
     * Implementations write any replacement to out and return how much they consumed at index, or
     * 0 to leave that position to translateTo.
     */
    public abstract int translateAt(final CharSequence input, final int index, final Writer out);
    
    // Throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        // The generic cast is erased at runtime, so the original exception object is thrown as is.
        throw (T) t;
    }
    
    static {
        HEX_DIGITS = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
    }
}
