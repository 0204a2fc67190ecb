/*
 * Extends Encoder and adds no members, so it serves only as a narrower type.
 */
package app.codec;

public interface EncodingCodec extends Encoder {
}
