package com.aldelin.sgcp.util.socket;

import app.buffer.f_2;
import i.b.a.c.e_2;
import i.b.a.c.o;

import java.nio.charset.Charset;

public class PacketEncoder extends i.b.a.d.a.b.b {

    private final Charset charset;

    public PacketEncoder() {
        // Uses the platform default charset, so both ends must agree on it.
        this(Charset.defaultCharset());
    }

    public PacketEncoder(Charset charset) {
        if (charset == null) {
            throw new NullPointerException("charset");
        }
        this.charset = charset;
    }

    @Override
    protected Object a(o iCtx, e_2 cEvt, Object pObj) throws Exception {
        if (pObj instanceof Packet) {
            Packet packet = (Packet) pObj;

            // A Packet goes out as the JSON text from Packet.toString(). Other objects pass
            // through untouched.
            return f_2.a(iCtx.a().q().c().a(), packet.toString(), charset);
        }
        return pObj;
    }
}
