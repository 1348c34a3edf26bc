package com.obrenor.messaging.sdk.messages.parameters;

/**
 * Represents the message types
 */
public enum MessageClass {
    /**
     * Instant message mostly shown in self explanatory way, decided by the handset.<br>
     * Not saved in the inbox, hence mostly the sender will not get any reply because of this.
     */
    MESSAGE_CLASS_0(0),
    /**
     * General message
     */
    MESSAGE_CLASS_1(1),
    /**
     * SIM specific message<br>
     * <b>Interpretation of this message is SIM dependent</b>
     */
    MESSAGE_CLASS_2(2),
    /**
     * Message to be routed to the external device, possibly connected to the phone such as deskphone
     */
    MESSAGE_CLASS_3(3);

    /**
     * Numeric class from 0 to 3, always matching the constant's suffix.
     */
    private final int messageClass;

    MessageClass(int messageClass){
        this.messageClass = messageClass;
    }

    /**
     * Returns the raw number, for example 2 for MESSAGE_CLASS_2. Because the method is final, no
     * constant can override it.
     */
    public final int getMessageClass() {
        return messageClass;
    }
}
