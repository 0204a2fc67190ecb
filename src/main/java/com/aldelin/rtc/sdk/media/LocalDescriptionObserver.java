/*
 * Once the local offer has been applied to the peer connection, this observer queues the peer's
 * sendOffer on the shared executor to deliver it.
 */
package com.aldelin.rtc.sdk.media;

import com.aldelin.rtc.sdk.SdkConfig;

class LocalDescriptionObserver extends RtcPeer.SdpObserverBase {


  final OfferObserver offer;

  LocalDescriptionObserver(OfferObserver offer) {
    offer.peer.super();
    this.offer = offer;
  }

  @Override
  public void onSetSuccess() {
    super.onSetSuccess();
    SdkConfig.executor.execute(() -> {
      offer.peer.sendOffer();
    });
  }

}
