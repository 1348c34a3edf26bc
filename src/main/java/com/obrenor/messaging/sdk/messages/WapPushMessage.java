package com.obrenor.messaging.sdk.messages;

/**
 * Represents SMS version of wap push message or simply WAP push message.<br>
 * Note that you can send WAP Push to GSM phones. CDMA phones will not receive the WAP push as
 * per related standards.<br><br>
 * Please consult with your service provider to ensure that they support this service.
 */
public class WapPushMessage extends Message {
    static final long serialVersionUID = -8412926886570923963l;

    /**
     * Constructs a simple WAP push message.
     *
     * @param from originating address
     * @param to destination address
     * @param urlToPush any xxx-mms-url that the wap push service platform recognizes, typically xxx is the
     * handset vendor id.
     * @param textAlongWithPush SMS text that goes along with the WAP push. The text should have some call to action
     * text eg: "click here to download the coupon".
     */
    public WapPushMessage(String from, String to, String urlToPush, String textAlongWithPush) {
        // The URL and the accompanying text fill the two push slots. The int validity slot is 0
        // and the Integer validity slot and class stay null.
        super(MESSAGE_TYPE_WAP_PUSH, from, to, null, null, null, null, false, false, urlToPush, textAlongWithPush,
                0, null, null);
    }

    /**
     * Constructs a feature rich WAP push message.
     *
     * @param from originating address.
     * @param to destination address. Only single recipient is allowed in case of WAP Push.
     * @param needDeliveryReport if true, signals the service center to generate delivery report upon arrival of
     * message to recipient.
     * @param urlToPush any xxx-mms-url that the wap push service platform recognizes, typically xxx is the
     * handset vendor id. Refer specs for details.
     * @param textAlongWithPush textAlongWithPush SMS text that goes along with the WAP push. The text should have some call to action
     * text eg: "click here to download the coupon"
     * @param validityPeriodInHours validity period in hours. If the message is not delivered within this validity
     * period, the service center will discard this message.
     */
    public WapPushMessage(String from, String to, String urlToPush, boolean needDeliveryReport, String callbackId,
                          String textAlongWithPush, int validityPeriodInHours){
        // Validity here is a primitive int in the twelfth slot, not the nullable Integer slot the
        // other message types use, and class stays null. callbackId takes the slot the other types
        // fill with serviceCenterAddress.
        super(MESSAGE_TYPE_WAP_PUSH, from, to, null, null, null, callbackId, false, needDeliveryReport, urlToPush,
                textAlongWithPush, validityPeriodInHours, null, null);
    }
}
