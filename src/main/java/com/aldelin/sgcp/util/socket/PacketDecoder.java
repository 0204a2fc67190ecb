/*
 * Netty upstream decoder that first turns incoming bytes into a String through StringDecoder,
 * drops text containing ping as a whole word, and parses the rest as JSON into a Packet. Text that
 * fails to parse, and any result that is not a String, is passed on unchanged to the next handler.
 */
package com.aldelin.sgcp.util.socket;

import com.aldelin.sgcp.util.NullConsumer;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.string.StringDecoder;

import org.json.JSONObject;

import java.util.regex.Pattern;

public class PacketDecoder extends StringDecoder {

    @Override
    protected Object decode(ChannelHandlerContext iCtx, Channel cEvt, Object pObj) throws Exception {
        Object obj = super.decode(iCtx, cEvt, pObj);

        NullConsumer.consume("收到的通知："+obj);

        if (obj instanceof String) {
            // messages containing the word "ping" are swallowed
            if (Pattern.compile("\\bping\\b").matcher((String) obj).find()) {
                // A null result from a Netty decoder forwards nothing upstream for this message.
                return null;
            }

            try {
                String message = (String) obj;
                JSONObject jsonObject = new JSONObject(message);
                // A missing type or content key becomes an empty string through getJsonValue
                // rather than null.
                Packet packet = new Packet(getJsonValue(jsonObject, "type").toString(), getJsonValue(jsonObject, "content"));
                // A namespace that is not a JSON string fails this cast, and the catch below then
                // passes the raw text on instead of a Packet.
                packet.setNamespace((String) getJsonValue(jsonObject, "namespace"));
                return packet;
            } catch (Exception e) {
                NullConsumer.consume("decode packet error：" + e.getMessage());
            }
        }

        return obj;
    }

    /**
     * Returns the key's value, or an empty string when JSONObject.get throws because the key is
     * absent.
     */
    public Object getJsonValue(JSONObject jsonObject, String key) {
        try {
            return jsonObject.get(key);
        } catch (Exception e) {
            return "";
        }
    }
}
