// Stand-in for cardslib's CardGridStaggeredView (the library is not served here).
package it.gmariotti.cardslib.library.extra.staggeredgrid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

import it.gmariotti.cardslib.library.extra.staggeredgrid.internal.CardGridStaggeredArrayAdapter;

/**
 * The list of cards: a plain one-column list.
 */
public class CardGridStaggeredView extends ListView {

    public CardGridStaggeredView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows adapter, a wrapper (such as an animation adapter) around cardAdapter's cards.
     */
    public void setExternalAdapter(ListAdapter adapter, CardGridStaggeredArrayAdapter cardAdapter) {
        // cardAdapter is ignored; cardslib also links it back to this view.
        setAdapter(adapter);
    }
}
