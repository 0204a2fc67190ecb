// Stand-in for RtpTransceiver of the WebRTC Android library (io.github.webrtc-sdk:android), whose native
// library can't load here: a transceiver's kind, direction and sent track, and a receiver whose track
// carries no media.
package org.webrtc;

public class RtpTransceiver {

    public enum RtpTransceiverDirection {
        SEND_RECV, SEND_ONLY, RECV_ONLY, INACTIVE
    }

    public static final class RtpTransceiverInit {
        private final RtpTransceiverDirection direction;

        public RtpTransceiverInit(RtpTransceiverDirection direction) {
            this.direction = direction;
        }
    }

    private final String kind;
    private final MediaStreamTrack sentTrack;
    private final RtpTransceiverDirection direction;
    private final RtpReceiver receiver;

    RtpTransceiver(String kind, MediaStreamTrack sentTrack, RtpTransceiverInit init) {
        this.kind = kind;
        this.sentTrack = sentTrack;
        this.direction = init.direction;
        String receivedId = kind + "-received-" + System.identityHashCode(this);
        this.receiver = new RtpReceiver("video".equals(kind) ? new VideoTrack(receivedId) : new AudioTrack(receivedId));
    }

    public RtpReceiver getReceiver() {
        return receiver;
    }

    /** This transceiver's media section of an offer: its kind, mid, direction, sent track and codec. */
    String mediaSection(int mid) {
        boolean video = "video".equals(kind);
        StringBuilder sdp = new StringBuilder("m=").append(kind).append(" 9 UDP/TLS/RTP/SAVPF ").append(video ? 96 : 111)
                .append("\r\nc=IN IP4 0.0.0.0\r\na=mid:").append(mid)
                .append("\r\na=").append(direction.name().replace("_", "").toLowerCase()).append("\r\n");
        if (sentTrack != null) {
            sdp.append("a=msid:- ").append(sentTrack.id()).append("\r\n");
        }
        return sdp.append(video ? "a=rtpmap:96 VP8/90000\r\n" : "a=rtpmap:111 opus/48000/2\r\n").toString();
    }
}
