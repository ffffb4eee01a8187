/*
 * Holds one dialling entry (display name, calling code with leading plus, flag emoji) as a small
 * read-only value, and supplies a built-in table of such entries through a static factory. The
 * factory builds a new ArrayList on every call and appends one entry per country, in the order
 * written in the source. No sort runs, so the insertion order is the only ordering. Instances have
 * no setters and no equals or hashCode, so two entries with the same values are still distinct
 * objects.
 */
package com.selrifen.v5.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Model class for country code information
 */
public class CountryCode {
    /**
     * Display name, stored exactly as passed. Nothing is trimmed, checked or normalised, so null
     * or empty names are kept as given.
     */
    private String name;
    /**
     * Calling code as text with a leading plus, for example "+44". It is not always digits only:
     * entries such as "+1-242" contain a hyphen. It is also not unique across the table, since
     * "+1" and "+7" each appear twice.
     */
    private String code;
    /**
     * Flag emoji written as two regional indicator symbols. Each symbol lies outside the Basic
     * Multilingual Plane and takes a surrogate pair, so String.length() is 4 for a flag like the
     * one for Canada, not 2.
     */
    private String flag;

    /**
     * Stores the three references without validation or copying. There are no setters, so an
     * instance's values never change after this runs, even though the fields are not final.
     */
    public CountryCode(String name, String code, String flag) {
        this.name = name;
        this.code = code;
        this.flag = flag;
    }

    /**
     * Returns the name held since construction. Within the default table this is the only field
     * that is unique per entry.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the code string unchanged, with the plus and any hyphen. Matching by string prefix
     * is ambiguous here: "+1" is a prefix of "+1-242", "+1-767" and every other "+1-" entry.
     * Lookups by exact value are ambiguous too, because of the shared "+1" and "+7" codes.
     */
    public String getCode() {
        return code;
    }

    /**
     * Returns the flag emoji unchanged. Text width and character counting should work in code
     * points, not chars, for the reason given on the field.
     */
    public String getFlag() {
        return flag;
    }

    /**
     * Get default list of country codes sorted by country name A-Z
     */
    public static List<CountryCode> getDefaultCountryCodes() {
        // A fresh list and fresh entry objects are built on each call. A caller can add, remove or
        // reorder its list without changing what later calls return. Because equals is not
        // overridden, an entry taken from one call is not found by contains() or indexOf() on a
        // list from another call. The table holds 194 entries.
        List<CountryCode> countries = new ArrayList<>();

        // Add countries sorted A-Z by name
        countries.add(new CountryCode("Afghanistan", "+93", "🇦🇫"));
        // Each add appends at the end, so a new country must be inserted at its alphabetical
        // position by hand. Appending it at the bottom would break the order that callers see.
        countries.add(new CountryCode("Albania", "+355", "🇦🇱"));
        countries.add(new CountryCode("Algeria", "+213", "🇩🇿"));
        countries.add(new CountryCode("Andorra", "+376", "🇦🇩"));
        countries.add(new CountryCode("Angola", "+244", "🇦🇴"));
        countries.add(new CountryCode("Argentina", "+54", "🇦🇷"));
        countries.add(new CountryCode("Armenia", "+374", "🇦🇲"));
        countries.add(new CountryCode("Australia", "+61", "🇦🇺"));
        countries.add(new CountryCode("Austria", "+43", "🇦🇹"));
        countries.add(new CountryCode("Azerbaijan", "+994", "🇦🇿"));
        // The Caribbean codes written as "+1-" plus three digits share the "+1" prefix with Canada
        // and the United States. Code that removes non-digits would turn "+1-242" into "1242",
        // while code that splits on the hyphen would get "+1" and "242".
        countries.add(new CountryCode("Bahamas", "+1-242", "🇧🇸"));
        countries.add(new CountryCode("Bahrain", "+973", "🇧🇭"));
        countries.add(new CountryCode("Bangladesh", "+880", "🇧🇩"));
        countries.add(new CountryCode("Belarus", "+375", "🇧🇾"));
        countries.add(new CountryCode("Belgium", "+32", "🇧🇪"));
        countries.add(new CountryCode("Belize", "+501", "🇧🇿"));
        countries.add(new CountryCode("Benin", "+229", "🇧🇯"));
        countries.add(new CountryCode("Bhutan", "+975", "🇧🇹"));
        countries.add(new CountryCode("Bolivia", "+591", "🇧🇴"));
        countries.add(new CountryCode("Bosnia and Herzegovina", "+387", "🇧🇦"));
        countries.add(new CountryCode("Botswana", "+267", "🇧🇼"));
        countries.add(new CountryCode("Brazil", "+55", "🇧🇷"));
        countries.add(new CountryCode("Brunei", "+673", "🇧🇳"));
        countries.add(new CountryCode("Bulgaria", "+359", "🇧🇬"));
        countries.add(new CountryCode("Burkina Faso", "+226", "🇧🇫"));
        countries.add(new CountryCode("Burundi", "+257", "🇧🇮"));
        countries.add(new CountryCode("Cambodia", "+855", "🇰🇭"));
        countries.add(new CountryCode("Cameroon", "+237", "🇨🇲"));
        // Canada and the United States both map to "+1". A lookup from code to country that keeps
        // only one value per key would keep whichever entry it meets last, which is the United
        // States at its later position.
        countries.add(new CountryCode("Canada", "+1", "🇨🇦"));
        countries.add(new CountryCode("Cape Verde", "+238", "🇨🇻"));
        countries.add(new CountryCode("Central African Republic", "+236", "🇨🇫"));
        countries.add(new CountryCode("Chad", "+235", "🇹🇩"));
        countries.add(new CountryCode("Chile", "+56", "🇨🇱"));
        countries.add(new CountryCode("China", "+86", "🇨🇳"));
        countries.add(new CountryCode("Colombia", "+57", "🇨🇴"));
        countries.add(new CountryCode("Comoros", "+269", "🇰🇲"));
        // The two Congo entries differ only in the bracketed suffix. "Congo (DRC)" comes first
        // because 'D' sorts before 'R' in the text inside the brackets.
        countries.add(new CountryCode("Congo (DRC)", "+243", "🇨🇩"));
        countries.add(new CountryCode("Congo (Republic)", "+242", "🇨🇬"));
        countries.add(new CountryCode("Costa Rica", "+506", "🇨🇷"));
        countries.add(new CountryCode("Croatia", "+385", "🇭🇷"));
        countries.add(new CountryCode("Cuba", "+53", "🇨🇺"));
        countries.add(new CountryCode("Cyprus", "+357", "🇨🇾"));
        countries.add(new CountryCode("Czech Republic", "+420", "🇨🇿"));
        countries.add(new CountryCode("Denmark", "+45", "🇩🇰"));
        countries.add(new CountryCode("Djibouti", "+253", "🇩🇯"));
        countries.add(new CountryCode("Dominica", "+1-767", "🇩🇲"));
        countries.add(new CountryCode("Dominican Republic", "+1-809", "🇩🇴"));
        countries.add(new CountryCode("Ecuador", "+593", "🇪🇨"));
        countries.add(new CountryCode("Egypt", "+20", "🇪🇬"));
        countries.add(new CountryCode("El Salvador", "+503", "🇸🇻"));
        countries.add(new CountryCode("Equatorial Guinea", "+240", "🇬🇶"));
        countries.add(new CountryCode("Eritrea", "+291", "🇪🇷"));
        countries.add(new CountryCode("Estonia", "+372", "🇪🇪"));
        countries.add(new CountryCode("Eswatini", "+268", "🇸🇿"));
        countries.add(new CountryCode("Ethiopia", "+251", "🇪🇹"));
        countries.add(new CountryCode("Fiji", "+679", "🇫🇯"));
        countries.add(new CountryCode("Finland", "+358", "🇫🇮"));
        countries.add(new CountryCode("France", "+33", "🇫🇷"));
        countries.add(new CountryCode("Gabon", "+241", "🇬🇦"));
        countries.add(new CountryCode("Gambia", "+220", "🇬🇲"));
        countries.add(new CountryCode("Georgia", "+995", "🇬🇪"));
        countries.add(new CountryCode("Germany", "+49", "🇩🇪"));
        countries.add(new CountryCode("Ghana", "+233", "🇬🇭"));
        countries.add(new CountryCode("Greece", "+30", "🇬🇷"));
        countries.add(new CountryCode("Grenada", "+1-473", "🇬🇩"));
        countries.add(new CountryCode("Guatemala", "+502", "🇬🇹"));
        // A plain name sorts before a longer name that starts with it, so "Guinea" is added before
        // "Guinea-Bissau". "Dominica" and "Dominican Republic" follow the same rule.
        countries.add(new CountryCode("Guinea", "+224", "🇬🇳"));
        countries.add(new CountryCode("Guinea-Bissau", "+245", "🇬🇼"));
        countries.add(new CountryCode("Guyana", "+592", "🇬🇾"));
        countries.add(new CountryCode("Haiti", "+509", "🇭🇹"));
        countries.add(new CountryCode("Honduras", "+504", "🇭🇳"));
        countries.add(new CountryCode("Hong Kong", "+852", "🇭🇰"));
        countries.add(new CountryCode("Hungary", "+36", "🇭🇺"));
        countries.add(new CountryCode("Iceland", "+354", "🇮🇸"));
        countries.add(new CountryCode("India", "+91", "🇮🇳"));
        countries.add(new CountryCode("Indonesia", "+62", "🇮🇩"));
        countries.add(new CountryCode("Iran", "+98", "🇮🇷"));
        countries.add(new CountryCode("Iraq", "+964", "🇮🇶"));
        countries.add(new CountryCode("Ireland", "+353", "🇮🇪"));
        countries.add(new CountryCode("Israel", "+972", "🇮🇱"));
        countries.add(new CountryCode("Italy", "+39", "🇮🇹"));
        countries.add(new CountryCode("Jamaica", "+1-876", "🇯🇲"));
        countries.add(new CountryCode("Japan", "+81", "🇯🇵"));
        countries.add(new CountryCode("Jordan", "+962", "🇯🇴"));
        // Kazakhstan and Russia both map to "+7". As with "+1", code alone cannot tell the two
        // entries apart, so any reverse lookup has to choose one or return both.
        countries.add(new CountryCode("Kazakhstan", "+7", "🇰🇿"));
        countries.add(new CountryCode("Kenya", "+254", "🇰🇪"));
        countries.add(new CountryCode("Kiribati", "+686", "🇰🇮"));
        // Names use a bracketed qualifier after the common word, so both Koreas sort under K next
        // to each other instead of under N and S.
        countries.add(new CountryCode("Korea (North)", "+850", "🇰🇵"));
        countries.add(new CountryCode("Korea (South)", "+82", "🇰🇷"));
        countries.add(new CountryCode("Kuwait", "+965", "🇰🇼"));
        countries.add(new CountryCode("Kyrgyzstan", "+996", "🇰🇬"));
        countries.add(new CountryCode("Laos", "+856", "🇱🇦"));
        countries.add(new CountryCode("Latvia", "+371", "🇱🇻"));
        countries.add(new CountryCode("Lebanon", "+961", "🇱🇧"));
        countries.add(new CountryCode("Lesotho", "+266", "🇱🇸"));
        countries.add(new CountryCode("Liberia", "+231", "🇱🇷"));
        countries.add(new CountryCode("Libya", "+218", "🇱🇾"));
        countries.add(new CountryCode("Liechtenstein", "+423", "🇱🇮"));
        countries.add(new CountryCode("Lithuania", "+370", "🇱🇹"));
        countries.add(new CountryCode("Luxembourg", "+352", "🇱🇺"));
        countries.add(new CountryCode("Madagascar", "+261", "🇲🇬"));
        countries.add(new CountryCode("Malawi", "+265", "🇲🇼"));
        countries.add(new CountryCode("Malaysia", "+60", "🇲🇾"));
        countries.add(new CountryCode("Maldives", "+960", "🇲🇻"));
        countries.add(new CountryCode("Mali", "+223", "🇲🇱"));
        countries.add(new CountryCode("Malta", "+356", "🇲🇹"));
        countries.add(new CountryCode("Marshall Islands", "+692", "🇲🇭"));
        countries.add(new CountryCode("Mauritania", "+222", "🇲🇷"));
        countries.add(new CountryCode("Mauritius", "+230", "🇲🇺"));
        countries.add(new CountryCode("Mexico", "+52", "🇲🇽"));
        countries.add(new CountryCode("Micronesia", "+691", "🇫🇲"));
        countries.add(new CountryCode("Moldova", "+373", "🇲🇩"));
        countries.add(new CountryCode("Monaco", "+377", "🇲🇨"));
        countries.add(new CountryCode("Mongolia", "+976", "🇲🇳"));
        countries.add(new CountryCode("Montenegro", "+382", "🇲🇪"));
        countries.add(new CountryCode("Morocco", "+212", "🇲🇦"));
        countries.add(new CountryCode("Mozambique", "+258", "🇲🇿"));
        countries.add(new CountryCode("Myanmar (Burma)", "+95", "🇲🇲"));
        countries.add(new CountryCode("Namibia", "+264", "🇳🇦"));
        countries.add(new CountryCode("Nauru", "+674", "🇳🇷"));
        countries.add(new CountryCode("Nepal", "+977", "🇳🇵"));
        countries.add(new CountryCode("Netherlands", "+31", "🇳🇱"));
        countries.add(new CountryCode("New Zealand", "+64", "🇳🇿"));
        countries.add(new CountryCode("Nicaragua", "+505", "🇳🇮"));
        countries.add(new CountryCode("Niger", "+227", "🇳🇪"));
        countries.add(new CountryCode("Nigeria", "+234", "🇳🇬"));
        countries.add(new CountryCode("North Macedonia", "+389", "🇲🇰"));
        countries.add(new CountryCode("Norway", "+47", "🇳🇴"));
        countries.add(new CountryCode("Oman", "+968", "🇴🇲"));
        countries.add(new CountryCode("Pakistan", "+92", "🇵🇰"));
        countries.add(new CountryCode("Palau", "+680", "🇵🇼"));
        countries.add(new CountryCode("Palestine", "+970", "🇵🇸"));
        countries.add(new CountryCode("Panama", "+507", "🇵🇦"));
        countries.add(new CountryCode("Papua New Guinea", "+675", "🇵🇬"));
        countries.add(new CountryCode("Paraguay", "+595", "🇵🇾"));
        countries.add(new CountryCode("Peru", "+51", "🇵🇪"));
        countries.add(new CountryCode("Philippines", "+63", "🇵🇭"));
        countries.add(new CountryCode("Poland", "+48", "🇵🇱"));
        countries.add(new CountryCode("Portugal", "+351", "🇵🇹"));
        countries.add(new CountryCode("Qatar", "+974", "🇶🇦"));
        countries.add(new CountryCode("Romania", "+40", "🇷🇴"));
        countries.add(new CountryCode("Russia", "+7", "🇷🇺"));
        countries.add(new CountryCode("Rwanda", "+250", "🇷🇼"));
        // The "Saint" names are placed by their first differing letter, K before L before V. They
        // come before "Samoa" because 'i' sorts before 'm' in the third letter.
        countries.add(new CountryCode("Saint Kitts and Nevis", "+1-869", "🇰🇳"));
        countries.add(new CountryCode("Saint Lucia", "+1-758", "🇱🇨"));
        countries.add(new CountryCode("Saint Vincent and the Grenadines", "+1-784", "🇻🇨"));
        countries.add(new CountryCode("Samoa", "+685", "🇼🇸"));
        // "San Marino" comes before "Sao Tome and Principe", which comes before "Saudi Arabia",
        // because the third letters n, o and u are in that order.
        countries.add(new CountryCode("San Marino", "+378", "🇸🇲"));
        countries.add(new CountryCode("Sao Tome and Principe", "+239", "🇸🇹"));
        countries.add(new CountryCode("Saudi Arabia", "+966", "🇸🇦"));
        countries.add(new CountryCode("Senegal", "+221", "🇸🇳"));
        countries.add(new CountryCode("Serbia", "+381", "🇷🇸"));
        countries.add(new CountryCode("Seychelles", "+248", "🇸🇨"));
        countries.add(new CountryCode("Sierra Leone", "+232", "🇸🇱"));
        countries.add(new CountryCode("Singapore", "+65", "🇸🇬"));
        countries.add(new CountryCode("Slovakia", "+421", "🇸🇰"));
        countries.add(new CountryCode("Slovenia", "+386", "🇸🇮"));
        countries.add(new CountryCode("Solomon Islands", "+677", "🇸🇧"));
        countries.add(new CountryCode("Somalia", "+252", "🇸🇴"));
        countries.add(new CountryCode("South Africa", "+27", "🇿🇦"));
        countries.add(new CountryCode("South Sudan", "+211", "🇸🇸"));
        countries.add(new CountryCode("Spain", "+34", "🇪🇸"));
        countries.add(new CountryCode("Sri Lanka", "+94", "🇱🇰"));
        countries.add(new CountryCode("Sudan", "+249", "🇸🇩"));
        countries.add(new CountryCode("Suriname", "+597", "🇸🇷"));
        countries.add(new CountryCode("Sweden", "+46", "🇸🇪"));
        countries.add(new CountryCode("Switzerland", "+41", "🇨🇭"));
        countries.add(new CountryCode("Syria", "+963", "🇸🇾"));
        countries.add(new CountryCode("Taiwan", "+886", "🇹🇼"));
        countries.add(new CountryCode("Tajikistan", "+992", "🇹🇯"));
        countries.add(new CountryCode("Tanzania", "+255", "🇹🇿"));
        countries.add(new CountryCode("Thailand", "+66", "🇹🇭"));
        countries.add(new CountryCode("Timor-Leste", "+670", "🇹🇱"));
        countries.add(new CountryCode("Togo", "+228", "🇹🇬"));
        countries.add(new CountryCode("Tonga", "+676", "🇹🇴"));
        countries.add(new CountryCode("Trinidad and Tobago", "+1-868", "🇹🇹"));
        countries.add(new CountryCode("Tunisia", "+216", "🇹🇳"));
        countries.add(new CountryCode("Turkey", "+90", "🇹🇷"));
        countries.add(new CountryCode("Turkmenistan", "+993", "🇹🇲"));
        countries.add(new CountryCode("Tuvalu", "+688", "🇹🇻"));
        countries.add(new CountryCode("Uganda", "+256", "🇺🇬"));
        countries.add(new CountryCode("Ukraine", "+380", "🇺🇦"));
        countries.add(new CountryCode("United Arab Emirates", "+971", "🇦🇪"));
        countries.add(new CountryCode("United Kingdom", "+44", "🇬🇧"));
        // This is the second "+1" entry. Any code that picks the first match by code when the list
        // is scanned in order gets Canada, not the United States.
        countries.add(new CountryCode("United States", "+1", "🇺🇸"));
        countries.add(new CountryCode("Uruguay", "+598", "🇺🇾"));
        countries.add(new CountryCode("Uzbekistan", "+998", "🇺🇿"));
        countries.add(new CountryCode("Vanuatu", "+678", "🇻🇺"));
        countries.add(new CountryCode("Vatican City", "+379", "🇻🇦"));
        countries.add(new CountryCode("Venezuela", "+58", "🇻🇪"));
        countries.add(new CountryCode("Vietnam", "+84", "🇻🇳"));
        countries.add(new CountryCode("Yemen", "+967", "🇾🇪"));
        countries.add(new CountryCode("Zambia", "+260", "🇿🇲"));
        countries.add(new CountryCode("Zimbabwe", "+263", "🇿🇼"));

        // The returned ArrayList is mutable and owned by the caller, and nothing here keeps a
        // reference to it.
        return countries;
    }
}
