/*
 * Tries several translators in the order given and uses the first one that consumes input at a
 * position.
 */
package com.brarinex.base.net.ex.translator;

import java.io.Writer;

public class CompositeTranslator extends AbstractTranslator
{
    private final AbstractTranslator[] translators;
    
    public CompositeTranslator(final AbstractTranslator... translators) {
        // Cloning keeps later changes to the caller's array from altering the chain.
        this.translators = this.copyArray(translators);
    }
    
    @Override
    public int translateAt(final CharSequence input, final int index, final Writer out) {
        // An earlier translator that matches wins, even where a later one would consume more.
        for (final AbstractTranslator translator : this.translators) {
            final int consumed = translator.translateAt(input, index, out);
            if (consumed != 0) {
                return consumed;
            }
        }
        return 0;
    }
    
    private <T> T[] copyArray(final T[] array) {
        return array == null ? null : array.clone();
    }
}
