/*
 * Home menu: each of eight buttons opens one module screen, and the class holds the static idle
 * clock that every screen reads. onResume opens login when more than 60000 ms have passed since
 * lastActivity, and dispatchTouchEvent refreshes it on each touch before the touch is handled.
 */
package com.Velrarex.satya.howell2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;

import java.util.Date;

public class MainActivity extends AppCompatActivity {

    // Time of the user's last touch; every screen sends the user back to login after a minute idle
    public static long lastActivity;
    public static boolean LoggedIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        open(R.id.btnConveyance, AllConveyances.class);
        open(R.id.btnExpenses, ExpensesAdd.class);
        open(R.id.btnAdvance, Advance.class);
        open(R.id.btnPurchase, Purchase.class);
        open(R.id.btnTravel, Travel.class);
        open(R.id.btnHotel, Hotel.class);
        open(R.id.btnMiscellaneous, Miscellaneous.class);
        open(R.id.btnLeave, LeaveAdd.class);
    }

    /**
     * Each click starts a new instance of the given screen class.
     */
    private void open(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        long now = new Date().getTime();

        // While lastActivity is still 0, the gap is the whole current epoch time and login opens.
        if (now - lastActivity > 60000) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Stamped before dispatch, so a touch that opens another screen has already refreshed the
        // clock that screen's onResume checks.
        lastActivity = new Date().getTime();
        return super.dispatchTouchEvent(ev);
    }
}
