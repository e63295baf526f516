/*
 * Robolectric tests take the conveyance, advance, miscellaneous, purchase and travel modules
 * through one shared round trip in addSubmitOpenDelete: from the list screen, add an entry, check
 * it stored and on its edit screen, submit, reopen it from the list and delete it. Each test
 * passes its own screen classes and view ids, plus two Step callbacks, one that fills the add
 * screen and one that checks the reopened edit screen. listed and firstSite wait on adapters that
 * fill asynchronously. Hotel has no add path, and the last tests check refusals and a stopped
 * service.
 */
package com.Velrarex.satya.howell2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest extends AppTestBase {

    /**
     * One action on a screen, written as a lambda by each test; it may throw so that assertions
     * and waits can sit inside it.
     */
    interface Step {
        void on(Activity screen) throws Exception;
    }

    /**
     * Waits until the list view's adapter exists and holds exactly count rows, then returns the
     * view.
     */
    static ListView listed(Activity list, int count) throws InterruptedException {
        ListView rows = list.findViewById(R.id.listview);
        idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == count);
        return rows;
    }

    // Picks the first site of the first state once the service's sites are in
    static final Step firstSite = add -> {
        Spinner sites = add.findViewById(R.id.spnrSite);
        // Nothing is selected here: the step only waits until the site spinner holds two items,
        // leaving the spinner's default first item, which the tests expect to be Vijayawada Site.
        idleUntil(() -> sites.getAdapter() != null && sites.getAdapter().getCount() == 2);
    };

    // From the list: add an entry, see it on its edit screen, submit, find it listed, open it, delete it
    Map<String, String> addSubmitOpenDelete(Class<? extends Advance> listScreen, String module, Class<? extends Activity> addScreen,
            Step fill, int save, Class<? extends Activity> editScreen, int amount, int submit, int delete, Step opened) throws Exception {
        loggedIn();
        // before is the count already stored, e.g. 1 for Advance, whose one entry outlasts the
        // round trip; the new entry is then expected at index before, the list first shows before
        // rows and the new row sits at position before.
        int before = entries(module).size();
        Advance list = start(listScreen, new Intent());
        listed(list, before);

        click(list, R.id.btnAdd);
        Activity add = follow(list, addScreen);
        fill.on(add);
        click(add, save);
        Activity edit = follow(add, editScreen);
        List<Map<String, String>> stored = entries(module);
        assertEquals(before + 1, stored.size());
        Map<String, String> entry = stored.get(before);
        // The saved entry must carry the user id 1001, and the edit screen shows its stored amount
        // after "Rs. ".
        assertEquals("1001", entry.get("EmpID"));
        assertEquals("Rs. " + entry.get("Amount"), text(edit, amount));

        click(edit, submit);
        // Submitting returns to the list screen, and the Submitted flag is set asynchronously, so
        // the wait runs until the entry's Submitted field reads "1".
        list = (Advance) follow(edit, listScreen);
        idleUntil(() -> "1".equals(entries(module).get(before).get("Submitted")));
        ListView rows = listed(list, before + 1);

        // Clicking the row at position before reopens the entry just added.
        rows.performItemClick(null, before, 0);
        edit = follow(list, editScreen);
        assertEquals("Rs. " + entry.get("Amount"), text(edit, amount));
        // opened runs the module's own checks on the reopened edit screen before the delete.
        opened.on(edit);
        click(edit, delete);
        follow(edit, listScreen);
        // Deleting returns to the list, and the wait ends once the module is back to its count
        // from before the round trip.
        idleUntil(() -> entries(module).size() == before);
        // The returned entry is the one read right after saving, for each caller's own field
        // checks.
        return entry;
    }

    @Test
    public void conveyance() throws Exception {
        Map<String, String> entry = addSubmitOpenDelete(AllConveyances.class, "Conveyance", ConveyanceActivity.class, add -> {
            // The add screen starts with the current year filled in; spinner position 2 is March,
            // as the reopened edit screen and the stored Month both show.
            assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), text(add, R.id.txtYear));
            ((Spinner) add.findViewById(R.id.spinner)).setSelection(2);
            type(add, R.id.txtAmountExp, "250");
            type(add, R.id.txtRemarks, "Auto to site & back");
        }, R.id.btnSave, ConveyanceEdit.class, R.id.txtAmt, R.id.btnSave, R.id.btnDelete,
                edit -> assertEquals("March", text(edit, R.id.txtAmountExp)));
        assertEquals("March", entry.get("Month"));
        assertEquals("Auto to site & back", entry.get("Remarks"));
    }

    @Test
    public void advance() throws Exception {
        Map<String, String> entry = addSubmitOpenDelete(Advance.class, "Advance", AdvanceAdd.class, add -> {
            firstSite.on(add);
            type(add, R.id.txtAmtAdvance, "5000");
            type(add, R.id.txtRemarksAdvance, "Tools");
        }, R.id.btnAdvanceSave, AdvanceEdit.class, R.id.txtAdvanceEditAmount, R.id.btnAdvanceEditSubmit, R.id.btnAdvanceEditDelete,
                edit -> assertEquals("Vijayawada Site", text(edit, R.id.txtAdvanceEditSite)));
        assertEquals("Vijayawada Site", entry.get("Site"));

        // After the round trip the one remaining Advance entry is opened; its remarks arrive
        // asynchronously, so the wait is on that text.
        Advance list = start(Advance.class, new Intent());
        listed(list, 1).performItemClick(null, 0, 0);
        AdvanceEdit seeded = follow(list, AdvanceEdit.class);
        idleUntil(() -> "Amount above the advance limit".equals(text(seeded, R.id.txtAdvanceEditRemarks)));
    }

    @Test
    public void miscellaneous() throws Exception {
        // The reopened miscellaneous edit screen shows the remarks in a field named txtRemarks,
        // which the last Step checks.
        Map<String, String> entry = addSubmitOpenDelete(Miscellaneous.class, "Misc", MiscellaneousAdd.class, add -> {
            firstSite.on(add);
            type(add, R.id.txtAmtMisc, "120");
            type(add, R.id.txtRemarksMisc, "Courier");
        }, R.id.btnMiscSave, MiscellaneousEdit.class, R.id.txtMiscEditAmount, R.id.btnMiscEditSubmit, R.id.btnMiscEditDelete,
                edit -> assertEquals("Courier", text(edit, R.id.txtRemarks)));
        assertEquals("Vijayawada Site", entry.get("Site"));
    }

    @Test
    public void purchase() throws Exception {
        Map<String, String> entry = addSubmitOpenDelete(Purchase.class, "Purchase", PurchaseAdd.class, add -> {
            firstSite.on(add);
            type(add, R.id.txtAmtPurchase, "900");
            type(add, R.id.txtRemarksPurchase, "Cement & sand");
        }, R.id.btnPurchaseSave, PurchaseEdit.class, R.id.txtPurchaseEditAmount, R.id.btnPurchaseEditSubmit, R.id.btnPurchaseEditDelete,
                edit -> assertEquals("Vijayawada Site", text(edit, R.id.txtPurchaseEditSite)));
        assertEquals("Cement & sand", entry.get("Remarks"));
    }

    @Test
    public void purchaseWithTheServiceDownIsNeitherOpenedNorBroken() throws Exception {
        loggedIn();
        PurchaseAdd add = start(PurchaseAdd.class, new Intent());
        firstSite.on(add);
        type(add, R.id.txtAmtPurchase, "900");
        // The service is stopped only after the site spinner has filled, so the save itself is the
        // call that meets the stopped service.
        standIns.service.stop();
        click(add, R.id.btnPurchaseSave);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Error saving, please try again", refusal());
        // The failed save starts no edit screen.
        assertNull(shadowOf(add).getNextStartedActivity());

        // Opening an edit screen directly with ID "5" while the service is stopped gives a bills
        // list whose adapter is set but empty.
        ListView bills = start(PurchaseEdit.class, new Intent().putExtra("ID", "5")).findViewById(R.id.listview2);
        idleUntil(() -> bills.getAdapter() != null);
        assertEquals(0, bills.getAdapter().getCount());
    }

    @Test
    public void travel() throws Exception {
        // Travel needs From and To besides site and amount, and its edit screen shows both.
        Map<String, String> entry = addSubmitOpenDelete(Travel.class, "Travel", TravelAdd.class, add -> {
            firstSite.on(add);
            type(add, R.id.txtTravelAmount, "400");
            type(add, R.id.txtTravelFrom, "Vijayawada");
            type(add, R.id.txtTravelTo, "Guntur");
        }, R.id.btnTravelSave, TravelEdit.class, R.id.txtTravelEditAmount, R.id.btnTravelEditSubmit, R.id.btnTravelEditDelete, edit -> {
            assertEquals("Vijayawada", text(edit, R.id.txtTraveleditFrom));
            assertEquals("Guntur", text(edit, R.id.txtTravelEditTo));
        });
        assertEquals("Guntur", entry.get("To"));
    }

    @Test
    public void hotelExpensesAreListedOpenedSubmittedAndDeleted() throws Exception {
        loggedIn();
        Hotel list = start(Hotel.class, new Intent());
        // Hotel entries cannot be added from this list because its add button is gone, so the list
        // starts with two entries.
        assertEquals(View.GONE, list.findViewById(R.id.btnAdd).getVisibility());
        // Position 1 opens the second of the two listed entries, matching index 1 of the stored
        // Hotel entries checked below.
        listed(list, 2).performItemClick(null, 1, 0);
        HotelEdit edit = follow(list, HotelEdit.class);
        idleUntil(() -> "Hotel bill missing, please attach it".equals(text(edit, R.id.txtHotelEditRemarks)));
        assertEquals("12-Dec-26", text(edit, R.id.txtHotelEditStartDate));
        assertEquals("14-Dec-26", text(edit, R.id.txtHotelEditEndDate));
        assertEquals("Rs. 6200", text(edit, R.id.txtHotelEditAmount));
        click(edit, R.id.btnHotelEditSubmit);
        follow(edit, Hotel.class);
        idleUntil(() -> "1".equals(entries("Hotel").get(1).get("Submitted")));

        // Delete is pressed on the same edit screen after submit returned to the list, and one
        // Hotel entry remains.
        click(edit, R.id.btnHotelEditDelete);
        follow(edit, Hotel.class);
        idleUntil(() -> entries("Hotel").size() == 1);
    }

    @Test
    public void addScreensRefuseMissingSiteAmountAndPlaces() throws Exception {
        // Each add screen checks its fields in order and toasts the first gap: site before amount,
        // amount before From, From before To.
        loggedIn();
        MiscellaneousAdd misc = start(MiscellaneousAdd.class, new Intent());
        click(misc, R.id.btnMiscSave);
        assertEquals("Please provide site", ShadowToast.getTextOfLatestToast());

        AdvanceAdd advance = start(AdvanceAdd.class, new Intent());
        firstSite.on(advance);
        click(advance, R.id.btnAdvanceSave);
        assertEquals("Please fill Amount", ShadowToast.getTextOfLatestToast());

        TravelAdd travel = start(TravelAdd.class, new Intent());
        firstSite.on(travel);
        type(travel, R.id.txtTravelAmount, "400");
        click(travel, R.id.btnTravelSave);
        assertEquals("Please fill From Column", ShadowToast.getTextOfLatestToast());
        type(travel, R.id.txtTravelFrom, "Vijayawada");
        click(travel, R.id.btnTravelSave);
        assertEquals("Please fill To Column", ShadowToast.getTextOfLatestToast());

        // After a short sleep, none of the three screens has started another, no Misc or Travel
        // entry exists, and Advance still holds only its one entry.
        Thread.sleep(200);
        assertNull(shadowOf(misc).getNextStartedActivity());
        assertNull(shadowOf(advance).getNextStartedActivity());
        assertNull(shadowOf(travel).getNextStartedActivity());
        assertEquals(0, entries("Misc").size() + entries("Travel").size());
        assertEquals(1, entries("Advance").size());
    }
}
