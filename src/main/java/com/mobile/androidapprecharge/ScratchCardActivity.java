/*
 * Shows a scratch card whose hidden text is a reward message drawn once in onCreate. Scratching
 * away enough of the cover hides the ScratchView so that the message underneath shows, and a full
 * reveal also shows a toast.
 */
package com.mobile.androidapprecharge;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.anupkumarpanwar.scratchview.ScratchView;
import com.bcpdigital.app.R;

import java.util.Random;

public class ScratchCardActivity extends AppCompatActivity {
    String code;
    TextView codeText;
    ScratchView scratchView ;
    /**
     * Created once when the class loads and shared by every call to randomInRange.
     */
    static Random random = new Random();

    /**
     * Returns a pseudo-random number between min and max, inclusive.
     *
     * @param min Minimum value
     * @param max Maximum value
     * @return String form of an integer between min and max, inclusive.
     * @see Random#nextInt(int)
     */
    private static String randomInRange(int min, int max) {
        // nextInt(n) gives 0 to n-1, so adding min spans min to max; for -100 and 25, n is 126 and
        // the result runs from -100 to 25.
        return String.valueOf(random.nextInt((max - min) + 1) + min);
    }
    public static String createRewardMessage() {
        // 101 of the 126 equally likely values, -100 through 0, give the consolation text; the 25
        // values 1 through 25 give a win of that amount.
        String result = randomInRange(-100, 25);
        if (Integer.parseInt(result) <= 0) {
            return "Better luck\nnext time!";
        }
        return "You Won\nRs."+result;
    }
    private void setScratchHidden(boolean hidden) {
        if (hidden)
            scratchView.setVisibility(View.INVISIBLE);
        else
            scratchView.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_card_details);

        scratchView =  findViewById(R.id.scratchCard);
        codeText = findViewById(R.id.codeTxt);
        code=codeText.getText().toString();
        codeText.setText(code);

        // Replaces the text set just above, so the view shows the drawn message while code keeps
        // the layout's original text.
        codeText.setText(createRewardMessage());
        scratchView.setRevealListener(new ScratchView.IRevealListener() {
            @Override
            public void onRevealPercentChangedListener(ScratchView scratchView, float percent) {
                // if 40 percent is visible hide the scratchView so that the revealed content will be visible
                if (percent >= 0.4) {
                    Log.d("Reveal Percentage", "onRevealPercentChangedListener: " + String.valueOf(percent));
                    setScratchHidden(true);

                }
            }

            @Override
            public void onRevealed(ScratchView scratchView) {
                Toast.makeText(getApplicationContext(), "Reveled", Toast.LENGTH_LONG).show();


            }
        });


    }



}
