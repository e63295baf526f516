/*
 * Robolectric tests drive the expense and leave screens of a logged-in user the way a person
 * would: typing into fields, choosing spinner items and dates, pressing save, then following the
 * started activity to its edit screen. Each success test checks the same entry twice, once as
 * stored under its module name and once as shown on the edit screen. The refusal tests check the
 * toast or dialog text, and that no screen was started and nothing was stored. pick and
 * leaveScreen are shared steps for the leave tests, and row reads the first row built by each list
 * adapter.
 */
package com.Velrarex.satya.howell2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExpensesLeaveTest extends AppTestBase {

    @Test
    public void expenseIsSavedAndShown() throws Exception {
        loggedIn();
        ExpensesAdd add = start(ExpensesAdd.class, new Intent());
        type(add, R.id.txtYear, "2026");
        ((Spinner) add.findViewById(R.id.spinner)).setSelection(10);
        type(add, R.id.txtAmountExp, "1450");
        type(add, R.id.txtRemarks, "Site visit meals");
        click(add, R.id.btnSave);
        ExpensesEdit shown = follow(add, ExpensesEdit.class);

        // The first Expense entry is the one just saved, and its month is kept as a name rather
        // than a position.
        Map<String, String> stored = entries("Expense").get(0);
        assertEquals("November", stored.get("Month"));
        assertEquals("Site visit meals", stored.get("Remarks"));
        assertEquals("2026", text(shown, R.id.txtExpensesEditYear));
        assertEquals("November", text(shown, R.id.txtExpensesEditMonth));
        // The edit screen puts "Rs. " before the amount, so 1450 typed reads Rs. 1450.
        assertEquals("Rs. 1450", text(shown, R.id.txtExpensesEditAmount));
    }

    @Test
    public void withTheServiceDownAnExpenseStaysAndLeaveAsksForItsType() throws Exception {
        loggedIn();
        // The service is stopped before any screen starts, so both the expense save and the leave
        // type loading below meet a stopped service.
        standIns.service.stop();
        ExpensesAdd add = start(ExpensesAdd.class, new Intent());
        type(add, R.id.txtAmountExp, "1450");
        click(add, R.id.btnSave);
        // The refusal arrives asynchronously as a dialog, so the looper is idled until one exists
        // before its text is read.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Error saving, please try again", refusal());
        // A failed save must not close the add screen.
        assertFalse(add.isFinishing());

        LeaveAdd leave = start(LeaveAdd.class, new Intent());
        Spinner types = leave.findViewById(R.id.spnrLeaveType);
        // Only a non-null adapter is awaited here, not the three types leaveScreen waits for,
        // since the service is stopped; saving then stops at the missing leave type.
        idleUntil(() -> types.getAdapter() != null);
        pick(leave, R.id.txtLeaveStartDate, 21);
        pick(leave, R.id.txtLeaveEndDate, 21);
        pick(leave, R.id.txtLeaveResume, 22);
        click(leave, R.id.BtnLeaveSave);
        assertEquals("Please provide Leave Type", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the leave screen for a logged-in user and returns it only once the type spinner holds
     * three types and the balance reads 8, so later steps work against the balance of the default
     * first type, Casual Leave.
     */
    LeaveAdd leaveScreen() throws Exception {
        loggedIn();
        LeaveAdd add = start(LeaveAdd.class, new Intent());
        Spinner types = add.findViewById(R.id.spnrLeaveType);
        idleUntil(() -> types.getAdapter() != null && types.getAdapter().getCount() == 3);
        idleUntil(() -> "8".equals(text(add, R.id.txtLeaveAvailable)));
        return add;
    }

    /**
     * Clicks a date field to open its dialog, sets a day of December 2026 and confirms it.
     * DatePicker months count from zero, so 11 is December: day 21 gives the text 21/12/2026. The
     * main looper is idled afterwards so any work the confirmation posts has run before the caller
     * goes on.
     */
    static void pick(Activity screen, int field, int day) {
        click(screen, field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, 11, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fullDayLeaveWithinTheBalanceIsSavedAndShown() throws Exception {
        LeaveAdd add = leaveScreen();
        // Two full days, the 21st and 22nd, resuming on the 23rd, fit within the balance of 8.
        pick(add, R.id.txtLeaveStartDate, 21);
        pick(add, R.id.txtLeaveEndDate, 22);
        pick(add, R.id.txtLeaveResume, 23);
        assertEquals("21/12/2026", text(add, R.id.txtLeaveStartDate));
        type(add, R.id.txtLeaveRemarks, "Family function");
        click(add, R.id.BtnLeaveSave);
        LeaveEdit shown = follow(add, LeaveEdit.class);

        // Dates are stored year first with slashes (2026/12/21) but shown as day, month
        // abbreviation and two-digit year (21-Dec-26); the day type is Full Day because no radio
        // button was changed.
        Map<String, String> stored = entries("Leave").get(0);
        assertEquals("Casual Leave", stored.get("LeaveType"));
        assertEquals("2026/12/21", stored.get("SDate"));
        assertEquals("2026/12/22", stored.get("EDate"));
        assertEquals("Full Day", stored.get("DayType"));
        assertEquals("Casual Leave", text(shown, R.id.txtLeaveEditType));
        assertEquals("21-Dec-26", text(shown, R.id.txtLeaveEditSDate));
        // The second date the edit screen shows is the resume date, the 23rd; the end date is
        // checked only in the stored entry.
        assertEquals("23-Dec-26", text(shown, R.id.txtLeaveEditRDate));
        assertEquals("Family function", text(shown, R.id.txtLeaveEditRemarks));
    }

    @Test
    public void leaveRulesRefuseBeforeAnythingIsSent() throws Exception {
        LeaveAdd add = leaveScreen();
        // With no dates picked, the missing start date is the first refusal.
        click(add, R.id.BtnLeaveSave);
        assertEquals("Please fill Start Date", ShadowToast.getTextOfLatestToast());

        // The 1st to the 9th of December, resuming the 10th, is refused against the 8 days
        // available.
        pick(add, R.id.txtLeaveStartDate, 1);
        pick(add, R.id.txtLeaveEndDate, 9);
        pick(add, R.id.txtLeaveResume, 10);
        click(add, R.id.BtnLeaveSave);
        assertEquals("Enough Leave not available!", refusal());

        ((RadioButton) add.findViewById(R.id.radioHalfDay)).setChecked(true);
        pick(add, R.id.txtLeaveEndDate, 2);
        click(add, R.id.BtnLeaveSave);
        assertEquals("Can not take more than one half day!", refusal());

        ((Spinner) add.findViewById(R.id.spnrLeaveType)).setSelection(1);
        idleUntil(() -> "5".equals(text(add, R.id.txtLeaveAvailable)));
        // The short sleep gives any stray save time to start a screen or store an entry before the
        // checks that none of the refusals did.
        Thread.sleep(200);
        assertNull(shadowOf(add).getNextStartedActivity());
        assertEquals(0, entries("Leave").size());
    }

    /**
     * Builds row 0 of a list adapter with no view to reuse and no parent, then returns the texts
     * of the given view ids in the order the ids are passed, so expected strings follow the id
     * order.
     */
    static String[] row(ArrayAdapter<String> adapter, int... ids) {
        View row = adapter.getView(0, null, null);
        String[] texts = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            texts[i] = ((TextView) row.findViewById(ids[i])).getText().toString();
        }
        return texts;
    }

    @Test
    public void leaveAndSundayRowsShowTheirTexts() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Each adapter gets one-item arrays and this shared id array. Texts follow the ids read,
        // not the constructor order: the approval row is read as name, date, type although the
        // type is passed first, and texts never read, such as the last Sundays array, go
        // unchecked.
        String[] id = {"7"};
        assertEquals("[Sick Leave, 01-Dec-26, 2]", Arrays.toString(row(new CustomListLeave(a, id, new String[] {"Sick Leave"},
                new String[] {"01-Dec-26"}, new String[] {"2"}), R.id.LeaveType, R.id.LeaveDate, R.id.LeaveNoOfDays)));
        assertEquals("[Casual Leave, 03-Dec-26, 04-Dec-26]", Arrays.toString(row(new CustomListLeaveApprovals(a, id,
                new String[] {"Casual Leave"}, new String[] {"03-Dec-26"}, new String[] {"04-Dec-26"}), R.id.LeaveType, R.id.StartDate, R.id.EndDate)));
        assertEquals("[Anita Sharma, 05-Dec-26, Earned Leave]", Arrays.toString(row(new CustomListLeaveForApproval(a, id,
                new String[] {"Earned Leave"}, new String[] {"05-Dec-26"}, new String[] {"Anita Sharma"}), R.id.EmpName, R.id.LeaveDate, R.id.LeaveType)));
        assertEquals("[Earned Leave, 12]", Arrays.toString(row(new CustomListLeaveAvailable(a, new String[] {"Earned Leave"},
                new String[] {"12"}), R.id.LeaveType, R.id.LeaveAvl)));
        assertEquals("[Goa Site, 06-Dec-26]", Arrays.toString(row(new CustomListSundays(a, id, new String[] {"Goa Site"},
                new String[] {"06-Dec-26"}, new String[] {"Pour"}), R.id.SundaySite, R.id.SundayDate)));
        assertEquals("[Goa Site, 13-Dec-26, Approved]", Arrays.toString(row(new CustomListSundayApprovals(a, new String[] {"Goa Site"},
                new String[] {"13-Dec-26"}, new String[] {"Approved"}), R.id.SundaySite, R.id.SundayDate, R.id.AppRemark)));
    }
}
