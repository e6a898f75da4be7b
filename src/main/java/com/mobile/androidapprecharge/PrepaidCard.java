/*
 * Shows a prepaid card with a masked number that flips between its front and back faces whenever
 * the card layout is tapped. onCreate must call findCardViews first, because masking the number,
 * setting the camera distance and the click listener all use the views it stores. Each tap runs
 * flipCard, which points the out animator at the visible face and the in animator at the hidden
 * one, then toggles showingBack.
 */
package com.mobile.androidapprecharge;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bcpdigital.app.R;

public class PrepaidCard extends AppCompatActivity {

	private AnimatorSet flipOutAnimator;
	private AnimatorSet flipInAnimator;
	private View backCard;
	private View frontCard;
	private RelativeLayout flipCardLayout;
	/**
	 * Records which face is visible; flipCard uses it to choose animator targets and flips it
	 * after starting both sets.
	 */
	private boolean showingBack = false;
	TextView cardNumberView;

	private void applyCameraDistance() {
		// The camera distance scales with screen density; for example, density 2.0 gives 16000.
		// This keeps the faces from looking stretched toward the viewer while they rotate.
		float scale = getResources().getDisplayMetrics().density * 8000;
		frontCard.setCameraDistance(scale);
		backCard.setCameraDistance(scale);
	}

	private void showMaskedNumber() {
		cardNumberView.setText("XXXX XXXX XXXX XXXX");
	}

	private void findCardViews() {
		flipCardLayout = (RelativeLayout) findViewById(R.id.flipCard);
		backCard = findViewById(R.id.card_back);
		frontCard = findViewById(R.id.card_front);
		cardNumberView = (TextView) frontCard.findViewById(R.id.tv_card_number);
	}

	private void loadFlipAnimators() {
		flipOutAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this,
				R.animator.out_animation);
		flipInAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this,
				R.animator.in_animation);
	}

	/**
	 * The same two AnimatorSets are retargeted on every tap rather than reloaded. Both are started
	 * together, so one face rotates out while the other rotates in.
	 */
	public void flipCard() {
		if (!showingBack) {
			flipOutAnimator.setTarget(frontCard);
			flipInAnimator.setTarget(backCard);
			flipOutAnimator.start();
			flipInAnimator.start();
			showingBack = true;
		} else {
			flipOutAnimator.setTarget(backCard);
			flipInAnimator.setTarget(frontCard);
			flipOutAnimator.start();
			flipInAnimator.start();
			showingBack = false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prepaidcard);
		overridePendingTransition(R.anim.right_move, R.anim.move_left);
		setTitle("Prepaid Card");
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		findCardViews();

		showMaskedNumber();
		loadFlipAnimators();
		applyCameraDistance();
		flipCardLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				flipCard();
			}
		});
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
