package com.mobile.androidapprecharge;

/** Told when the user taps a card of a card list. */
public interface CardSelectListener {
    void onCardSelected(CardItem card);
}
