package com.aldelin.imlib.model;

/**
 * A conversation of the call library; only its type travels in the parcels.
 */
public class Conversation {

    public enum ConversationType {
        NONE(0),
        PRIVATE(1),
        GROUP(3);

        private final int value;

        ConversationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unknown codes, including the 0 written for null, give NONE.
         */
        public static ConversationType fromValue(int value) {
            for (ConversationType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return NONE;
        }
    }
}
