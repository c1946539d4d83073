// Stand-in for Google Analytics v4 (play-services-analytics), which no served registry has.
package com.google.android.gms.analytics.ecommerce;

/**
 * A product of an ecommerce hit.
 */
public class Product {
    private String id;
    private String name;
    private String category;
    private String variant;
    private double price;
    private int quantity;

    public Product setId(String id) {
        this.id = id;
        return this;
    }

    public Product setName(String name) {
        this.name = name;
        return this;
    }

    public Product setCategory(String category) {
        this.category = category;
        return this;
    }

    public Product setVariant(String variant) {
        this.variant = variant;
        return this;
    }

    public Product setPrice(double price) {
        this.price = price;
        return this;
    }

    public Product setQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }

    /** Returns the product name. */
    public String getName() {
        return name;
    }
}
