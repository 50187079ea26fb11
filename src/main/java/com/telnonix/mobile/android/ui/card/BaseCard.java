/*
 * Lets the app's cards be built from a context and the layout resource shown inside the card.
 */
package com.telnonix.mobile.android.ui.card;

import android.content.Context;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * Base of the app's cards: a card showing one inner layout.
 */
public abstract class BaseCard extends Card {

    public BaseCard(Context context, int innerLayout) {
        super(context, innerLayout);
    }
}
