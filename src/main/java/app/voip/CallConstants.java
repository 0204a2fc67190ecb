/*
 * Adds two call type codes to the inherited constants: video is 3 and voice is 4.
 */
package app.voip;

import com.aldelin.messagecenter.api.CallConstant;

public class CallConstants extends CallConstant {

    public static final Integer TYPE_VIDEO =  2 + 1;

    public static final Integer TYPE_VOICE = 3 + 1;
}
