package app.voip.core.common;

/**
 * Posted on the EventBus when an outgoing invite got no answer within VoipConfig.getInviteTimeout().
 */
public class EventWaitTimeout {
}
