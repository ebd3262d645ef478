/*
 * Defines the contract for a key/value properties table reached through the content provider:
 * column keys, table name, URI path, a content URI built from FokusOnContentProvider.AUTHORITY,
 * the create statement and a default projection.
 */
package com.evlazo.android.fokusonlibrary.access.model;

import android.net.Uri;
import android.provider.BaseColumns;

import com.evlazo.android.fokusonlibrary.access.contentprovider.FokusOnContentProvider;

public class ContentProviderContractProperties implements BaseColumns
{

    /**
     * Database key for the sort order.
     * Type: INTEGER
     */
    public static final String SORT_ORDER = "sort_order";
    /**
     * Key and value are both untyped VARCHAR columns with no uniqueness constraint, so the same
     * key may be stored in several rows.
     */
    public static final String KEY = "property_key";
    public static final String VALUE = "property_value";

    /**
     * Differs from PATH, so SQL uses this name while URIs use PATH; the create statement adds IF
     * NOT EXISTS, so rerunning it leaves an existing table as it is.
     */
    public static final String TABLE_NAME = "systemproperties";

    /**
     * Database table path.
     */
    public static final String PATH = "properties";

    /**
     * Content URI of the table.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + FokusOnContentProvider.AUTHORITY + "/" + PATH);

    /**
     * Database create table command
     */
    public static final String TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    KEY + " VARCHAR, " +
                    VALUE + " VARCHAR, " +
                    SORT_ORDER + " INTEGER" +
                    ")";

    /**
     * default query projection
     */
    public static String[] PROJECTION = {
            TABLE_NAME + "." + _ID,
            TABLE_NAME + "." + KEY,
            TABLE_NAME + "." + VALUE,
            TABLE_NAME + "." + SORT_ORDER,
    };

}
