/*
 * Body data for a contact message, holding the name and vCard that ContactChatMessage reads.
 */
package com.pelvonia.sdk;

class ContactMessageDataModelModel extends MessageBodyDataModel{

    private String name;
    private String vcard;

    public void setName(String name) {
        this.name = name;
    }

    public void setVcard(String vcard) {
        this.vcard = vcard;
    }



    public String getName() {
        return name;
    }

    public String getVcard() {
        return vcard;
    }
}
