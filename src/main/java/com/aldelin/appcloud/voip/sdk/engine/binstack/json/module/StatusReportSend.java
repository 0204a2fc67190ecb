package com.aldelin.appcloud.voip.sdk.engine.binstack.json.module;

/**
 * Statistics for a sent stream. Every value is held as a String.
 */
public class StatusReportSend {

    public String googFrameHeightInput;// string	height of input	
    public String googFrameHeightSent;// string	height of output	
    public String googFrameRateInput;// string	frame rate of input	
    public String googFrameRateSent;// string	frame rate of output	
    public String googFrameWidthInput;// string	width of input	
    public String googFrameWidthSent;// string	width of output	
    public String googAvgEncodeMs;// string	average encode time ms	
    public String googCodecName;// string	name
    public String packetsLost;// string	packet loss
    public String packetsSent;// string	packets

    /**
     * Sets every counter to "0". googCodecName is not touched and keeps its previous value.
     */
    public void reset() {
        this.googFrameWidthSent = "0";
        this.googFrameWidthInput = "0";
        this.googFrameRateSent = "0";
        this.googFrameRateInput = "0";
        this.googFrameHeightSent = "0";
        this.googFrameHeightInput = "0";
        this.googAvgEncodeMs = "0";
        this.packetsLost = "0";
        this.packetsSent = "0";
    }
}
