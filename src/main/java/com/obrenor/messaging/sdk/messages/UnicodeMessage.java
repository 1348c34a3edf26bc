package com.obrenor.messaging.sdk.messages;

import com.obrenor.messaging.sdk.messages.parameters.MessageClass;

/**
 * Represents Unicode message.
 */
public class UnicodeMessage extends Message {
    static final long serialVersionUID = 8327129506926552344l;

    /**
     * Constructs Unicode message.
     *
     * @param from originating address
     * @param to destination address
     * @param text Unicode conent
     */
    public UnicodeMessage(String from, String to, String text) {
        // This differs from the simple TextMessage only in the eighth argument, which is true here
        // and marks the text as Unicode.
        super(MESSAGE_TYPE_UNICODE, from, to, text, null, null, null, true, false, null, null, 0, null, null);
    }

    /**
     * Constructs a feature rich Unicode message. Use this constructor if you need to explicitly
     * specify handset compatibility, need delivery receipt(DLR) upon arrival or want to specify validity period.
     *
     * @param from originating address.
     * @param to destination address.
     * @param text Unicode message text.
     * @param serviceCenterAddress address of the service center handling this message.
     * @param needDeliveryReport if true, signals the service center to generate delivery report upon arrival of
     * message to recipient.
     * @param messageClass handset compatibility for this message.
     * @param validityPeriodInHours validity period in hours. If the message is not delivered within this validity
     * period, the service center will discard this message.
     */
    public UnicodeMessage(String from, String to, String text, String serviceCenterAddress,
                         boolean needDeliveryReport,  MessageClass messageClass, Integer validityPeriodInHours){
        // Keeps the Unicode flag true and adds service center, delivery report, class and a
        // nullable validity period in hours. The simple form passes null for both class and
        // validity.
        super(MESSAGE_TYPE_UNICODE, from, to, text, null, null, serviceCenterAddress, true, needDeliveryReport, null,
                null, 0, messageClass, validityPeriodInHours);
    }
}
