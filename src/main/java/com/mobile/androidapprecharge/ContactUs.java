/*
 * Shows a fixed text screen whose layout and title come from two fields. It adds an up arrow that
 * closes the screen.
 */
package com.mobile.androidapprecharge;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bcpdigital.app.R;

/** Plain text screen; the text is in strings_info.xml. AboutUs is this screen with its own text. */
public class ContactUs extends AppCompatActivity {
    /**
     * Package-private so AboutUs's instance initializer can replace both before onCreate uses
     * them.
     */
    int layout = R.layout.activity_contact_us;
    String title = "Contact Us";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        // Must follow setContentView in onCreate so the entry animation applies to this screen.
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle(title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only ends the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
