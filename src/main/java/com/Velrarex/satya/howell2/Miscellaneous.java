/*
 * Lists miscellaneous entries: Advance unchanged but for its service URL, the Misc array and its
 * screens.
 */
package com.Velrarex.satya.howell2;

public class Miscellaneous extends Advance {

    public Miscellaneous() {
        super("http://service.example/Service1.svc/GetMiscByEmpID/?E=", "Misc", MiscellaneousEdit.class, MiscellaneousAdd.class);
    }
}
