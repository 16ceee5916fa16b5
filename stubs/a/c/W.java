// Stand-in for the obfuscated vCard library's structured name (ez-vcard's StructuredName; the
// callers never name this type, so its name here is the stand-in's own): b() is the given name,
// a() the family name, either may be null. Hands on to ez-vcard.
package a.c;

import ezvcard.property.StructuredName;

public class W {

    private final StructuredName name;

    public W(StructuredName name) {
        this.name = name;
    }

    public String b() {
        return name.getGiven();
    }

    public String a() {
        return name.getFamily();
    }
}
