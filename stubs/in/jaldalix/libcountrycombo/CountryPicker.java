/* Stand-in for the maker's in.jaldalix.libcountrycombo library (not available): a dialog listing
 * countries that tells its listener which one was tapped. */
package in.jaldalix.libcountrycombo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog with a plain list of the countries handed to setCountriesList, each shown as
 * "Name (+dial code)". A tap calls the listener; closing the dialog is left to the listener.
 */
public class CountryPicker extends DialogFragment {

    private static final String ARG_TITLE = "dialogTitle";

    private List<Country> mCountries;
    private CountryPickerListener mListener;

    public static CountryPicker newInstance(String title) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        picker.setArguments(args);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        mListener = listener;
    }

    public void setCountriesList(List<Country> countries) {
        mCountries = countries;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getArguments().getString(ARG_TITLE));
        List<String> labels = new ArrayList<>();
        for (Country country : mCountries) {
            labels.add(country.getName() + " (" + country.getDialCode() + ")");
        }
        ListView listView = new ListView(getContext());
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, labels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Country country = mCountries.get(position);
                mListener.onSelectCountry(country.getName(), country.getCode(),
                        country.getDialCode(), country.getFlag());
            }
        });
        return listView;
    }
}
