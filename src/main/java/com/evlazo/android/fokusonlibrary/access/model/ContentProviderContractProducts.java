package com.evlazo.android.fokusonlibrary.access.model;

import android.net.Uri;
import android.provider.BaseColumns;

import com.evlazo.android.fokusonlibrary.access.contentprovider.FokusOnContentProvider;

/**
 * Contract for the products table. The column names mix camelCase with run-together words, and
 * queries must use these exact strings.
 */
public class ContentProviderContractProducts implements BaseColumns
{
    // **** database keys **** //
    /**
     * Database key for the starttime
     * Type: INTEGER
     */
    public static final String STARTTIME = "starttime";

    /**
     * Database key for the operator reference.
     * Type: VARCHAR
     */
    public static final String OPERATORREF = "operatorRef";

    /**
     * Database key for the variant reference.
     * Type: VARCHAR
     */
    public static final String VARIENTREF = "variantRef";

    /**
     * Variant name stored as text. Type: VARCHAR
     */
    public static final String VARIANTNAME = "variantName";

    /**
     * Database key for the product operator reference.
     * Type: INTEGER
     */
    public static final String PRODUCT_OPERATORREF = "productoperatorRef";

    /**
     * Database key for the product type.
     * Type: VARCHAR
     */
    public static final String PRODUCT_PRODUCTTYPE = "productproductType";

    /**
     * Count stored per product row. Type: INTEGER
     */
    public static final String COUNT = "count";
    /**
     * Database table name.
     */
    public static final String TABLE_NAME = "products";

    /**
     * Database table path.
     */
    public static final String PATH = TABLE_NAME;

    /**
     * Content URI of the table.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + FokusOnContentProvider.AUTHORITY + "/" + PATH);


    /**
     * Database create table command. VARCHAR is declared without a length, which SQLite accepts
     * because it does not enforce lengths. The string has no trailing semicolon, which is fine for
     * a single statement.
     */
    public static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE_NAME + " ("
                    + _ID + " INTEGER PRIMARY KEY  AUTOINCREMENT, "
                    + OPERATORREF + " VARCHAR, "
                    + STARTTIME + " INTEGER, "
                    + COUNT + " INTEGER, "
                    + VARIENTREF + " VARCHAR, "
                    + PRODUCT_OPERATORREF + " INTEGER, "
                    + PRODUCT_PRODUCTTYPE + " VARCHAR, "
                    + VARIANTNAME + " VARCHAR)";
    /**
     * Unlike the other contracts, these names have no table prefix, so in a join they may collide
     * with same-named columns. The field is not final, so the array can be replaced at runtime.
     */
    public static String[] PROJECTION = {
            _ID,
            OPERATORREF,
            STARTTIME,
            COUNT,
            VARIENTREF,
            PRODUCT_OPERATORREF,
            PRODUCT_PRODUCTTYPE,
            VARIANTNAME,

    };
}
