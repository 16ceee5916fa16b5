// Stand-in for the obfuscated vCard library's entry point a.a_2 (ez-vcard's Ezvcard): a(text)
// gives the parse of a vCard text, whose a() is its first card. Hands on to ez-vcard.
package a;

import ezvcard.Ezvcard;
import ezvcard.VCard;

public class a_2 {

    private final String text;

    private a_2(String text) {
        this.text = text;
    }

    public static a_2 a(String text) {
        return new a_2(text);
    }

    /** The first card of the text, or null when it holds none. */
    public f a() {
        VCard card = Ezvcard.parse(text).first();
        return card == null ? null : new f(card);
    }
}
