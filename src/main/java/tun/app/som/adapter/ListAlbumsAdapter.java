/*
 * Lists Facebook albums, showing each album's name, photo count and cover image. getView recycles
 * rows through a ViewHolder and writes the album's name and count. It then builds the cover URL by
 * formatting the fb_album_url string resource with the album id and the token of the current
 * Facebook AccessToken, and hands that URL to Picasso. The token is read again on every bind, so
 * later rows use whatever token is current at that moment.
 */
package tun.app.som.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import tun.app.som.R;
import tun.app.som.model.FbAlbum;

public class ListAlbumsAdapter extends BaseAdapter {

	private Context mContext;
	protected LayoutInflater mInflater;
	private ArrayList<FbAlbum> mListAlbums;

	public ListAlbumsAdapter(Context context, ArrayList<FbAlbum> listAlbum) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mListAlbums = listAlbum;
		if (mListAlbums == null) {
			mListAlbums = new ArrayList<FbAlbum>();
		}
	}

	@Override
	public int getCount() {
		return mListAlbums.size();
	}

	@Override
	public FbAlbum getItem(int position) {
		return mListAlbums.get(position);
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
					R.layout.list_adapter_fb_albums_layout, null);
			holder = new ViewHolder();
			holder.imgThumbnail = (ImageView) convertView
					.findViewById(R.id.adapter_listt_fb_a_img);
			holder.titleAlbum = (TextView) convertView
					.findViewById(R.id.adapter_listt_fb_a_title);
			holder.nbrPics = (TextView) convertView
					.findViewById(R.id.adapter_listt_fb_a_nbr_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FbAlbum albumItem = getItem(position);
		holder.titleAlbum.setText(albumItem.getName());
		// Concatenating with an empty string turns the count into a String whatever its type, so
		// setText receives text.
		holder.nbrPics.setText("" + albumItem.getCount());

		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// The URL is rebuilt on each bind from this row's album id and the token current at that
		// moment.
		String albumPic = String.format(mContext.getResources().getString(R.string.fb_album_url), albumItem.getId(), accessToken.getToken());
		Picasso.with(mContext).load(albumPic).into(holder.imgThumbnail);

		return convertView;
	}

	class ViewHolder {
		TextView titleAlbum;
		TextView nbrPics;
		ImageView imgThumbnail;
	}

}
