/*
 * Holds a fixed table of countries keyed by two-letter code and answers lookups against it. The
 * lookups fetch one country, find a code's position in the table's order, or list every entry. The
 * static map is filled once when the class loads and is shared by all the static methods; none of
 * the methods here add or remove entries. Codes passed in are upper-cased before matching, so the
 * lowercase code returned by getDefaultCountryISO can go straight into getCountryByIsoCode or
 * getPositionOfCountryWithIsoCode. Both of those throw NotValidCountryException when no key
 * matches. Positions count entries in insertion order, which is also the order getCountryList
 * yields.
 */
package com.pelvonia.sdk;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Only static members are declared, so callers use the table through the class itself and never
 * need an instance.
 */
public final class CountryHelper {

    /**
     * Sentinel for a failed search inside getPositionOfCountryWithIsoCode. It cannot collide with
     * a real position, because positions start at 0 and only grow. That method throws instead of
     * returning it, so a caller never receives -1 from it.
     */
    public static final int COUNTRY_NOT_FOUND = -1;

    /**
     * Maps the uppercase two-letter code to its Country. A LinkedHashMap is used so iteration
     * follows the order of the puts below, and both positions and the list order come from that
     * order. Lookups match keys exactly, so a key must be uppercase to be found once the callers'
     * argument has been upper-cased.
     */
    private static Map<String, Country> countries;

    static { //static block initializing all the countries
        // Runs once at class load, before any static method can read the map, so the methods need
        // no lazy set-up or null check on it. The puts are listed alphabetically by country name,
        // not by code. For example, "AS" (American Samoa) comes before "AD" (Andorra), so "AF" is
        // position 0, "AL" 1, "DZ" 2, "AS" 3 and "AD" 4.
        countries = new LinkedHashMap<String, Country>();

        // Each put repeats its key as the first Country argument. If a put reused an existing key,
        // it would replace the earlier Country but keep that key's original position, because
        // re-putting a key does not change a LinkedHashMap's insertion order.
        countries.put("AF", new Country("AF", "Afghanistan", "AFG", 4, 93));
        countries.put("AL", new Country("AL", "Albania", "ALB", 8, 355));
        countries.put("DZ", new Country("DZ", "Algeria", "DZA", 12, 213));
        countries.put("AS", new Country("AS", "American Samoa", "ASM", 16, 1684));
        countries.put("AD", new Country("AD", "Andorra", "AND", 20, 376));
        countries.put("AO", new Country("AO", "Angola", "AGO", 24, 244));
        countries.put("AI", new Country("AI", "Anguilla", "AIA", 660, 1264));
        // This entry passes null for the three-letter argument, -1 for the first number and 0 for
        // the last. "BV" does the same, while other null entries such as "IO" still pass a nonzero
        // last number. Nothing here filters such entries out, so getCountryList and both lookups
        // return them like any other.
        countries.put("AQ", new Country("AQ", "Antarctica", null, -1, 0));
        countries.put("AG", new Country("AG", "Antigua and Barbuda", "ATG", 28, 1268));
        countries.put("AR", new Country("AR", "Argentina", "ARG", 32, 54));
        countries.put("AM", new Country("AM", "Armenia", "ARM", 51, 374));
        countries.put("AW", new Country("AW", "Aruba", "ABW", 533, 297));
        countries.put("AU", new Country("AU", "Australia", "AUS", 36, 61));
        countries.put("AT", new Country("AT", "Austria", "AUT", 40, 43));
        countries.put("AZ", new Country("AZ", "Azerbaijan", "AZE", 31, 994));
        countries.put("BS", new Country("BS", "Bahamas", "BHS", 44, 1242));
        countries.put("BH", new Country("BH", "Bahrain", "BHR", 48, 973));
        countries.put("BD", new Country("BD", "Bangladesh", "BGD", 50, 880));
        countries.put("BB", new Country("BB", "Barbados", "BRB", 52, 1246));
        countries.put("BY", new Country("BY", "Belarus", "BLR", 112, 375));
        countries.put("BE", new Country("BE", "Belgium", "BEL", 56, 32));
        countries.put("BZ", new Country("BZ", "Belize", "BLZ", 84, 501));
        countries.put("BJ", new Country("BJ", "Benin", "BEN", 204, 229));
        countries.put("BM", new Country("BM", "Bermuda", "BMU", 60, 1441));
        countries.put("BT", new Country("BT", "Bhutan", "BTN", 64, 975));
        countries.put("BO", new Country("BO", "Bolivia", "BOL", 68, 591));
        countries.put("BA", new Country("BA", "Bosnia and Herzegovina", "BIH", 70, 387));
        countries.put("BW", new Country("BW", "Botswana", "BWA", 72, 267));
        countries.put("BV", new Country("BV", "Bouvet Island", null, -1, 0));
        countries.put("BR", new Country("BR", "Brazil", "BRA", 76, 55));
        countries.put("IO", new Country("IO", "British Indian Ocean Territory", null, -1, 246));
        countries.put("BN", new Country("BN", "Brunei Darussalam", "BRN", 96, 673));
        countries.put("BG", new Country("BG", "Bulgaria", "BGR", 100, 359));
        countries.put("BF", new Country("BF", "Burkina Faso", "BFA", 854, 226));
        countries.put("BI", new Country("BI", "Burundi", "BDI", 108, 257));
        countries.put("KH", new Country("KH", "Cambodia", "KHM", 116, 855));
        countries.put("CM", new Country("CM", "Cameroon", "CMR", 120, 237));
        // The last number is not unique: 1 appears here and for "US", 7 for "KZ" and "RU", and 39
        // for "VA" and "IT". The map is keyed only by the two-letter code, so repeated values in
        // the other arguments never overwrite one another.
        countries.put("CA", new Country("CA", "Canada", "CAN", 124, 1));
        countries.put("CV", new Country("CV", "Cape Verde", "CPV", 132, 238));
        countries.put("KY", new Country("KY", "Cayman Islands", "CYM", 136, 1345));
        countries.put("CF", new Country("CF", "Central African Republic", "CAF", 140, 236));
        countries.put("TD", new Country("TD", "Chad", "TCD", 148, 235));
        countries.put("CL", new Country("CL", "Chile", "CHL", 152, 56));
        countries.put("CN", new Country("CN", "China", "CHN", 156, 86));
        countries.put("CX", new Country("CX", "Christmas Island", null, -1, 61));
        countries.put("CC", new Country("CC", "Cocos Keeling) Islands", null, -1, 672));
        countries.put("CO", new Country("CO", "Colombia", "COL", 170, 57));
        countries.put("KM", new Country("KM", "Comoros", "COM", 174, 269));
        countries.put("CG", new Country("CG", "Congo", "COG", 178, 242));
        countries.put("CD", new Country("CD", "Congo (Democratic Republic)", "COD", 180, 243));
        countries.put("CK", new Country("CK", "Cook Islands", "COK", 184, 682));
        countries.put("CR", new Country("CR", "Costa Rica", "CRI", 188, 506));
        countries.put("CI", new Country("CI", "Cote DIvoire", "CIV", 384, 225));
        countries.put("HR", new Country("HR", "Croatia", "HRV", 191, 385));
        countries.put("CU", new Country("CU", "Cuba", "CUB", 192, 53));
        countries.put("CY", new Country("CY", "Cyprus", "CYP", 196, 357));
        countries.put("CZ", new Country("CZ", "Czech Republic", "CZE", 203, 420));
        countries.put("DK", new Country("DK", "Denmark", "DNK", 208, 45));
        countries.put("DJ", new Country("DJ", "Djibouti", "DJI", 262, 253));
        countries.put("DM", new Country("DM", "Dominica", "DMA", 212, 1767));
        countries.put("DO", new Country("DO", "Dominican Republic", "DOM", 214, 1809));
        countries.put("EC", new Country("EC", "Ecuador", "ECU", 218, 593));
        countries.put("EG", new Country("EG", "Egypt", "EGY", 818, 20));
        countries.put("SV", new Country("SV", "El Salvador", "SLV", 222, 503));
        countries.put("GQ", new Country("GQ", "Equatorial Guinea", "GNQ", 226, 240));
        countries.put("ER", new Country("ER", "Eritrea", "ERI", 232, 291));
        countries.put("EE", new Country("EE", "Estonia", "EST", 233, 372));
        countries.put("ET", new Country("ET", "Ethiopia", "ETH", 231, 251));
        countries.put("FK", new Country("FK", "Falkland Islands Malvinas)", "FLK", 238, 500));
        countries.put("FO", new Country("FO", "Faroe Islands", "FRO", 234, 298));
        countries.put("FJ", new Country("FJ", "Fiji", "FJI", 242, 679));
        countries.put("FI", new Country("FI", "Finland", "FIN", 246, 358));
        countries.put("FR", new Country("FR", "France", "FRA", 250, 33));
        countries.put("GF", new Country("GF", "French Guiana", "GUF", 254, 594));
        countries.put("PF", new Country("PF", "French Polynesia", "PYF", 258, 689));
        countries.put("GA", new Country("GA", "Gabon", "GAB", 266, 241));
        countries.put("GM", new Country("GM", "Gambia", "GMB", 270, 220));
        countries.put("GE", new Country("GE", "Georgia", "GEO", 268, 995));
        countries.put("DE", new Country("DE", "Germany", "DEU", 276, 49));
        countries.put("GH", new Country("GH", "Ghana", "GHA", 288, 233));
        countries.put("GI", new Country("GI", "Gibraltar", "GIB", 292, 350));
        countries.put("GR", new Country("GR", "Greece", "GRC", 300, 30));
        countries.put("GL", new Country("GL", "Greenland", "GRL", 304, 299));
        countries.put("GD", new Country("GD", "Grenada", "GRD", 308, 1473));
        countries.put("GP", new Country("GP", "Guadeloupe", "GLP", 312, 590));
        countries.put("GU", new Country("GU", "Guam", "GUM", 316, 1671));
        countries.put("GT", new Country("GT", "Guatemala", "GTM", 320, 502));
        countries.put("GN", new Country("GN", "Guinea", "GIN", 324, 224));
        countries.put("GW", new Country("GW", "Guinea-Bissau", "GNB", 624, 245));
        countries.put("GY", new Country("GY", "Guyana", "GUY", 328, 592));
        countries.put("HT", new Country("HT", "Haiti", "HTI", 332, 509));
        countries.put("VA", new Country("VA", "Holy See Vatican City State", "VAT", 336, 39));
        countries.put("HN", new Country("HN", "Honduras", "HND", 340, 504));
        countries.put("HK", new Country("HK", "Hong Kong", "HKG", 344, 852));
        countries.put("HU", new Country("HU", "Hungary", "HUN", 348, 36));
        countries.put("IS", new Country("IS", "Iceland", "ISL", 352, 354));
        countries.put("IN", new Country("IN", "India", "IND", 356, 91));
        countries.put("ID", new Country("ID", "Indonesia", "IDN", 360, 62));
        countries.put("IR", new Country("IR", "Iran (Islamic Republic)", "IRN", 364, 98));
        countries.put("IQ", new Country("IQ", "Iraq", "IRQ", 368, 964));
        countries.put("IE", new Country("IE", "Ireland", "IRL", 372, 353));
        countries.put("IL", new Country("IL", "Israel", "ISR", 376, 972));
        countries.put("IT", new Country("IT", "Italy", "ITA", 380, 39));
        countries.put("JM", new Country("JM", "Jamaica", "JAM", 388, 1876));
        countries.put("JP", new Country("JP", "Japan", "JPN", 392, 81));
        countries.put("JO", new Country("JO", "Jordan", "JOR", 400, 962));
        countries.put("KZ", new Country("KZ", "Kazakhstan", "KAZ", 398, 7));
        countries.put("KE", new Country("KE", "Kenya", "KEN", 404, 254));
        countries.put("KI", new Country("KI", "Kiribati", "KIR", 296, 686));
        countries.put("KP", new Country("KP", "Korea (Democratic Peoples Republic)", "PRK", 408, 850));
        countries.put("KR", new Country("KR", "Korea (Republic)", "KOR", 410, 82));
        countries.put("KW", new Country("KW", "Kuwait", "KWT", 414, 965));
        countries.put("KG", new Country("KG", "Kyrgyzstan", "KGZ", 417, 996));
        countries.put("LA", new Country("LA", "Lao Peoples Democratic Republic", "LAO", 418, 856));
        countries.put("LV", new Country("LV", "Latvia", "LVA", 428, 371));
        countries.put("LB", new Country("LB", "Lebanon", "LBN", 422, 961));
        countries.put("LS", new Country("LS", "Lesotho", "LSO", 426, 266));
        countries.put("LR", new Country("LR", "Liberia", "LBR", 430, 231));
        countries.put("LY", new Country("LY", "Libyan Arab Jamahiriya", "LBY", 434, 218));
        countries.put("LI", new Country("LI", "Liechtenstein", "LIE", 438, 423));
        countries.put("LT", new Country("LT", "Lithuania", "LTU", 440, 370));
        countries.put("LU", new Country("LU", "Luxembourg", "LUX", 442, 352));
        countries.put("MO", new Country("MO", "Macao", "MAC", 446, 853));
        countries.put("MK", new Country("MK", "Macedonia (Former Yugoslav Republic)", "MKD", 807, 389));
        countries.put("MG", new Country("MG", "Madagascar", "MDG", 450, 261));
        countries.put("MW", new Country("MW", "Malawi", "MWI", 454, 265));
        countries.put("MY", new Country("MY", "Malaysia", "MYS", 458, 60));
        countries.put("MV", new Country("MV", "Maldives", "MDV", 462, 960));
        countries.put("ML", new Country("ML", "Mali", "MLI", 466, 223));
        countries.put("MT", new Country("MT", "Malta", "MLT", 470, 356));
        countries.put("MH", new Country("MH", "Marshall Islands", "MHL", 584, 692));
        countries.put("MQ", new Country("MQ", "Martinique", "MTQ", 474, 596));
        countries.put("MR", new Country("MR", "Mauritania", "MRT", 478, 222));
        countries.put("MU", new Country("MU", "Mauritius", "MUS", 480, 230));
        countries.put("YT", new Country("YT", "Mayotte", null, -1, 269));
        countries.put("MX", new Country("MX", "Mexico", "MEX", 484, 52));
        countries.put("FM", new Country("FM", "Micronesia (Federated States)", "FSM", 583, 691));
        countries.put("MD", new Country("MD", "Moldova (Republic)", "MDA", 498, 373));
        countries.put("MC", new Country("MC", "Monaco", "MCO", 492, 377));
        countries.put("MN", new Country("MN", "Mongolia", "MNG", 496, 976));
        countries.put("MS", new Country("MS", "Montserrat", "MSR", 500, 1664));
        countries.put("MA", new Country("MA", "Morocco", "MAR", 504, 212));
        countries.put("MZ", new Country("MZ", "Mozambique", "MOZ", 508, 258));
        countries.put("MM", new Country("MM", "Myanmar", "MMR", 104, 95));
        countries.put("NA", new Country("NA", "Namibia", "NAM", 516, 264));
        countries.put("NR", new Country("NR", "Nauru", "NRU", 520, 674));
        countries.put("NP", new Country("NP", "Nepal", "NPL", 524, 977));
        countries.put("NL", new Country("NL", "Netherlands", "NLD", 528, 31));
        countries.put("AN", new Country("AN", "Netherlands Antilles", "ANT", 530, 599));
        countries.put("NC", new Country("NC", "New Caledonia", "NCL", 540, 687));
        countries.put("NZ", new Country("NZ", "New Zealand", "NZL", 554, 64));
        countries.put("NI", new Country("NI", "Nicaragua", "NIC", 558, 505));
        countries.put("NE", new Country("NE", "Niger", "NER", 562, 227));
        countries.put("NG", new Country("NG", "Nigeria", "NGA", 566, 234));
        countries.put("NU", new Country("NU", "Niue", "NIU", 570, 683));
        countries.put("NF", new Country("NF", "Norfolk Island", "NFK", 574, 672));
        countries.put("MP", new Country("MP", "Northern Mariana Islands", "MNP", 580, 1670));
        countries.put("NO", new Country("NO", "Norway", "NOR", 578, 47));
        countries.put("OM", new Country("OM", "Oman", "OMN", 512, 968));
        countries.put("PK", new Country("PK", "Pakistan", "PAK", 586, 92));
        countries.put("PW", new Country("PW", "Palau", "PLW", 585, 680));
        countries.put("PS", new Country("PS", "Palestinian Territory", null, -1, 970));
        countries.put("PA", new Country("PA", "Panama", "PAN", 591, 507));
        countries.put("PG", new Country("PG", "Papua New Guinea", "PNG", 598, 675));
        countries.put("PY", new Country("PY", "Paraguay", "PRY", 600, 595));
        countries.put("PE", new Country("PE", "Peru", "PER", 604, 51));
        countries.put("PH", new Country("PH", "Philippines", "PHL", 608, 63));
        countries.put("PN", new Country("PN", "Pitcairn", "PCN", 612, 0));
        countries.put("PL", new Country("PL", "Poland", "POL", 616, 48));
        countries.put("PT", new Country("PT", "Portugal", "PRT", 620, 351));
        countries.put("PR", new Country("PR", "Puerto Rico", "PRI", 630, 1787));
        countries.put("QA", new Country("QA", "Qatar", "QAT", 634, 974));
        countries.put("RE", new Country("RE", "Reunion", "REU", 638, 262));
        countries.put("RO", new Country("RO", "Romania", "ROU", 642, 40));
        countries.put("RU", new Country("RU", "Russian Federation", "RUS", 643, 7));
        countries.put("RW", new Country("RW", "Rwanda", "RWA", 646, 250));
        countries.put("SH", new Country("SH", "Saint Helena", "SHN", 654, 290));
        countries.put("KN", new Country("KN", "Saint Kitts and Nevis", "KNA", 659, 1869));
        countries.put("LC", new Country("LC", "Saint Lucia", "LCA", 662, 1758));
        countries.put("PM", new Country("PM", "Saint Pierre and Miquelon", "SPM", 666, 508));
        countries.put("VC", new Country("VC", "Saint Vincent and the Grenadines", "VCT", 670, 1784));
        countries.put("WS", new Country("WS", "Samoa", "WSM", 882, 684));
        countries.put("SM", new Country("SM", "San Marino", "SMR", 674, 378));
        countries.put("ST", new Country("ST", "Sao Tome and Principe", "STP", 678, 239));
        countries.put("SA", new Country("SA", "Saudi Arabia", "SAU", 682, 966));
        countries.put("SN", new Country("SN", "Senegal", "SEN", 686, 221));
        countries.put("CS", new Country("CS", "Serbia and Montenegro", null, -1, 381));
        countries.put("SC", new Country("SC", "Seychelles", "SYC", 690, 248));
        countries.put("SL", new Country("SL", "Sierra Leone", "SLE", 694, 232));
        countries.put("SG", new Country("SG", "Singapore", "SGP", 702, 65));
        countries.put("SK", new Country("SK", "Slovakia", "SVK", 703, 421));
        countries.put("SI", new Country("SI", "Slovenia", "SVN", 705, 386));
        countries.put("SB", new Country("SB", "Solomon Islands", "SLB", 90, 677));
        countries.put("SO", new Country("SO", "Somalia", "SOM", 706, 252));
        countries.put("ZA", new Country("ZA", "South Africa", "ZAF", 710, 27));
        countries.put("ES", new Country("ES", "Spain", "ESP", 724, 34));
        countries.put("LK", new Country("LK", "Sri Lanka", "LKA", 144, 94));
        countries.put("SD", new Country("SD", "Sudan", "SDN", 736, 249));
        countries.put("SR", new Country("SR", "Suriname", "SUR", 740, 597));
        countries.put("SJ", new Country("SJ", "Svalbard and Jan Mayen", "SJM", 744, 47));
        countries.put("SZ", new Country("SZ", "Swaziland", "SWZ", 748, 268));
        countries.put("SE", new Country("SE", "Sweden", "SWE", 752, 46));
        countries.put("CH", new Country("CH", "Switzerland", "CHE", 756, 41));
        countries.put("SY", new Country("SY", "Syrian Arab Republic", "SYR", 760, 963));
        countries.put("TW", new Country("TW", "Taiwan (Province of China)", "TWN", 158, 886));
        countries.put("TJ", new Country("TJ", "Tajikistan", "TJK", 762, 992));
        countries.put("TZ", new Country("TZ", "Tanzania (United Republic)", "TZA", 834, 255));
        countries.put("TH", new Country("TH", "Thailand", "THA", 764, 66));
        countries.put("TL", new Country("TL", "Timor-Leste", null, -1, 670));
        countries.put("TG", new Country("TG", "Togo", "TGO", 768, 228));
        countries.put("TK", new Country("TK", "Tokelau", "TKL", 772, 690));
        countries.put("TO", new Country("TO", "Tonga", "TON", 776, 676));
        countries.put("TT", new Country("TT", "Trinidad and Tobago", "TTO", 780, 1868));
        countries.put("TN", new Country("TN", "Tunisia", "TUN", 788, 216));
        countries.put("TR", new Country("TR", "Turkey", "TUR", 792, 90));
        countries.put("TM", new Country("TM", "Turkmenistan", "TKM", 795, 993));
        countries.put("TC", new Country("TC", "Turks and Caicos Islands", "TCA", 796, 1649));
        countries.put("TV", new Country("TV", "Tuvalu", "TUV", 798, 688));
        countries.put("UG", new Country("UG", "Uganda", "UGA", 800, 256));
        countries.put("UA", new Country("UA", "Ukraine", "UKR", 804, 380));
        countries.put("AE", new Country("AE", "United Arab Emirates", "ARE", 784, 971));
        countries.put("GB", new Country("GB", "United Kingdom", "GBR", 826, 44));
        countries.put("US", new Country("US", "United States", "USA", 840, 1));
        countries.put("UY", new Country("UY", "Uruguay", "URY", 858, 598));
        countries.put("UZ", new Country("UZ", "Uzbekistan", "UZB", 860, 998));
        countries.put("VU", new Country("VU", "Vanuatu", "VUT", 548, 678));
        countries.put("VE", new Country("VE", "Venezuela", "VEN", 862, 58));
        countries.put("VN", new Country("VN", "Viet Nam", "VNM", 704, 84));
        countries.put("VG", new Country("VG", "Virgin Islands (British)", "VGB", 92, 1284));
        countries.put("VI", new Country("VI", "Virgin Islands (U.S.)", "VIR", 850, 1340));
        countries.put("WF", new Country("WF", "Wallis and Futuna", "WLF", 876, 681));
        countries.put("EH", new Country("EH", "Western Sahara", "ESH", 732, 212));
        countries.put("YE", new Country("YE", "Yemen", "YEM", 887, 967));
        countries.put("ZM", new Country("ZM", "Zambia", "ZMB", 894, 260));
        // Last entry of the table. Appending a new entry after it leaves every earlier position
        // unchanged. Inserting one in the middle shifts the position of every entry after it up by
        // one.
        countries.put("ZW", new Country("ZW", "Zimbabwe", "ZWE", 716, 263));
    }

    /**
     * Returns the map's values view in put order, not a copy. The view is backed by the map, so
     * removing through it would change the table every other method reads. Counting while
     * iterating it gives the same index that getPositionOfCountryWithIsoCode reports for the same
     * code.
     */
    public static Collection<Country> getCountryList() {
        return countries.values();
    }

    public static Country getCountryByIsoCode(String iso) throws NotValidCountryException {
        iso = iso.toUpperCase(Locale.ROOT);
        // An unknown code becomes NotValidCountryException rather than a null return. Every value
        // put above is a new Country, so once this check passes, get always returns a non-null
        // entry.
        if (!countries.containsKey(iso))
            throw new NotValidCountryException();

        return countries.get(iso);
    }

    public static int getPositionOfCountryWithIsoCode(String iso) throws NotValidCountryException {

        // Same upper-casing as getCountryByIsoCode, so "al" and "AL" both give position 1.
        iso = iso.toUpperCase(Locale.ROOT);
        // Holds the index of the key currently being compared. It is incremented only after a
        // mismatch, so on a match it equals the number of keys that came before it.
        int count = 0;
        Iterator<String> iterator = countries.keySet().iterator();

        // Linear walk over the keys in insertion order. For "DZ": "AF" misses (count 1), "AL"
        // misses (count 2), then "DZ" matches and 2 is returned. The cost grows with the code's
        // position, and a code with no entry walks the whole table.
        while (true) {

            // Running out of keys means no match was found, so the sentinel is stored and the loop
            // is left for the check below to throw.
            if (!iterator.hasNext()) {
                count = COUNTRY_NOT_FOUND;
                break;
            }

            // Compares the already upper-cased argument with each stored key by exact string
            // equality.
            if (iterator.next().equals(iso))
                break;

            count++;
        }

        // Only the exhausted-iterator branch sets -1, so this check separates "not found" from
        // every real position, including 0 for "AF".
        if (count == COUNTRY_NOT_FOUND)
            throw new NotValidCountryException();

        return count;

    }

    /**
     * Reads the SIM's country through the TelephonyManager system service. The Android API gives
     * it as a lowercase two-letter code, which the lookups above accept because they upper-case
     * their argument first, e.g. "us" leads to the "US" entry.
     */
    public static String getDefaultCountryISO(Context c) {
        TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);

        // The value is returned without checking it against the table. A code with no entry
        // therefore fails only later, when it is passed to getCountryByIsoCode or
        // getPositionOfCountryWithIsoCode and they throw NotValidCountryException.
        String countryCodeValue = tm.getSimCountryIso();

        return countryCodeValue;
    }


}
