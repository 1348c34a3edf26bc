package com.obrenor.messaging.sdk.messages;

import com.obrenor.messaging.sdk.messages.parameters.MessageClass;

/**
 * Represents text message
 */
public class TextMessage extends Message {
    static final long serialVersionUID = 6258872793039443129l;

    /**
     * Constructs a text message.
     *
     * @param from originating address
     * @param to destination address
     * @param text text content
     */
    public TextMessage(String from, String to, String text) {
        // The eighth argument is false here. UnicodeMessage passes true in that position; nothing
        // else differs.
        super(MESSAGE_TYPE_TEXT, from, to, text, null, null, null, false, false, null, null, 0, null, null);
    }

    /**
     * Constructs a feature rich text message.
     */
    public TextMessage(String from, String to, String text, String serviceCenterAddress,
                       boolean needDeliveryReport,  MessageClass messageClass, Integer validityPeriodInHours){
        // Adds service center, delivery report, class and validity in hours. The binary, UDH and
        // WAP push slots stay null.
        super(MESSAGE_TYPE_TEXT, from, to, text, null, null, serviceCenterAddress, false, needDeliveryReport,
                null, null, 0, messageClass, validityPeriodInHours);
    }
}
