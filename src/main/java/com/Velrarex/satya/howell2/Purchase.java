/*
 * Lists purchases with Advance's loading and row extras; only the adapter differs, showing ID,
 * site, amount and remarks through CustomListPurchases.
 */
package com.Velrarex.satya.howell2;

import android.widget.ArrayAdapter;

public class Purchase extends Advance {

    public Purchase() {
        super("http://service.example/Service1.svc/GetPurchasesByEmpID/?E=", "Purchases", PurchaseEdit.class, PurchaseAdd.class);
    }

    @Override
    ArrayAdapter<String> adapter() {
        return new CustomListPurchases(this, column("ID"), column("Site"), column("Amount"), column("Remarks"));
    }
}
