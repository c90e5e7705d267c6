package com.s10.camera.for_.galaxy.s10.framework.common.util;

/**
 * Text clean-up for chat messages.
 */
public class TextUtil {

    /** Trimmed, with runs of blank lines folded into one line break; "" for null. */
    public static String clean(String text) {
        if (text == null) {
            return "";
        }
        return text.trim().replaceAll("(\\r?\\n\\s*){2,}", "\n");
    }

    /** Text for display: null as "", Windows line ends as plain ones. */
    public static String format(String text) {
        return text == null ? "" : text.replace("\r\n", "\n");
    }
}
