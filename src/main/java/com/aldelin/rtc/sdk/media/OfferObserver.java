/*
 * Receives the created SDP offer, keeps the first one on the peer as localOffer, and queues
 * applying it as the local description, whose success callback sends it on.
 */
package com.aldelin.rtc.sdk.media;

import com.aldelin.rtc.sdk.SdkConfig;

import org.webrtc.SessionDescription;

class OfferObserver extends RtcPeer.SdpObserverBase {

  final RtcPeer peer;

  OfferObserver(RtcPeer peer) {
    // SdpObserverBase is an inner class of RtcPeer, so its constructor needs the enclosing peer
    // instance.
    peer.super();
    this.peer = peer;
  }

  @Override
  public void onCreateSuccess(SessionDescription sdp) {
    super.onCreateSuccess(sdp);

    if (sdp.type == SessionDescription.Type.OFFER) {
      if (peer.localOffer != null) {
        peer.log("Multiple SDP create.");
      } else {
        peer.localOffer = sdp;
        SessionDescription finalSdp = sdp;
        SdkConfig.executor.execute(() -> {
          if (peer.peerConnection != null && !peer.closing) {
            peer.peerConnection.setLocalDescription(new LocalDescriptionObserver(this), finalSdp);
          }
        });
      }
    }
  }
}
