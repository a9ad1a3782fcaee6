/*
 * Each field holds a string resource id; the address text itself is read from the resources.
 */
package app.dialog;

import gmin.app.reservations.ts.free.R;

/**
 * Store web addresses that StoreLinker opens when the store app is missing; the package name is
 * appended to each.
 */
public abstract class StringIds
{
    public static final int storePubUrl = R.string.store_pub_url;
    public static final int storeDetailsUrl = R.string.store_details_url;
}
