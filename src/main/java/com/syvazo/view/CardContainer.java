// Part of the project's own card stack library (package com.syvazo), not a stand-in.
package com.syvazo.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.syvazo.model.CardModel;
import com.syvazo.model.Orientations;

import java.util.Random;

/**
 * A stack of cards from a ListAdapter whose items are CardModels. Adapter position 0 is the top
 * card, drawn last (in front); at most MAX_VISIBLE cards are held as views, the next one is put
 * under the stack each time the top card goes.
 *
 * The top card goes with removeTopCard(like), or when it is dragged and let go more than a quarter
 * of the container's width to the right (like) or to the left (dislike). Either way the card's
 * OnCardDimissedListener gets onLike() or onDislike(). A tap on the top card (a touch that moves
 * less than the touch slop) starts the card's getSoMuslim() intent.
 */
public class CardContainer extends AdapterView<ListAdapter> {

    private static final int MAX_VISIBLE = 4;
    // Largest turn, in degrees either way, of a card in the Disordered orientation.
    private static final float MAX_ROTATION = 8f;

    private final Random mRandom = new Random();
    private final Rect mHitRect = new Rect();
    private int mTouchSlop;

    private ListAdapter mAdapter;
    private Orientations.Orientation mOrientation = Orientations.Orientation.Ordered;
    // Adapter position of the top card, and of the next card to put under the stack.
    private int mTopPosition;
    private int mNextPosition;

    // The top card while a finger is on it.
    private View mTouchedCard;
    private boolean mDragging;
    private float mDownX;
    private float mDownY;

    public CardContainer(Context context) {
        super(context);
        init();
    }

    public CardContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public void setOrientation(Orientations.Orientation orientation) {
        mOrientation = orientation;
        for (int i = 0; i < getChildCount(); i++) {
            applyOrientation(getChildAt(i));
        }
        invalidate();
    }

    private void applyOrientation(View card) {
        if (mOrientation == Orientations.Orientation.Disordered) {
            card.setRotation((mRandom.nextFloat() * 2f - 1f) * MAX_ROTATION);
        } else {
            card.setRotation(0f);
        }
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    /** Replaces the whole stack with the adapter's cards, position 0 on top. */
    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        removeAllViewsInLayout();
        mTopPosition = 0;
        mNextPosition = 0;
        mTouchedCard = null;
        mDragging = false;
        if (mAdapter != null) {
            while (getChildCount() < MAX_VISIBLE && mNextPosition < mAdapter.getCount()) {
                addCardUnder();
            }
        }
        requestLayout();
        invalidate();
    }

    private void addCardUnder() {
        View card = mAdapter.getView(mNextPosition, null, this);
        mNextPosition++;
        applyOrientation(card);
        LayoutParams params = card.getLayoutParams();
        if (params == null) {
            params = generateDefaultLayoutParams();
        }
        // Index 0 is drawn first, so the new card lies under the others.
        addViewInLayout(card, 0, params, true);
    }

    /**
     * Takes the top card away and tells its listener: onLike() if like, else onDislike(). Does
     * nothing when there is no card.
     */
    public void removeTopCard(boolean like) {
        if (getChildCount() == 0) {
            return;
        }
        CardModel card = (CardModel) mAdapter.getItem(mTopPosition);

        removeViewInLayout(getChildAt(getChildCount() - 1));
        mTopPosition++;
        mTouchedCard = null;
        mDragging = false;
        if (mNextPosition < mAdapter.getCount()) {
            addCardUnder();
        }
        requestLayout();
        invalidate();

        // Called last: the listener may give this container a new adapter.
        CardModel.OnCardDimissedListener listener = card.getOnCardDimissedListener();
        if (listener != null) {
            if (like) {
                listener.onLike();
            } else {
                listener.onDislike();
            }
        }
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        throw new UnsupportedOperationException("CardContainer has no selection");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        int cardWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int cardHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cardWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cardHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int innerWidth = right - left - getPaddingLeft() - getPaddingRight();
        int innerHeight = bottom - top - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View card = getChildAt(i);
            int cardLeft = getPaddingLeft() + (innerWidth - card.getMeasuredWidth()) / 2;
            int cardTop = getPaddingTop() + (innerHeight - card.getMeasuredHeight()) / 2;
            card.layout(cardLeft, cardTop, cardLeft + card.getMeasuredWidth(), cardTop + card.getMeasuredHeight());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (getChildCount() == 0) {
                    return false;
                }
                View top = getChildAt(getChildCount() - 1);
                top.getHitRect(mHitRect);
                if (!mHitRect.contains((int) event.getX(), (int) event.getY())) {
                    return false;
                }
                mTouchedCard = top;
                mDragging = false;
                mDownX = event.getX();
                mDownY = event.getY();
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mTouchedCard == null) {
                    return false;
                }
                float dx = event.getX() - mDownX;
                float dy = event.getY() - mDownY;
                if (!mDragging && Math.hypot(dx, dy) > mTouchSlop) {
                    mDragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mDragging) {
                    mTouchedCard.setTranslationX(dx);
                    mTouchedCard.setTranslationY(dy);
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                if (mTouchedCard == null) {
                    return false;
                }
                View card = mTouchedCard;
                mTouchedCard = null;
                float dx = event.getX() - mDownX;
                float dy = event.getY() - mDownY;
                if (mDragging || Math.hypot(dx, dy) > mTouchSlop) {
                    mDragging = false;
                    float threshold = getWidth() / 4f;
                    if (dx > threshold) {
                        removeTopCard(true);
                    } else if (dx < -threshold) {
                        removeTopCard(false);
                    } else {
                        card.setTranslationX(0f);
                        card.setTranslationY(0f);
                    }
                } else {
                    Intent intent = ((CardModel) mAdapter.getItem(mTopPosition)).getSoMuslim();
                    if (intent != null) {
                        getContext().startActivity(intent);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (mTouchedCard == null) {
                    return false;
                }
                mTouchedCard.setTranslationX(0f);
                mTouchedCard.setTranslationY(0f);
                mTouchedCard = null;
                mDragging = false;
                return true;
            }
        }
        return false;
    }
}
