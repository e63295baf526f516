/*
 * Robolectric tests cover starting the app: first-run registration of a user id and name, login
 * with the password, a wrong password, saving with no user registered, the main screen's module
 * buttons and the return to login after a minute idle. State lives in the MyPref shared
 * preferences (EmpID, FtpPwd), the DatabaseHelper table and the static MainActivity.LoggedIn and
 * lastActivity, which tests set directly to put the app in a known state.
 */
package com.Velrarex.satya.howell2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    /**
     * The app's private MyPref preferences, where the registered EmpID and the FtpPwd value are
     * kept.
     */
    SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    @Test
    public void firstStartRegistersTheUserThenLoginOpensMainScreen() throws Exception {
        // With no EmpID stored, the login screen sends the user straight to registration.
        LoginActivity first = start(LoginActivity.class, new Intent());
        GetUserIDActivity register = follow(first, GetUserIDActivity.class);

        // Saving an empty user id only toasts and starts nothing.
        click(register, R.id.btnSaveUserID);
        assertEquals("Please fill User ID", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(register).getNextStartedActivity());

        type(register, R.id.txtUserID, "1001");
        type(register, R.id.txtUserName, "Satya Howell");
        click(register, R.id.btnSaveUserID);
        // A successful registration writes the id to preferences and a database row with the id in
        // column 1 and the name in column 2; try-with-resources closes the cursor.
        assertEquals("1001", prefs().getString("EmpID", ""));
        try (Cursor row = new DatabaseHelper(register).getAllData()) {
            assertTrue(row.moveToFirst());
            assertEquals("1001", row.getString(1));
            assertEquals("Satya Howell", row.getString(2));
        }
        LoginActivity login = follow(register, LoginActivity.class);

        // FtpPwd is stored asynchronously after the login screen returns, so the wait is for the
        // key before its value is read.
        idleUntil(() -> prefs().contains("FtpPwd"));
        assertEquals("ftp-pass-1", prefs().getString("FtpPwd", ""));
        type(login, R.id.txtpwd, "howell123");
        click(login, R.id.btnLogin);
        assertNotNull(follow(login, MainActivity.class));
    }

    @Test
    public void wrongPasswordIsRefusedAndCleared() throws Exception {
        // Setting EmpID and clearing LoggedIn skips registration and leaves the login screen in
        // charge.
        prefs().edit().putString("EmpID", "1001").commit();
        MainActivity.LoggedIn = false;
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.txtpwd, "guess");
        click(login, R.id.btnLogin);
        idleUntil(() -> "Wrong Password".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password is refused with a toast, the field is emptied and no screen starts.
        assertEquals("", text(login, R.id.txtpwd));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(MainActivity.LoggedIn);
    }

    @Test
    public void savingWithNoUserOpensTheUserIdScreenAndSendsNothing() throws Exception {
        // lastActivity is set to now so these screens are not sent to login as idle; with no EmpID
        // stored, each save starts the user id screen instead.
        MainActivity.lastActivity = new Date().getTime();
        ConveyanceActivity conveyance = start(ConveyanceActivity.class, new Intent());
        type(conveyance, R.id.txtAmountExp, "250");
        click(conveyance, R.id.btnSave);
        assertEquals(GetUserIDActivity.class.getName(), shadowOf(conveyance).getNextStartedActivity().getComponent().getClassName());
        ExpensesAdd expense = start(ExpensesAdd.class, new Intent());
        type(expense, R.id.txtAmountExp, "1450");
        click(expense, R.id.btnSave);
        assertEquals(GetUserIDActivity.class.getName(), shadowOf(expense).getNextStartedActivity().getComponent().getClassName());

        // After waiting and idling the looper, no second screen was started, no dialog shown and
        // the expense screen stays open, so nothing went on to send the entry.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(expense).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(expense.isFinishing());
    }

    @Test
    public void mainScreenOpensEveryModule() throws Exception {
        loggedIn();
        MainActivity main = start(MainActivity.class, new Intent());
        // buttons and screens are parallel arrays: the button at each index must start the screen
        // at the same index, and getNextStartedActivity takes each started intent off the queue,
        // so each check sees only the latest click.
        int[] buttons = {R.id.btnConveyance, R.id.btnExpenses, R.id.btnAdvance, R.id.btnPurchase, R.id.btnTravel,
                R.id.btnHotel, R.id.btnMiscellaneous, R.id.btnLeave};
        Class<?>[] screens = {AllConveyances.class, ExpensesAdd.class, Advance.class, Purchase.class, Travel.class,
                Hotel.class, Miscellaneous.class, LeaveAdd.class};
        for (int i = 0; i < buttons.length; i++) {
            click(main, buttons[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void screenResumedAfterAMinuteIdleOpensLogin() throws Exception {
        loggedIn();
        AdvanceAdd screen = start(AdvanceAdd.class, new Intent());
        // A screen started right after login opens nothing else.
        assertNull(shadowOf(screen).getNextStartedActivity());

        // 61_000 ms is 61 seconds, just over a minute, so starting the main screen sends the user
        // to LoginActivity.
        MainActivity.lastActivity = new Date().getTime() - 61_000;
        MainActivity main = start(MainActivity.class, new Intent());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
