package com.pelvonia.sdk;

/**
 * Data object of a text message body.
 */
class TextMessageBodyDataModel extends MessageBodyDataModel {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
