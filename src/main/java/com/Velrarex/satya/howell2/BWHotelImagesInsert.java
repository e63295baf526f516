/*
 * Records an uploaded hotel bill with the same (entry ID, file name) request, at the hotel images
 * address.
 */
package com.Velrarex.satya.howell2;

import android.content.Context;

public class BWHotelImagesInsert extends BWConveyanceImagesInsert {

    BWHotelImagesInsert(Context ctx) {
        super(ctx, "http://service.example/Service1.svc/InsertHotelBillImages");
    }
}
