/*
 * Shows a single travel image whose rank and image source arrive as intent extras, loading the
 * picture through ImageLoader. A delete button sends the rank as the ID to a remote delete service
 * through BWurl and closes the screen one second later. Each resume compares the current time with
 * MainActivity.lastActivity to decide whether to redirect to login.
 */
package com.Velrarex.satya.howell2;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

public class TravelSingleImage extends AppCompatActivity {

    String rank,flag,position;
    ImageLoader imageLoader=new ImageLoader(TravelSingleImage.this);
    Button btnDel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_single_image);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent=getIntent();
        // The rank extra is both displayed and reused as the ID in the delete request.
        rank=intent.getStringExtra("rank");
        flag=intent.getStringExtra("flag");
        TextView txtrank=(TextView)findViewById(R.id.txtTravelSinglerank);
        ImageView imgflag=(ImageView)findViewById(R.id.TravelSingleflag);
        Toast.makeText(TravelSingleImage.this,"Travel SingleImage",Toast.LENGTH_SHORT).show();
        txtrank.setText(rank);

        // The flag extra is passed as the image source for DisplayImage.
        imageLoader.DisplayImage(flag,imgflag);
        btnDel=(Button)findViewById(R.id.btnTravelSingleDelete);
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BWurl bWurl =new BWurl(TravelSingleImage.this);
                // The rank read in onCreate is appended directly as the ID query value.
                bWurl.execute("http://service.example/Service1.svc/DeleteTravelImages/?ID="+rank);
                // Close the screen one second after the delete request is sent
                new CountDownTimer(1000, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    // With both intervals at 1000 ms, onFinish fires once after one second.
                    public void onFinish() {
                        finish();
                    }
                }.start();
            }
        });
    }
    public void onResume()
    {
        super.onResume();
        // Send the user back to login after more than a minute of inactivity
        Date date = new Date();
        // Both values are epoch milliseconds, so 60000 is one minute. If lastActivity was 90000 ms
        // ago, the check passes and login starts, with this screen left beneath it.
        if ((date.getTime() - MainActivity.lastActivity) > 60000)
        {

            Intent intent = new Intent(this,LoginActivity.class);
            startActivity(intent);
        }

    }

}
