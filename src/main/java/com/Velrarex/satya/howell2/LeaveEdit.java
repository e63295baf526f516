/*
 * Shows one saved leave request read-only: type, start, end and RDate dates and remarks all come
 * from the intent extras. Each touch stamps MainActivity.lastActivity, and a resume more than
 * 60000 ms after the last touch on any screen opens login.
 */
package com.Velrarex.satya.howell2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.Date;

// Shows the leave request that LeaveAdd saved
public class LeaveEdit extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_edit);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The extra keys must match the sender's exactly, case included (Leavetype, SDate, EDate,
        // RDate, Remarks); a missing one shows as an empty field.
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.txtLeaveEditType)).setText(intent.getStringExtra("Leavetype"));
        ((TextView) findViewById(R.id.txtLeaveEditSDate)).setText(intent.getStringExtra("SDate"));
        ((TextView) findViewById(R.id.txtLeaveEditEDate)).setText(intent.getStringExtra("EDate"));
        ((TextView) findViewById(R.id.txtLeaveEditRDate)).setText(intent.getStringExtra("RDate"));
        ((TextView) findViewById(R.id.txtLeaveEditRemarks)).setText(intent.getStringExtra("Remarks"));
    }

    @Override
    public void onResume() {
        super.onResume();

        long now = new Date().getTime();

        // E.g. a last touch at 0 ms and a resume at 61000 ms opens login, while a resume at 60000
        // ms stays here.
        if (now - MainActivity.lastActivity > 60000) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        MainActivity.lastActivity = new Date().getTime();
        return super.dispatchTouchEvent(ev);
    }
}
