package com.obrenor.messaging.sdk.messages;

import com.obrenor.messaging.sdk.messages.parameters.MessageClass;

/**
 * Represents binary message
 */
public class BinaryMessage extends Message {
    static final long serialVersionUID = -5301775803396025570l;

    /**
     * Constructs a simple binary message.
     *
     * @param from originating address
     * @param to destination address
     * @param binaryMessage binary data
     * @param udh User Data Header which provides specifications which is required for processing of the binary data.
     */
    public BinaryMessage(String from, String to, byte[] binaryMessage, byte[] udh){
        // Only the binary payload and UDH are set. Text, WAP push, service center, class and
        // validity slots stay null, the unicode flag is false and no delivery report is requested.
        super(MESSAGE_TYPE_BINARY, from, to, null, binaryMessage, udh, null, false, false, null, null, 0, null,
                null);
    }

    /**
     * Constructs a feature rich binary message.
     */
    public BinaryMessage(String from, String to,  byte[] binaryMessage, byte[] udh, String serviceCenterAddress,
                         boolean needDeliveryReport,  MessageClass messageClass, Integer validityPeriodInHours){
        // Same slots as the simple form, plus service center, delivery report, class and validity
        // in hours. The unicode flag stays false.
        super(MESSAGE_TYPE_BINARY, from, to, null, binaryMessage, udh, serviceCenterAddress, false, needDeliveryReport,
              null, null, 0, messageClass, validityPeriodInHours);
    }
}
