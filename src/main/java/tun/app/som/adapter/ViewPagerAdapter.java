/*
 * Pages through a list of SoMPicture images in a ViewPager. Each page is inflated from
 * adapter_viewpager when an OnPagerClicked callback is supplied and from adapter_viewpager_full
 * when it is null. instantiateItem loads the image from the ws_url_img prefix plus the picture's
 * URL, wires a tap to the callback, adds the page to the container and returns the page view as
 * its key. destroyItem removes that same view, and isViewFromObject compares a view with that key.
 * The list passed in is used as is, so getCount needs it non-null.
 */
package tun.app.som.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import java.util.List;

import tun.app.som.R;
import tun.app.som.callback.OnPagerClicked;
import tun.app.som.model.SoMPicture;

public class ViewPagerAdapter extends PagerAdapter {
	Context context;
	List<SoMPicture> mListPictures;
	LayoutInflater inflater;
	private OnPagerClicked callBackPager;

	public ViewPagerAdapter(Context context, List<SoMPicture> listPictures,
			OnPagerClicked callback) {
		this.context = context;
		mListPictures = listPictures;
		this.callBackPager = callback;
	}

	@Override
	public int getCount() {
		return mListPictures.size();

	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key is the inflated root view itself, so an identity test suffices; the cast
		// expects a LinearLayout root in both layouts.
		return view == ((LinearLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View itemView;
		if (this.callBackPager != null) {
			itemView = inflater.inflate(R.layout.adapter_viewpager, container,
					false);
		} else {
			itemView = inflater.inflate(R.layout.adapter_viewpager_full,
					container, false);
		}

		String pictureItem = context.getString(R.string.ws_url_img)+ mListPictures.get(position).getUrl();
		Log.d("pictureItem", pictureItem);
		ImageView imgflag = (ImageView) itemView
				.findViewById(R.id.adapter_pager_img);

		if (pictureItem != null) {
			Picasso.with(context).load(pictureItem)
					.placeholder(R.drawable.placeholder_picture_shape)
					.into(imgflag);
		}

		imgflag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback is checked again at tap time; with no callback, as with the full
				// layout, a tap does nothing.
				if (callBackPager != null) {
					callBackPager.pagerClicked();
				}

			}
		});

		((ViewPager) container).addView(itemView);
		return itemView;

	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((LinearLayout) object);

	}
}
