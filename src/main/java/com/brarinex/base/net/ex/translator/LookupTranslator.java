/*
 * Replaces fixed substrings with fixed replacements from a map built once in the constructor,
 * preferring the longest key that matches at each position. A set of the keys' first characters
 * lets most positions be passed over without building any substrings.
 */
package com.brarinex.base.net.ex.translator;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.HashSet;

public class LookupTranslator extends AbstractTranslator
{
    private final HashMap<String, String> lookup;
    /**
     * First character of each key, checked before any map lookup.
     */
    private final HashSet<Character> firstChars;
    private final int minLength;
    private final int maxLength;
    
    public LookupTranslator(final CharSequence[]... lookup) {
        this.lookup = new HashMap<String, String>();
        this.firstChars = new HashSet<Character>();
        // With no pairs, shortest stays Integer.MAX_VALUE and longest stays 0, so translateAt
        // never enters its search loop.
        int shortest = Integer.MAX_VALUE;
        int longest = 0;
        if (lookup != null) {
            for (final CharSequence[] seq : lookup) {
                // Each pair is key then replacement; a repeated key keeps the later replacement.
                this.lookup.put(seq[0].toString(), seq[1].toString());
                this.firstChars.add(seq[0].charAt(0));
                final int sz = seq[0].length();
                if (sz < shortest) {
                    shortest = sz;
                }
                if (sz > longest) {
                    longest = sz;
                }
            }
        }
        this.minLength = shortest;
        this.maxLength = longest;
    }
    

    @Override
    public int translateAt(final CharSequence input, final int index, final Writer out) {
        try {
            if (this.firstChars.contains(input.charAt(index))) {
                int max = this.maxLength;
                // Clamps the length so subSequence stays inside the input: for a 5-char input at
                // index 4 with maxLength 2, max becomes 1.
                if (index + this.maxLength > input.length()) {
                    max = input.length() - index;
                }
                // Tries lengths from longest down, so with keys "a" and "ab" the input "ab"
                // matches "ab".
                for (int i = max; i >= this.minLength; --i) {
                    final CharSequence subSeq = input.subSequence(index, index + i);
                    final String result = this.lookup.get(subSeq.toString());
                    if (result != null) {
                        out.write(result);
                        return i;
                    }
                }
            }
            return 0;
        }
        catch (IOException e) {
            throw rethrow(e);
        }
    }
    
    // Throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T) t;
    }
}
