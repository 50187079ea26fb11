// Stand-in for cardslib's Card (the library is not served here).
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A card: its inner layout, its context and its click listener. Subclasses fill the inflated
 * inner layout in setupInnerViewElements.
 */
public class Card {

    /** Called with the clicked card and its view. */
    public interface OnCardClickListener {
        void onClick(Card card, View view);
    }

    private Context mContext;
    private final int mInnerLayout;
    private OnCardClickListener mOnClickListener;

    public Card(Context context, int innerLayout) {
        mContext = context;
        mInnerLayout = innerLayout;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public int getInnerLayout() {
        return mInnerLayout;
    }

    public OnCardClickListener getOnClickListener() {
        return mOnClickListener;
    }

    public void setOnClickListener(OnCardClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    /**
     * parent is the card's container holding the inflated inner layout, view that inner layout.
     */
    public void setupInnerViewElements(ViewGroup parent, View view) {
    }
}
