/*
 * After the server's answer is applied as the remote description, tells the peer through
 * onLocalDescriptionSet, which raises its connected notification.
 */
package com.aldelin.rtc.sdk.media;

class RemoteDescriptionObserver extends RtcPeer.SdpObserverBase {

  final RtcPeer peer;

  RemoteDescriptionObserver(RtcPeer peer) {
    peer.super();
    this.peer = peer;
  }

  @Override
  public void onSetSuccess() {
    super.onSetSuccess();
    peer.onLocalDescriptionSet();
  }

  @Override
  public void onSetFailure(String error) {
    super.onSetFailure(error);

  }
}
