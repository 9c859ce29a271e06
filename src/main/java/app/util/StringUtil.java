/*
 * Joins three strings in order; a null part appears as the text "null".
 */
package app.util;

/**
 * A string join used by CourseListAdapter.
 */
public final class StringUtil {
    public static String concat(String first, String second, String third) {
        return first + second + third;
    }
}
