// Stand-in for the obfuscated vCard library's card a.f (ez-vcard's VCard): b() is the structured
// name (null when the card has none), e() the telephone numbers, d() the e-mail addresses.
// Hands on to ez-vcard.
package a;

import a.c.W;
import a.c.X;
import a.c.o;

import ezvcard.VCard;
import ezvcard.property.Email;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;

import java.util.ArrayList;
import java.util.List;

public class f {

    private final VCard card;

    f(VCard card) {
        this.card = card;
    }

    public W b() {
        StructuredName name = card.getStructuredName();
        return name == null ? null : new W(name);
    }

    public List<X> e() {
        List<X> phones = new ArrayList<>();
        for (Telephone telephone : card.getTelephoneNumbers()) {
            phones.add(new X(telephone));
        }
        return phones;
    }

    public List<o> d() {
        List<o> emails = new ArrayList<>();
        for (Email email : card.getEmails()) {
            emails.add(new o(email));
        }
        return emails;
    }
}
