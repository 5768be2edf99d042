/* Stand-in for the maker's in.jaldalix.libcountrycombo library (not available): a country with its
 * ISO code, name and dial code, built from libphonenumber's supported regions and Locale names. */
package in.jaldalix.libcountrycombo;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A country as the phone screens show it: display name, ISO-3166 alpha-2 code and "+" dial code.
 * The list of countries is every region libphonenumber can parse numbers for, so each listed
 * dial code is one the phone validation accepts.
 */
public class Country {

    private final String mName;
    private final String mCode;
    private final String mDialCode;

    Country(String name, String code, String dialCode) {
        mName = name;
        mCode = code;
        mDialCode = dialCode;
    }

    /**
     * Every supported country, sorted by display name in the default locale.
     */
    public static List<Country> getAllCountries() {
        List<Country> countries = new ArrayList<>();
        for (String region : PhoneNumberUtil.getInstance().getSupportedRegions()) {
            countries.add(getCountryByISO(region));
        }
        final Collator collator = Collator.getInstance();
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country a, Country b) {
                return collator.compare(a.getName(), b.getName());
            }
        });
        return countries;
    }

    /**
     * The country of the SIM card; without a SIM country the default locale's country is used.
     * Returns null when neither names a supported country.
     */
    public static Country getCountryFromSIM(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = telephonyManager.getSimCountryIso();
        if (TextUtils.isEmpty(iso)) {
            iso = Locale.getDefault().getCountry();
        }
        return getCountryByISO(iso);
    }

    /**
     * The country with this ISO-3166 alpha-2 code (any case), or null if libphonenumber has no dial
     * code for it.
     */
    public static Country getCountryByISO(String iso) {
        // The SIM gives its code in lower case, while libphonenumber's regions are upper case.
        String code = iso.toUpperCase(Locale.US);
        int dialCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(code);
        if (dialCode == 0) {
            return null;
        }
        String name = new Locale("", code).getDisplayCountry();
        return new Country(name, code, "+" + dialCode);
    }

    public String getName() {
        return mName;
    }

    /** The ISO-3166 alpha-2 code, upper case. */
    public String getCode() {
        return mCode;
    }

    /** The dial code with its leading "+", e.g. "+1". */
    public String getDialCode() {
        return mDialCode;
    }

    /**
     * No flag art comes with this stand-in; 0 makes ImageView.setImageResource show nothing.
     */
    public int getFlag() {
        return 0;
    }
}
