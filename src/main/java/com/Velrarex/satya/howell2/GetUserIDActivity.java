/*
 * Takes a user ID and a name, rejects a blank ID with a toast, and otherwise saves the trimmed ID
 * as EmpID in the MyPref preferences and, with the name, through DatabaseHelper. It then returns
 * to login, and the saved EmpID is what Advance and its subclasses append to their service URLs.
 */
package com.Velrarex.satya.howell2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

// Registers the phone's user: saves the user ID that every screen reads as EmpID
public class GetUserIDActivity extends AppCompatActivity {

    EditText txtUserID, txtName;
    SharedPreferences mPrefs;
    SharedPreferences.Editor mEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_user_id);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        txtUserID = (EditText) findViewById(R.id.txtUserID);
        txtName = (EditText) findViewById(R.id.txtUserName);
        Button btnSave = (Button) findViewById(R.id.btnSaveUserID);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed so an ID made only of spaces counts as blank; the name is stored
                // untrimmed and may be empty.
                String UserID = txtUserID.getText().toString().trim();
                if (UserID.compareTo("") == 0) {
                    Toast.makeText(GetUserIDActivity.this, "Please fill User ID", Toast.LENGTH_SHORT).show();
                } else {
                    mPrefs = getSharedPreferences("MyPref", MODE_PRIVATE);
                    mEditor = mPrefs.edit();
                    mEditor.putString("EmpID", UserID);
                    // commit writes synchronously, so EmpID is saved before the login screen
                    // opened below can read it.
                    mEditor.commit();
                    new DatabaseHelper(GetUserIDActivity.this).insertData(UserID, txtName.getText().toString());

                    // The login screen sets its button only once an EmpID is saved: open it anew
                    Intent intent = new Intent(GetUserIDActivity.this, LoginActivity.class);
                    // With CLEAR_TOP, a LoginActivity already in the task has the screens above it
                    // closed, so Back does not lead into them.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    // Finishing here keeps Back from login from returning to registration.
                    finish();
                }
            }
        });
    }
}
