package com.mobile.androidapprecharge;

import com.bcpdigital.app.R;

/** Plain text screen about the app: ContactUs's screen with its own text. */
public class AboutUs extends ContactUs {
    {
        layout = R.layout.activity_about_us;
        title = "About Us";
    }
}
