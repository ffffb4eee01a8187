package com.selrifen.v5.model;

/**
 * One package of the payment config. packageId is the Google Play product id that is bought.
 */
public class PackagesModel {
    private final String packageId;
    private final String name;
    private final String price;
    private final String image;

    public PackagesModel(String packageId, String name, String price, String image) {
        this.packageId = packageId;
        this.name = name;
        this.price = price;
        this.image = image;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getImage() {
        return image;
    }
}
