/*
 * Shows a splash layout, then after a two-second delay picks the next screen from two preference
 * files: the main screen if a username is stored with Remember set to "On", else the intro screens
 * on first run or the login screen. The handler posts this routing in onCreate and onDestroy
 * cancels it.
 */
package com.mobile.androidapprecharge;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bcpdigital.app.R;

public class SplashActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds before the routing runs.
     */
    private static int splashDelay = 2000;
    SharedPreferences loginPrefs;
    SharedPreferences onboardingPrefs;
    private final Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ImageView logo = findViewById(R.id.logo);
        loginPrefs = getSharedPreferences("MyPrefs",	MODE_PRIVATE);
        onboardingPrefs= getSharedPreferences("MyPrefs2",MODE_PRIVATE);
        try{
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A stored username alone does not skip login; Remember must equal "On" exactly,
                // case included.
                if(loginPrefs.contains("Username") && loginPrefs.getString("Remember","").equals("On")){
                    finish();
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                }else {
                    // An empty "Remember2" means the intro screens have not been shown yet
                    if("".equalsIgnoreCase(onboardingPrefs.getString("Remember2",""))){
                        System.out.println("off");
                        SharedPreferences.Editor editor = onboardingPrefs.edit();
                        // Storing "on" before opening the intro sends later launches to Login;
                        // commit writes synchronously.
                        editor.putString("Remember2", "on");
                        editor.commit();
                        startActivity(new Intent(getApplicationContext(), ScreenPlay.class));
                    }else{
                        System.out.println("on");
                        startActivity(new Intent(getApplicationContext(), Login.class));
                    }
                    // Finishing keeps the back button from returning to the splash.
                    finish();
                }

            }
        }, splashDelay);
        }catch (Exception e) {
            // This catch only covers posting; errors inside run happen later and are not caught
            // here.
            finish();
            startActivity(new Intent(getApplicationContext(), Login.class));
            System.out.println(e);
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null); // a splash left early opens nothing
        super.onDestroy();
    }
}
