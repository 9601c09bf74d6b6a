/*
 * Splits text on whitespace and keeps lowercased words longer than two characters, capping the
 * list at 30 words.
 */
package com.obvolia.androscreen.echo.classifiers;

import opennlp.tools.tokenize.WhitespaceTokenizer;

import java.util.ArrayList;
import java.util.List;

public class TextFilter {
    public static List<String> filter(String source) {
        List<String> filtered = new ArrayList<>();

        String[] tokens = WhitespaceTokenizer.INSTANCE.tokenize(source);

        for(String word : tokens) {
            if (word.length() > 2) {
                filtered.add(word.toLowerCase());
            }

            // The cap is checked after each token, so a 40-word input stops once 30 words are
            // kept.
            if (filtered.size() >= 30) break;
        }

        return filtered;
    }
}
