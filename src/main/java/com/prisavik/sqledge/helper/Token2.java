package com.prisavik.sqledge.helper;

/**
 * Token in a doubly linked list through prev and next.
 */
public class Token2 {
    public int kind;
    public String text;
    public Token2 prev;
    public Token2 next;
    /**
     * Start column of the token; the char streams track no columns, so it stays 0.
     */
    public int beginColumn;

    /**
     * Returns null when no text has been set.
     */
    public final String toString() {
        return text;
    }

    public static final Token2 create(int ofKind) {
        Token2 t = new Token2();
        return t;
    }
}
