/* Stand-in for the maker's in.jaldalix.libcountrycombo library (not available): the callback that
 * CountryPicker calls when a country is tapped. */
package in.jaldalix.libcountrycombo;

/**
 * Told which country the user tapped in a CountryPicker.
 */
public interface CountryPickerListener {

    void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
