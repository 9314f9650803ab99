/*
 * Binds a list of FbPicture items to grid cells, each showing one image that Picasso loads from
 * the item's source URL. getView inflates the cell layout only when no recycled view is offered.
 * It keeps the ImageView in a ViewHolder stored as the view's tag and reuses that holder on later
 * binds. A null list given to the constructor is replaced by an empty one, so getCount and getItem
 * never work on a null list.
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
import tun.app.som.model.FbPicture;

public class GridPicturesAdapter extends BaseAdapter {

	private Context mContext;
	protected LayoutInflater mInflater;
	private ArrayList<FbPicture> mListPictures;

	
	public GridPicturesAdapter(Context context, ArrayList<FbPicture> pictureList ) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mListPictures = pictureList;
		if (mListPictures == null) {
			mListPictures = new ArrayList<FbPicture>();
		}
	}

	@Override
	public int getCount() {
		return mListPictures.size();
	}

	@Override
	public FbPicture getItem(int position) {
		// Expects a position from 0 to getCount()-1, as the grid supplies; any other position
		// throws from ArrayList.get.
		return mListPictures.get(position);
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
					R.layout.grid_adapter_picture_layout, null);
			holder = new ViewHolder();
			holder.imgThumbnail = (ImageView) convertView
					.findViewById(R.id.grid_adapter_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FbPicture pictureItem = getItem(position);
		String urlPhoto = pictureItem.getSource();
		if (pictureItem.getSource() != null) {
			Picasso.with(mContext).load(urlPhoto)
					.placeholder(R.drawable.placeholder_picture_shape)
					.into(holder.imgThumbnail);
		} else {
			// With no source, any pending load into this recycled ImageView is cancelled first, so
			// a late download for its previous item cannot replace the placeholder.
			Picasso.with(mContext).cancelRequest(holder.imgThumbnail);
			holder.imgThumbnail.setImageResource(R.drawable.placeholder_picture_shape);
		}

		return convertView;
	}

	class ViewHolder {

		ImageView imgThumbnail;

	}

}
