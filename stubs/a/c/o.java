// Stand-in for the obfuscated vCard library's e-mail property a.c.o (ez-vcard's Email): b() is
// the address. Hands on to ez-vcard.
package a.c;

import ezvcard.property.Email;

public class o {

    private final Email email;

    public o(Email email) {
        this.email = email;
    }

    public String b() {
        return email.getValue();
    }
}
