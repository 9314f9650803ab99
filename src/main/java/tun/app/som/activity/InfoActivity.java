/*
 * Sets the info layout and wires its contact button to open ContactActivity on top; this screen is
 * not finished, so Back returns to it.
 */
package tun.app.som.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import tun.app.som.R;

/**
 * Shows the app name and version, with a button to the contact form.
 */
public class InfoActivity extends Activity {

    private Button mButtContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        mButtContact = (Button) findViewById(R.id.info_butt_contact);
        mButtContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An explicit intent within this app, carrying no extras.
                Intent intent = new Intent(InfoActivity.this, ContactActivity.class);
                startActivity(intent);
            }
        });
    }
}
