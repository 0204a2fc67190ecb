/*
 * Groups string and character-sequence helpers behind one class of static methods. Each method
 * passes its arguments unchanged and in order to a helper: CharSequenceOps for index, prefix,
 * split, trim and affix work on CharSequence, StringOps for replace, contains, start and end
 * tests, region matching, blankness and ordering on String, and NumberParsing, SubstringHelpers
 * and AppendHelpers for single tasks. No state is kept, so calls may come in any order, and
 * results and exceptions are those of the helper.
 */
package app.strings;

import f.v.a.b;
import f.v.b.m;

import java.io.IOException;
import java.util.Comparator;
import java.util.List;

public final class StringFunctionsKt extends StringFunctionsBase {
    /**
     * Only runs the StringFunctionsBase constructor, because the static methods need no instance.
     */
    public StringFunctionsKt() {
        super();
    }

    /**
     * Each method ending in $default takes a trailing int mask and Object handler besides its
     * ordinary arguments. It hands both to the helper untouched, and this class reads neither.
     */
    public static int indexOfChar$default(CharSequence sequence, char ch, int startIndex, boolean ignoreCase, int mask, Object handler) {
        return CharSequenceOps.indexOfChar$default(sequence, ch, startIndex, ignoreCase, mask, handler);
    }

    public static int indexOfString$default(CharSequence sequence, String string, int startIndex, boolean ignoreCase, int mask, Object handler) {
        return CharSequenceOps.indexOfString$default(sequence, string, startIndex, ignoreCase, mask, handler);
    }

    /**
     * Returns a boxed Integer rather than int, so the helper's result is passed on without
     * unboxing.
     */
    public static final Integer parseIntOrNull(String string) {
        return NumberParsing.parseIntOrNull(string);
    }

    public static final String takeFirstChars(CharSequence sequence, int count) {
        return StringOps.takeFirstChars(sequence, count);
    }

    public static String replaceChar$default(String string, char oldChar, char newChar, boolean ignoreCase, int mask, Object handler) {
        return StringOps.replaceChar$default(string, oldChar, newChar, ignoreCase, mask, handler);
    }

    public static final String removeSuffixText(String string, CharSequence suffix) {
        return CharSequenceOps.removeSuffixText(string, suffix);
    }

    public static String substringBeforeFirst$default(String string, String delimiter, int mask, Object handler) {
        return SubstringHelpers.substringBeforeFirst$default(string, delimiter, mask, handler);
    }

    public static String replaceString$default(String string, String oldValue, String newValue, boolean ignoreCase, int mask, Object handler) {
        return StringOps.replaceString$default(string, oldValue, newValue, ignoreCase, mask, handler);
    }

    /**
     * The orderer argument goes straight to StringOps, and this method adds no ordering of its
     * own.
     */
    public static final Comparator<String> caseInsensitiveOrder(m orderer) {
        return StringOps.caseInsensitiveOrder(orderer);
    }

    /**
     * Returns a raw List, so element types are not checked at compile time and callers must cast
     * elements themselves.
     */
    public static List splitByChars$default(CharSequence sequence, char[] delimiters, boolean ignoreCase, int limit, int mask, Object handler) {
        return CharSequenceOps.splitByChars$default(sequence, delimiters, ignoreCase, limit, mask, handler);
    }

    /**
     * The only method here with no result. It declares IOException because appending to an
     * Appendable may fail, and any such failure propagates to the caller.
     */
    public static final <T> void appendTo(Appendable appendable, T t, b<? super T, ? extends CharSequence> transform) throws IOException {
        AppendHelpers.appendTo(appendable, t, transform);
    }

    public static final boolean isBlankText(CharSequence sequence) {
        return StringOps.isBlankText(sequence);
    }

    public static boolean startsWithChar$default(CharSequence sequence, char ch, boolean ignoreCase, int mask, Object handler) {
        return CharSequenceOps.startsWithChar$default(sequence, ch, ignoreCase, mask, handler);
    }

    public static boolean startsWithText$default(CharSequence sequence, CharSequence prefix, boolean ignoreCase, int mask, Object handler) {
        return CharSequenceOps.startsWithText$default(sequence, prefix, ignoreCase, mask, handler);
    }

    public static boolean regionMatches$default(String string, int thisOffset, String other, int otherOffset, int length, boolean ignoreCase, int mask, Object handler) {
        return StringOps.regionMatches$default(string, thisOffset, other, otherOffset, length, ignoreCase, mask, handler);
    }

    /**
     * Unlike containsText$default, this form takes ignoreCase directly with no mask or handler.
     * The same pair of forms exists for startsWith and endsWith on String.
     */
    public static boolean containsWithFlag(String string, String other, int startIndex, boolean ignoreCase) {
        return StringOps.containsWithFlag(string, other, startIndex, ignoreCase);
    }

    public static boolean containsText$default(String string, String other, int startIndex, boolean ignoreCase, int mask, Object handler) {
        return StringOps.containsText$default(string, other, startIndex, ignoreCase, mask, handler);
    }

    public static boolean startsWithString$default(String string, String prefix, boolean ignoreCase, int mask, Object handler) {
        return StringOps.startsWithString$default(string, prefix, ignoreCase, mask, handler);
    }

    public static int lastIndexOfChar$default(CharSequence sequence, char ch, int startIndex, boolean ignoreCase, int mask, Object handler) {
        return CharSequenceOps.lastIndexOfChar$default(sequence, ch, startIndex, ignoreCase, mask, handler);
    }

    /**
     * Like removeSuffixText, this method takes a String and a CharSequence and goes to
     * CharSequenceOps, differing only in the helper method it calls.
     */
    public static final String dropLastText(String string, CharSequence sequence) {
        return CharSequenceOps.dropLastText(string, sequence);
    }

    public static boolean endsWithStringFlag(String string, String suffix, boolean ignoreCase) {
        return StringOps.endsWithStringFlag(string, suffix, ignoreCase);
    }

    public static boolean endsWithString$default(String string, String suffix, boolean ignoreCase, int mask, Object handler) {
        return StringOps.endsWithString$default(string, suffix, ignoreCase, mask, handler);
    }

    public static final String removePrefixText(String string, CharSequence sequence) {
        return CharSequenceOps.removePrefixText(string, sequence);
    }

    public static boolean startsWithStringFlag(String string, String prefix, boolean ignoreCase) {
        return StringOps.startsWithStringFlag(string, prefix, ignoreCase);
    }

    /**
     * The one method here that returns CharSequence rather than String, so the caller gets
     * whatever sequence type the helper produces.
     */
    public static final CharSequence trimSequence(CharSequence sequence) {
        return CharSequenceOps.trimSequence(sequence);
    }
}
