// Stand-in for PeerConnection of the WebRTC Android library (io.github.webrtc-sdk:android), whose native
// library can't load here. It keeps its transceivers and descriptions and runs no ICE or media:
// createOffer writes an SDP offer with one media section per transceiver, and the descriptions are set
// on a signaling thread that calls the observers back, as the library does.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PeerConnection {
    private static final ExecutorService signalingThread = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "signaling_thread");
        thread.setDaemon(true);
        return thread;
    });

    public static class IceServer {
    }

    public enum SdpSemantics {
        PLAN_B, UNIFIED_PLAN
    }

    public enum SignalingState {
        STABLE, HAVE_LOCAL_OFFER, CLOSED
    }

    /** The stand-in gathers no ICE candidates, so it reports none of these states. */
    public enum IceConnectionState {
    }

    public enum PeerConnectionState {
    }

    public enum IceGatheringState {
    }

    public static class RTCConfiguration {
        public final List<IceServer> iceServers;
        public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        default void onStandardizedIceConnectionChange(IceConnectionState newState) {
        }

        default void onConnectionChange(PeerConnectionState newState) {
        }

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        default void onSelectedCandidatePairChanged(CandidatePairChangeEvent event) {
        }

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);

        default void onTrack(RtpTransceiver transceiver) {
        }

        default void onRemoveTrack(RtpReceiver receiver) {
        }
    }

    private final Observer observer;
    private final List<RtpTransceiver> transceivers = new ArrayList<RtpTransceiver>();
    private SignalingState signalingState = SignalingState.STABLE;
    private SessionDescription localDescription;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public RtpTransceiver addTransceiver(MediaStreamTrack track, RtpTransceiver.RtpTransceiverInit init) {
        return add(new RtpTransceiver(track.kind(), track, init));
    }

    public RtpTransceiver addTransceiver(MediaStreamTrack.MediaType mediaType, RtpTransceiver.RtpTransceiverInit init) {
        return add(new RtpTransceiver(mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO ? "video" : "audio", null, init));
    }

    private synchronized RtpTransceiver add(RtpTransceiver transceiver) {
        transceivers.add(transceiver);
        return transceiver;
    }

    public synchronized List<RtpTransceiver> getTransceivers() {
        return new ArrayList<RtpTransceiver>(transceivers);
    }

    /** The offer has one media section per transceiver, its mid the transceiver's index. */
    public synchronized void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- ").append(System.identityHashCode(this))
                .append(" 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\na=group:BUNDLE");
        for (int i = 0; i < transceivers.size(); i++) {
            sdp.append(' ').append(i);
        }
        sdp.append("\r\n");
        for (int i = 0; i < transceivers.size(); i++) {
            sdp.append(transceivers.get(i).mediaSection(i));
        }
        SessionDescription offer = new SessionDescription(SessionDescription.Type.OFFER, sdp.toString());
        signalingThread.execute(() -> sdpObserver.onCreateSuccess(offer));
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        signalingThread.execute(() -> {
            if (sdp.type != SessionDescription.Type.OFFER || signalingState != SignalingState.STABLE) {
                sdpObserver.onSetFailure("Failed to set local " + sdp.type + " sdp: called in wrong state " + signalingState);
                return;
            }
            localDescription = sdp;
            signalingStateChanged(SignalingState.HAVE_LOCAL_OFFER);
            sdpObserver.onSetSuccess();
        });
    }

    /** An answer is taken to the offer set before when its media sections are of the same kinds, in order. */
    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        signalingThread.execute(() -> {
            if (sdp.type != SessionDescription.Type.ANSWER || signalingState != SignalingState.HAVE_LOCAL_OFFER) {
                sdpObserver.onSetFailure("Failed to set remote " + sdp.type + " sdp: called in wrong state " + signalingState);
            } else if (!mediaKinds(sdp.description).equals(mediaKinds(localDescription.description))) {
                sdpObserver.onSetFailure("Failed to set remote answer sdp: the order of m-lines in answer doesn't match order in offer");
            } else {
                signalingStateChanged(SignalingState.STABLE);
                sdpObserver.onSetSuccess();
            }
        });
    }

    private void signalingStateChanged(SignalingState state) {
        signalingState = state;
        observer.onSignalingChange(state);
    }

    private static List<String> mediaKinds(String sdp) {
        List<String> kinds = new ArrayList<String>();
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                kinds.add(line.substring(2, line.indexOf(' ')));
            }
        }
        return kinds;
    }

    public void dispose() {
        signalingThread.execute(() -> signalingState = SignalingState.CLOSED);
        synchronized (this) {
            transceivers.clear();
        }
    }
}
