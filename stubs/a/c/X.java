// Stand-in for the obfuscated vCard library's telephone property a.c.X (ez-vcard's Telephone):
// a() is the number text. Hands on to ez-vcard.
package a.c;

import ezvcard.property.Telephone;

public class X {

    private final Telephone telephone;

    public X(Telephone telephone) {
        this.telephone = telephone;
    }

    public String a() {
        return telephone.getText();
    }
}
