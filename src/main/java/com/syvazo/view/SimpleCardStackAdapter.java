// Part of the project's own card stack library (package com.syvazo), not a stand-in.
package com.syvazo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvazo.R;
import com.syvazo.model.CardModel;

import java.util.ArrayList;

/**
 * The cards of a CardContainer, in order: position 0 is the top card. Each card is the
 * std_card_inner layout showing the model's image, title and description; the title is pink for a
 * girl and blue otherwise.
 */
public class SimpleCardStackAdapter extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<CardModel> mCards = new ArrayList<CardModel>();

    public SimpleCardStackAdapter(Context context) {
        mContext = context;
    }

    public void add(CardModel card) {
        mCards.add(card);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCards.size();
    }

    @Override
    public CardModel getItem(int position) {
        return mCards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.std_card_inner, parent, false);
        }

        CardModel card = getItem(position);
        ((ImageView) convertView.findViewById(R.id.image)).setImageDrawable(card.getCardImageDrawable());

        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText(card.getTitle());
        title.setTextColor(mContext.getResources().getColor(card.isGirl() ? R.color.som_pink : R.color.som_blue));

        ((TextView) convertView.findViewById(R.id.description)).setText(card.getDescription());

        return convertView;
    }
}
