/*
 * Supplies one grid cell per payment package, reusing a recycled cell when the grid offers one and
 * loading each package image through the Picasso instance the caller passes in.
 */
package com.selrifen.v5.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrifen.v5.R;
import com.selrifen.v5.model.PackagesModel;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Grid cells of the payment packages: image, name and price. Position i is packages.get(i).
 */
public class PackagesGridAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Kept by reference, so the caller must call notifyDataSetChanged after changing the list.
     */
    private final List<PackagesModel> packages;
    private final Picasso picasso;

    public PackagesGridAdapter(Context context, List<PackagesModel> packages, Picasso picasso) {
        this.context = context;
        this.packages = packages;
        this.picasso = picasso;
    }

    @Override
    public int getCount() {
        return packages.size();
    }

    @Override
    public Object getItem(int position) {
        return packages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it follows the cell, not the package, when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated with attachToRoot false because the grid adds the returned view itself.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.com_gamota_item_package, parent, false);
        PackagesModel model = packages.get(position);
        ImageView image = view.findViewById(R.id.com_gamota_package_image);
        TextView name = view.findViewById(R.id.com_gamota_package_name);
        TextView price = view.findViewById(R.id.com_gamota_package_price);
        // A package without an image clears the recycled cell's picture.
        picasso.load(TextUtils.isEmpty(model.getImage()) ? null : model.getImage()).into(image);
        // Name and price are set on every bind, so a recycled cell keeps nothing from its previous
        // package.
        name.setText(model.getName());
        price.setText(model.getPrice());
        return view;
    }
}
