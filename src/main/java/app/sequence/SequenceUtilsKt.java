/*
 * Static forwarders to SequenceBase for taking, mapping, iterating, joining and listing sequences.
 * The class also extends SequenceBase, and each method returns the inherited helper's result
 * unchanged.
 */
package app.sequence;

import f.v.a.b;

import java.io.IOException;
import java.util.List;

public final class SequenceUtilsKt extends SequenceBase {
    public SequenceUtilsKt() {
        super();
    }

    public static final <T> Sequence<T> takeSequence(Sequence<? extends T> sequence, int n) {
        return SequenceBase.takeSequence(sequence, n);
    }

    public static final <T, R> Sequence<R> mapSequence(Sequence<? extends T> sequence, b<? super T, ? extends R> transform) {
        return SequenceBase.mapSequence(sequence, transform);
    }

    public static final <T> Iterable<T> asIterable(Sequence<? extends T> sequence) {
        return SequenceBase.asIterable(sequence);
    }

    /**
     * Alongside the join arguments, this method passes a trailing int mask and an Object handler.
     * It reads neither value and hands every argument to SequenceBase in the same order.
     */
    public static String joinToText$default(Sequence sequence, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, b transform, int mask, Object handler) throws IOException {
        return SequenceBase.joinToText$default(sequence, separator, prefix, postfix, limit, truncated, transform, mask, handler);
    }

    public static final <T> List<T> toList(Sequence<? extends T> sequence) {
        return SequenceBase.toList(sequence);
    }
}
