// Stand-in for cardslib's CardGridStaggeredArrayAdapter (the library is not served here).
package it.gmariotti.cardslib.library.extra.staggeredgrid.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import it.gmariotti.cardslib.library.internal.Card;

import java.util.List;

/**
 * Shows each card as a plain frame holding its inflated inner layout, filled by the card's
 * setupInnerViewElements; a click on the frame goes to the card's OnCardClickListener.
 */
public class CardGridStaggeredArrayAdapter extends ArrayAdapter<Card> {

    public CardGridStaggeredArrayAdapter(Context context, List<Card> cards) {
        super(context, 0, cards);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Card card = getItem(position);
        // Ignores convertView and builds a fresh frame on every call, where cardslib reuses the
        // recycled view.
        FrameLayout container = new FrameLayout(getContext());
        View inner = LayoutInflater.from(getContext()).inflate(card.getInnerLayout(), container, false);
        container.addView(inner);
        card.setupInnerViewElements(container, inner);
        if (card.getOnClickListener() != null) {
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    card.getOnClickListener().onClick(card, v);
                }
            });
        }
        return container;
    }
}
