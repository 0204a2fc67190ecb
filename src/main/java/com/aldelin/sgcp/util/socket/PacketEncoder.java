/*
 * Netty downstream encoder that turns each outgoing Packet into a channel buffer holding its JSON
 * text from Packet.toString, in the chosen charset. Any other message is passed on untouched.
 */
package com.aldelin.sgcp.util.socket;

import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.oneone.OneToOneEncoder;

import java.nio.charset.Charset;

public class PacketEncoder extends OneToOneEncoder {

    private final Charset charset;

    public PacketEncoder() {
        // Falls back to the platform default charset when none is given.
        this(Charset.defaultCharset());
    }

    public PacketEncoder(Charset charset) {
        if (charset == null) {
            throw new NullPointerException("charset");
        }
        this.charset = charset;
    }

    @Override
    protected Object encode(ChannelHandlerContext iCtx, Channel cEvt, Object pObj) throws Exception {
        if (pObj instanceof Packet) {
            Packet packet = (Packet) pObj;

            // The buffer uses the channel's configured byte order and holds only the JSON text,
            // with no delimiter or length prefix added here.
            return ChannelBuffers.copiedBuffer(iCtx.getChannel().getConfig().getBufferFactory().getDefaultOrder(), packet.toString(), charset);
        }
        return pObj;
    }
}
