package app.util;

/**
 * A string join used by CourseListAdapter; despite the name it has nothing to do with insets.
 */
public final class InsetsListener {
    public static String concat(String first, String second, String third) {
        return first + second + third;
    }
}
