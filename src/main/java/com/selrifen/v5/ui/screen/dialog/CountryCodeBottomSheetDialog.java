/*
 * Shows a searchable list of country codes in a bottom sheet and passes the row the user taps to a
 * registered listener. onCreateView loads the full default list, copies it into a second list that
 * the adapter displays, and adds a text watcher that rebuilds that second list on every edit. The
 * adapter and filterCountryCodes share that one list object, so filtering clears and refills it in
 * place and then notifies the adapter. onStart sets the sheet's peek height to 60% of the screen
 * and collapses it. A tap calls the listener, if one is set, and then dismisses the sheet.
 */
package com.selrifen.v5.ui.screen.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrifen.v5.R;
import com.selrifen.v5.adapter.PhoneCountryCodeAdapter;
import com.selrifen.v5.model.CountryCode;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class CountryCodeBottomSheetDialog extends BottomSheetDialogFragment {
    /**
     * Optional: when it is null a tap still dismisses the sheet, but no one receives the choice.
     */
    private OnCountryCodeSelectedListener listener;
    /**
     * Full source list, loaded on each view creation; filtering reads it and never changes it.
     */
    private List<CountryCode> countryCodes;
    /**
     * Must stay the same object that was given to the adapter; assigning a new list here would
     * leave the adapter drawing the old one.
     */
    private List<CountryCode> filteredCountryCodes;
    private PhoneCountryCodeAdapter adapter;


    public interface OnCountryCodeSelectedListener {
        void onCountryCodeSelected(CountryCode countryCode);
    }

    /**
     * Works before or after the sheet is shown, because the tap callback reads the field at click
     * time.
     */
    public void setOnCountryCodeSelectedListener(OnCountryCodeSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.com_gamota_bottom_sheet_country_code, container, false);
        
        countryCodes = CountryCode.getDefaultCountryCodes();
        // Initialize filtered list with all countries
        filteredCountryCodes = new ArrayList<>(countryCodes);
        
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_country_code);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new PhoneCountryCodeAdapter(filteredCountryCodes, country -> {
            if (listener != null) {
                listener.onCountryCodeSelected(country);
            }
            dismiss();
        });
        recyclerView.setAdapter(adapter);

        // Handle search input
        EditText searchInput = view.findViewById(R.id.search_country_code);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, including deleting back to an empty field, which brings
                // back the full list.
                filterCountryCodes(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
        if (dialog != null) {
            View bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setPeekHeight(getPeekHeight(), true);
                // Collapsed state makes the sheet open at the peek height instead of fully
                // expanded.
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
    }

    private int getPeekHeight() {
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Example: a 2400 px tall screen gives a peek of 1440 px; the cast drops any fraction.
        return (int) (screenHeight * 0.6);
    }

    private void filterCountryCodes(String query) {
        // Clears and refills the list the adapter holds, rather than replacing it.
        filteredCountryCodes.clear();
        if (query.isEmpty()) {
            filteredCountryCodes.addAll(countryCodes);
        } else {
            for (CountryCode country : countryCodes) {
                // Case-insensitive substring match on either the name or the code, so a query of
                // "84" keeps every entry whose code contains 84.
                if (country.getName().toLowerCase().contains(query.toLowerCase()) ||
                    country.getCode().toLowerCase().contains(query.toLowerCase())) {
                    filteredCountryCodes.add(country);
                }
            }
        }
        // Notifies a full data change, since any number of rows may have appeared or gone.
        adapter.notifyDataSetChanged();
    }
}
