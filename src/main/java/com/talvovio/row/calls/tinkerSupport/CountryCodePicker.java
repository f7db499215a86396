/*
 * Dropdown spinner of countries taken from a string array resource, each entry split on commas
 * into ISO code, name and dialling code. The constructor builds 'Name (+code)' labels and
 * preselects the entry that matches the default locale's country, or the first entry if none does.
 * The getters map the selected position back to the parsed entry.
 */
package com.talvovio.row.calls.tinkerSupport;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.talvovio.row.calls.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A chooser of the country and its dialling code. The countries are the string array "countries",
 * each "ISO,Name,code"; the device's country is chosen at first.
 */
public class CountryCodePicker extends Spinner {
    private final List<String[]> countries = new ArrayList<>();

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs, Spinner.MODE_DROPDOWN);
        List<String> labels = new ArrayList<>();
        int selected = 0;
        for (String entry : context.getResources().getStringArray(R.array.countries)) {
            String[] country = entry.split(",");
            // If several entries share the ISO code, the last one wins; the comparison ignores
            // case.
            if (country[0].equalsIgnoreCase(Locale.getDefault().getCountry())) {
                selected = countries.size();
            }
            countries.add(country);
            // Example: 'FR,France,33' gives the label 'France (+33)'.
            labels.add(country[1] + " (+" + country[2] + ")");
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
        setSelection(selected);
    }

    public String getSelectedCountryCode() {
        return countries.get(getSelectedItemPosition())[2];
    }

    public String getSelectedCountryName() {
        return countries.get(getSelectedItemPosition())[1];
    }
}
