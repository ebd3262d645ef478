/*
 * Holds one product subscription as parsed from the backend JSON, with getters only. Fields that
 * describe the subscription sit at the top level. The subscribed product is a nested Product,
 * whose productType is the string matched against ProductType names.
 */
package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Representation of one product subscription of the customer in the JSON response
 */
@SuppressWarnings("serial")
public class HttpProductSubscriptionResponse extends HttpBaseResponse {

    /**
     * count is a primitive long, so a missing value reads 0.
     */
    private long count;
    private String operatorRef;
    /**
     * startTime stays the backend's raw string; nothing here parses it into a date.
     */
    private String startTime;
    private String variantName;
    private String variantRef;
    private Product product;

    public long getCount() {
        return count;
    }

    public String getOperatorRef() {
        return operatorRef;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getVariantName() {
        return variantName;
    }

    public String getVariantRef() {
        return variantRef;
    }

    public Product getProduct() {
        return product;
    }

    /**
     * The subscribed product; productType is matched against ProductType names.
     */
    public class Product {
        /**
         * This operatorRef belongs to the product and is separate from the subscription's
         * operatorRef field above.
         */
        private String operatorRef;
        private String productType;

        public String getOperatorRef() {
            return operatorRef;
        }

        public String getProductType() {
            return productType;
        }
    }
}
