package com.aldelin.appcloud.voip.sdk.engine.binstack.json.module;

/**
 * Statistics for a received stream. Every value is held as a String, so it serializes as a JSON
 * string.
 */
public class StatusReportRecv {

    public String googCodecName;// string	speech codec name (empty if none)	
    public String googCurrentDelayMs;// string	accumulated delay in ms
    public String googDecodeMs;// string	time to decode packet
    public String googFrameHeightReceived;// string	frame height received	The height of the frames most recently received over the channel.
    public String googFrameRateDecoded;// string	frame rate decoded
    public String googFrameRateOutput;// string	frame rate output
    public String googFrameRateReceived;// string framerate   The framerate of the frames most recently received over the channel.
    public String googFrameWidthReceived;// string	frame width received  The width of the frames most recently received over the channel.
    public String googTrackId;// string	id of the corresponding track	
    public String packetsLost;// string	packet loss
    public String packetsReceived;// string	packets received

    /**
     * Sets the counters to "0" so the object can be reused. googCodecName and googTrackId are not
     * touched and keep their last values.
     */
    public void reset() {
        this.googDecodeMs = "0";
        this.googCurrentDelayMs = "0";
        this.googFrameRateOutput = "0";
        this.googFrameRateDecoded = "0";
        this.googFrameRateReceived = "0";
        this.googFrameWidthReceived = "0";
        this.googFrameHeightReceived = "0";
        this.packetsReceived = "0";
        this.packetsLost = "0";
    }
}
