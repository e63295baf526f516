/*
 * Records an uploaded travel bill with the same (entry ID, file name) request, at the travel
 * images address.
 */
package com.Velrarex.satya.howell2;

import android.content.Context;

public class BWTravelImagesInsert extends BWConveyanceImagesInsert {

    BWTravelImagesInsert(Context ctx) {
        super(ctx, "http://service.example/Service1.svc/InsertTravelImages");
    }
}
