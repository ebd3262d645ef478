/*
 * Maps products between three forms: the Product model, ContentValues rows for storage, and cursor
 * rows read back. It also converts an array of subscription responses from an HTTP call into
 * products. productToContentValues and cursorToProduct use the same column names, so a stored
 * product reads back with the same fields plus its _id. The response conversion builds one product
 * per entry and drops any entry whose start time fails to parse.
 */
package com.evlazo.android.fokusonlibrary.transformer;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.evlazo.android.fokusonlibrary.access.model.HttpProductSubscriptionResponse;
import com.evlazo.android.fokusonlibrary.model.Product;
import com.evlazo.android.fokusonlibrary.util.Util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class ProductTransformer {

	private final static String TAG = ProductTransformer.class.getSimpleName();

	public ContentValues productToContentValues(Product product) {
		// The _id column isn't written, so the database assigns it, and cursorToProduct reads it
		// back.
		ContentValues contentValues = new ContentValues();

		contentValues.put("count", product.getCount());
		contentValues.put("operatorRef", product.getOperatorRef());
		contentValues.put("productoperatorRef", product.getProductOperatorRef());
		contentValues.put("productproductType", product.getProductProductType());
		contentValues.put("starttime", product.getStartTime());
		contentValues.put("variantName", product.getVariantName());
		contentValues.put("variantRef", product.getVariantRef());

		return contentValues;
	}

	public Product cursorToProduct(Cursor cursor) {
		// Reads the row the cursor already points at without moving it. Every listed column must
		// be in the cursor's projection, since getColumnIndex returns -1 for a missing one.
		Product product = new Product();

		product.setCount(cursor.getLong(cursor.getColumnIndex("count")));
		product.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		product.setOperatorRef(cursor.getString(cursor.getColumnIndex("operatorRef")));
		product.setProductOperatorRef(cursor.getString(cursor.getColumnIndex("productoperatorRef")));
		product.setProductProductType(cursor.getString(cursor.getColumnIndex("productproductType")));
		product.setStartTime(cursor.getLong(cursor.getColumnIndex("starttime")));
		product.setVariantName(cursor.getString(cursor.getColumnIndex("variantName")));
		product.setVariantRef(cursor.getString(cursor.getColumnIndex("variantRef")));

		return product;
	}

	public List<Product> HttpProductSubscriptionResponseToProductList(HttpProductSubscriptionResponse[] input) {
		List<Product> output = new ArrayList<Product>();

		Product product = null;
		for (HttpProductSubscriptionResponse entry : input) {
			product = new Product();
			try {
				product.setCount(entry.getCount());
				// A missing operator reference is stored as an empty string rather than null.
				if (entry.getOperatorRef() == null) {
					product.setOperatorRef("");
				} else {
					product.setOperatorRef(entry.getOperatorRef());
				}
				product.setProductOperatorRef(entry.getProduct().getOperatorRef());
				product.setProductProductType(entry.getProduct().getProductType());
				// A missing start time becomes 0. A present one is parsed, and if that throws, the
				// catch below skips the whole entry, so the output list can be shorter than the
				// input array.
				if (entry.getStartTime() != null) {
					product.setStartTime(Util.parseDateTime(entry.getStartTime()));
				} else {
					product.setStartTime(0);
				}
				product.setVariantName(entry.getVariantName());
				product.setVariantRef(entry.getVariantRef());

				output.add(product);
			} catch (ParseException e) {
				Log.e(TAG, "Could not parse date: " + entry.getStartTime(), e);
			}
		}

		return output;
	}
}
