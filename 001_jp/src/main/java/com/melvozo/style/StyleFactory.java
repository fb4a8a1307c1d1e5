package com.melvozo.style;

import android.content.Context;

import jp.co.lorvevio.Style;

/**
 * Gives the Surface's StyleController the style of the current style id, kept until clearCache.
 * The current id is the middle pen, 2002: nothing in the build picks another id.
 */
public class StyleFactory {

    private static final int CURRENT_ID = 2002;

    private static Style currentStyle;

    public static void clearCache() {
        currentStyle = null;
    }

    /**
     * The first call after clearCache builds the style; later calls return that same instance,
     * whatever context is passed.
     */
    public static Style getCurrentStyle(Context context) {
        if (currentStyle == null) {
            currentStyle = new SimpleLines(CURRENT_ID);
        }
        return currentStyle;
    }
}
