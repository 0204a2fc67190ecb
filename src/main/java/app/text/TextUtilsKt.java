/*
 * Exposes TextBase's integer clamping, multiplication and cursor and bounds construction as static
 * methods. The class also extends TextBase, and each method returns the TextBase result unchanged.
 */
package app.text;

public final class TextUtilsKt extends TextBase {
    public TextUtilsKt() {
        super();
    }

    /**
     * Arguments keep their order, so the value comes first and the limit follows.
     */
    public static final int coerceMin(int value, int min) {
        return TextBase.coerceMin(value, min);
    }

    public static final int coerceInRange(int value, int min, int max) {
        return TextBase.coerceInRange(value, min, max);
    }

    public static final Cursor readAt(Cursor cursor, int pos) {
        return TextBase.readAt(cursor, pos);
    }

    public static final int multiplyInts(int x, int y) {
        return TextBase.multiplyInts(x, y);
    }

    public static final Cursor newCursor(int from, int to) {
        return TextBase.newCursor(from, to);
    }

    public static final Bounds newBounds(int from, int to) {
        return TextBase.newBounds(from, to);
    }
}
