// Stand-in for Google Analytics v4 (play-services-analytics), which no served registry has.
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders of analytics hits; each builds a map of hit parameters.
 */
public class HitBuilders {

    /** Common part of the hit builders. */
    protected static class HitBuilder<T extends HitBuilder> {
        private final Map<String, String> map = new HashMap<String, String>();
        private int productCount = 0;

        /** Sets a hit parameter. */
        @SuppressWarnings("unchecked")
        public final T set(String key, String value) {
            map.put(key, value);
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T setCustomDimension(int index, String dimension) {
            set("&cd" + index, dimension);
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T setProductAction(ProductAction action) {
            set("&pa", action.getAction());
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T addProduct(Product product) {
            productCount++;
            set("&pr" + productCount + "nm", product.getName());
            return (T) this;
        }

        /** Returns the hit parameters. */
        public Map<String, String> build() {
            return new HashMap<String, String>(map);
        }
    }

    /** Builds a screen view hit. */
    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            set("&t", "screenview");
        }
    }

    /** Builds an event hit. */
    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            set("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }

        public EventBuilder setValue(long value) {
            return set("&ev", Long.toString(value));
        }
    }
}
