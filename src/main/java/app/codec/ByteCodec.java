/*
 * Extends Codec and adds no members, so it serves only as a narrower type.
 */
package app.codec;

public interface ByteCodec extends Codec {
}
