/*
 * Static entry points that pass their arguments unchanged to RealBuffers for buffered wrappers and
 * to SocketStreams for socket and stream adapters, so callers reach both through one class. Each
 * method returns its delegate's result, and the socket methods let the delegate's IOException
 * propagate.
 */
package app.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public final class SocketStreamsKt {
    public static final BufferedSource bufferedSource(Source source) {
        return RealBuffers.bufferedSource(source);
    }

    public static final Sink sinkOfSocket(Socket socket) throws IOException {
        return SocketStreams.sinkOfSocket(socket);
    }

    public static final BufferedSink bufferedSink(Sink sink) {
        return RealBuffers.bufferedSink(sink);
    }

    public static final boolean isAndroidAssertion(AssertionError error) {
        return SocketStreams.isAndroidAssertion(error);
    }

    public static final Source sourceOfSocket(Socket socket) throws IOException {
        return SocketStreams.sourceOfSocket(socket);
    }

    public static final Sink sinkOfStream(InputStream inputStream) {
        return SocketStreams.sinkOfStream(inputStream);
    }
}
