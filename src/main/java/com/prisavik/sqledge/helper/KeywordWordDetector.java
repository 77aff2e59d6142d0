package com.prisavik.sqledge.helper;

import org.eclipse.jface.text.rules.IWordDetector;

/**
 * KeywordWordDetector determines whether a character is part of a
 * keyword.  It detects either the start or the part of a word.
 *
 */
public class KeywordWordDetector implements IWordDetector {

    /**
     * Input characters are lowered before comparison, so keywords must be in lower case to match.
     * Every keyword must be non-empty, because isWordStart reads charAt(0).
     */
    private String[] keywords = new String[0];

    public KeywordWordDetector() {
    }

    public void setKeywords(String[] list) {
        keywords = list;
    }


    /**
     * Is this character the start character of a word?
     */
    public boolean isWordStart (char c) {
        char comparison = Character.toLowerCase(c);

        for (int i = 0; i < keywords.length; i++) {
            if (keywords[i].charAt(0) == comparison) {
                return true;
            }
        }

        return false;
    }


    /**
     * Is the character part of a word?
     */
    public boolean isWordPart (char c) {
        char comparison = Character.toLowerCase(c);

        for (int i = 0; i < keywords.length; i++) {
            // A character that occurs anywhere in any keyword counts as part of a word.
            if (keywords[i].indexOf(comparison) != -1) {
                return true;
            }
        }

        return false;
    }



}
