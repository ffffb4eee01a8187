/*
 * Binds each CountryCode to a row of three text views and reports the tapped row's entry through
 * the listener given at construction.
 */
package com.selrifen.v5.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selrifen.v5.R;
import com.selrifen.v5.model.CountryCode;

import java.util.List;

/**
 * Rows of flag, country name and dialling code. The list is shown as given, so a caller that
 * filters it in place only has to notify the adapter.
 */
public class PhoneCountryCodeAdapter extends RecyclerView.Adapter<PhoneCountryCodeAdapter.ViewHolder> {
    private final List<CountryCode> countryCodes;
    /**
     * Must not be null, since every row click calls it directly.
     */
    private final OnCountryCodeClickListener listener;

    public interface OnCountryCodeClickListener {
        void onCountryCodeClick(CountryCode countryCode);
    }

    public PhoneCountryCodeAdapter(List<CountryCode> countryCodes, OnCountryCodeClickListener listener) {
        this.countryCodes = countryCodes;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, as RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.com_gamota_item_country_code, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Final so the click listener captures this row's entry at bind time, not whatever the
        // position holds later.
        final CountryCode countryCode = countryCodes.get(position);
        holder.flag.setText(countryCode.getFlag());
        holder.name.setText(countryCode.getName());
        holder.code.setText(countryCode.getCode());
        // Set again on each bind, so a recycled row reports its current country and not the one it
        // showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCountryCodeClick(countryCode);
            }
        });
    }

    @Override
    public int getItemCount() {
        return countryCodes.size();
    }

    /**
     * Looks up the three views once, when the row is inflated, so binding needs no findViewById
     * calls.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView flag, name, code;

        ViewHolder(View itemView) {
            super(itemView);
            flag = itemView.findViewById(R.id.com_gamota_country_flag);
            name = itemView.findViewById(R.id.com_gamota_country_name);
            code = itemView.findViewById(R.id.com_gamota_country_code);
        }
    }
}
