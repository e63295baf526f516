/*
 * Records an uploaded purchase bill with the same (entry ID, file name) request, at the purchase
 * images address.
 */
package com.Velrarex.satya.howell2;

import android.content.Context;

public class BWPurchaseImagesInsert extends BWConveyanceImagesInsert {

    BWPurchaseImagesInsert(Context ctx) {
        super(ctx, "http://service.example/Service1.svc/InsertPurchaseImages");
    }
}
