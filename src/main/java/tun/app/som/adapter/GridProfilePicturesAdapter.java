/*
 * Shows a grid of SoMPicture thumbnails and marks the first cell with an extra icon. Each image is
 * loaded by Picasso from the ws_url_img string resource followed by the picture's relative URL.
 * addPicture appends to the backing list and calls notifyDataSetChanged, so the grid redraws with
 * the new cell at the end. getView recycles cells through a ViewHolder kept in the view tag.
 * getItem returns null for positions outside the list instead of throwing.
 */
package tun.app.som.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import tun.app.som.R;
import tun.app.som.model.SoMPicture;

public class GridProfilePicturesAdapter extends BaseAdapter {

	private Context mContext;
	protected LayoutInflater mInflater;
	private ArrayList<SoMPicture> mListPictures;

	
	public GridProfilePicturesAdapter(Context context, ArrayList<SoMPicture> pictureList ) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mListPictures = pictureList;
		if (mListPictures == null) {
			mListPictures = new ArrayList<SoMPicture>();
		}
	}
	
	/**
	 * Null pictures are ignored; after the constructor the list is never null, so only the somPic
	 * test can skip the add.
	 */
	public void addPicture(SoMPicture somPic){
		if(mListPictures!=null && somPic!=null){
			mListPictures.add(somPic);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mListPictures.size();
	}

	@Override
	public SoMPicture getItem(int position) {
		if(position>=0 && position<mListPictures.size()){
			return mListPictures.get(position);
		}else {
			return null;
		}
		
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {

			convertView = mInflater.inflate(
					R.layout.grid_adapter_profile_picture_layout, null);
			holder = new ViewHolder();
			holder.imgThumbnail = (ImageView) convertView.findViewById(R.id.grid_adapter_img);
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.grid_adapter_icon);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Visibility is set in both branches because a recycled cell may come from position 0 with
		// the icon still showing.
		if (position == 0) {
			holder.imgIcon.setVisibility(View.VISIBLE);
		}else{
			holder.imgIcon.setVisibility(View.GONE);
		}
		
		// The string is built before the null test; for a null URL it is never loaded, and the
		// else branch cancels any pending load and shows the placeholder instead.
		String pictureItem = mContext.getString(R.string.ws_url_img)+ getItem(position).getUrl();
		if (getItem(position).getUrl() != null) {
			Picasso.with(mContext).load(pictureItem).placeholder(R.drawable.placeholder_picture_shape)
					.into(holder.imgThumbnail);
		} else {
			Picasso.with(mContext).cancelRequest(holder.imgThumbnail);
			holder.imgThumbnail.setImageResource(R.drawable.placeholder_picture_shape);
		}

		return convertView;
	}

	class ViewHolder {

		ImageView imgThumbnail;
		ImageView imgIcon;

	}

}
