/*
 * Stores products in the local products content provider, asks the portal for the customer's
 * product subscriptions, and compares two product lists. The local methods convert through
 * ProductTransformer and return row ids or counts from the ContentResolver. The subscription load
 * only enqueues a Volley request, whose result reaches the caller's listeners later. The list
 * comparison uses Product equality and does not look at element order.
 */
package com.evlazo.android.fokusonlibrary.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.evlazo.android.fokusonlibrary.access.http.GsonRequest;
import com.evlazo.android.fokusonlibrary.access.http.VolleyQueueSingleton;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractProducts;
import com.evlazo.android.fokusonlibrary.access.model.HttpProductSubscriptionRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpProductSubscriptionResponse;
import com.evlazo.android.fokusonlibrary.model.Product;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.transformer.ProductTransformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductService extends BaseService {

    private Context mContext;


    public ProductService(Context context) {
        this.mContext = context;
    }

    public long insertProduct(Product product) {
        ProductTransformer productTransformer = new ProductTransformer();
        ContentValues values = productTransformer.productToContentValues(product);

        Uri insertedProduct = mContext.getContentResolver().insert(ContentProviderContractProducts.CONTENT_URI, values);
        // The new row id is taken from the last path segment of the Uri that the provider returns.
        return Long.valueOf(insertedProduct.getLastPathSegment());
    }

    public int updateProduct(Product product) {
        ProductTransformer productTransformer = new ProductTransformer();
        ContentValues values = productTransformer.productToContentValues(product);

        String selection = "_id=?";
        // Rows are matched by the local _id, so the product must carry the id it got from
        // insertProduct.
        String[] selectionArgs = {product.getId() + ""};

        return mContext.getContentResolver().update(ContentProviderContractProducts.CONTENT_URI, values, selection, selectionArgs);
    }

    public int deleteAllProducts() {
        return mContext.getContentResolver().delete(ContentProviderContractProducts.CONTENT_URI, null, null);
    }

    public List<Product> getProducts() {
        Cursor productCursor = mContext.getContentResolver().query(ContentProviderContractProducts.CONTENT_URI,
                ContentProviderContractProducts.PROJECTION,
                null,
                null,
                null);

        ProductTransformer productTransformer = new ProductTransformer();
        ArrayList<Product> productArrayList = new ArrayList<>();

        // Every row is mapped in cursor order; with no rows the result is an empty list, not null.
        while (productCursor.moveToNext()) {
            Product product = productTransformer.cursorToProduct(productCursor);
            productArrayList.add(product);
        }

        productCursor.close();

        return productArrayList;
    }

    /**
     * Load the products (active) subscriptions by customer
     */
    public void loadProductSubscriptions(
            GsonRequest.SuccessListener<HttpProductSubscriptionResponse[], HttpProductSubscriptionRequest> responseListener,
            Response.ErrorListener errorListener) {

        HttpProductSubscriptionRequest litportalRequest = new HttpProductSubscriptionRequest();

        SettingService settingService = new SettingService(mContext);
        Setting setting = settingService.getSetting();
        String url = setting.getPortalClientUrl() + "/auth/rs/customer/productSubscriptions";

        User user = new UserService(mContext).getActiveUser();

        Map<String, String> parameters = new HashMap<>();
        // An empty product type is sent, and includeInactive is false, so only active
        // subscriptions are asked for.
        parameters.put("productType","");
        parameters.put("includeInactive","false");


        litportalRequest.setUrl(url);
        GsonRequest<HttpProductSubscriptionResponse[], HttpProductSubscriptionRequest> request =
                new GsonRequest<>(
                        Request.Method.GET,
                        litportalRequest,
                        HttpProductSubscriptionResponse[].class,
                        responseListener,
                        errorListener,
                        parameters,
                        user);

        // The request only goes on the shared queue; this method returns before any response
        // arrives.
        VolleyQueueSingleton.getInstance(mContext).getRequestQueue().add(request);

    }

    public boolean equalProductLists(List<Product> one, List<Product> two){
        // The same reference, including both lists being null, counts as equal; exactly one null
        // counts as unequal.
        if (one == two) return true;
        if (one == null || two == null) return false;
        if (one.size() != two.size()) return false;

        List<Product> result = new ArrayList<>(one);
        // Elements of one that have an equal element in two are removed, so [A, B] against [B, A]
        // leaves nothing and counts as equal regardless of order.
        result.removeAll(two);

        return (result.size() > 0) ? false : true;
    }
}
