/*
 * Envelope that lets Gson read or write a single ContactForm nested under the JSON key
 * contact_email, with that one field as its only state.
 */
package com.landavex.heehaw.model;

import com.google.gson.annotations.SerializedName;

public class ContactFormWrapper {

    @SerializedName("contact_email")
    private ContactForm mContactForm;

    public ContactFormWrapper() {
    }

    public ContactFormWrapper( final ContactForm contactForm ) {
        setContactForm(contactForm);
    }

    public ContactForm getContactForm() {
        return mContactForm;
    }

    public void setContactForm(final ContactForm contactForm) {
        mContactForm = contactForm;
    }
}
