// Part of the project's own card stack library (package com.syvazo), not a stand-in.
package com.syvazo.model;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * One card of the stack: what SimpleCardStackAdapter shows, the listener CardContainer calls when
 * the card is liked or disliked, and the intent a tap on the card starts.
 */
public class CardModel {

    private String mTitle;
    private String mDescription;
    private Drawable mCardImageDrawable;
    private Drawable mCardLikeImageDrawable;
    private boolean mIsGirl;
    private OnCardDimissedListener mOnCardDimissedListener;
    private Intent mSoMuslim;

    public interface OnCardDimissedListener {
        void onLike();

        void onDislike();
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public Drawable getCardImageDrawable() {
        return mCardImageDrawable;
    }

    public void setCardImageDrawable(Drawable cardImageDrawable) {
        mCardImageDrawable = cardImageDrawable;
    }

    public Drawable getCardLikeImageDrawable() {
        return mCardLikeImageDrawable;
    }

    public void setCardLikeImageDrawable(Drawable cardLikeImageDrawable) {
        mCardLikeImageDrawable = cardLikeImageDrawable;
    }

    public boolean isGirl() {
        return mIsGirl;
    }

    public void setIsGirl(boolean isGirl) {
        mIsGirl = isGirl;
    }

    public OnCardDimissedListener getOnCardDimissedListener() {
        return mOnCardDimissedListener;
    }

    public void setOnCardDimissedListener(OnCardDimissedListener listener) {
        mOnCardDimissedListener = listener;
    }

    /** The intent started when the card is tapped; null means a tap does nothing. */
    public Intent getSoMuslim() {
        return mSoMuslim;
    }

    public void setSoMuslim(Intent soMuslim) {
        mSoMuslim = soMuslim;
    }
}
