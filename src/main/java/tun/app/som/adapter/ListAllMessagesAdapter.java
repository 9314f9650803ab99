/*
 * Builds the conversation list, one row per SoMUser, showing the user's name, the attached message
 * text, its date and a thumbnail. Rows whose message has isseen equal to "0" get the not-seen
 * background selector, and all other rows get the normal one. The thumbnail is the wall picture's
 * URL when present and non-empty, otherwise the first entry of the user's picture list. That URL
 * is prefixed with ws_url_img before Picasso loads it, and with no URL the launcher icon is shown.
 * Views are recycled through a ViewHolder kept in the row tag.
 */
package tun.app.som.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import tun.app.som.R;
import tun.app.som.model.SoMUser;
import tun.app.som.model.SoMessage;
import tun.app.som.utils.Utils;

public class ListAllMessagesAdapter extends BaseAdapter {

	private Context mContext;
	protected LayoutInflater mInflater;
	private List<SoMUser> mListUsers;

	public ListAllMessagesAdapter(Context context, List<SoMUser> listUsers) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mListUsers = listUsers;
		if (mListUsers == null) {
			mListUsers = new ArrayList<SoMUser>();
		}
	}

	@Override
	public int getCount() {
		return mListUsers.size();
	}

	@Override
	public SoMUser getItem(int position) {
		return mListUsers.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.adapter_list_all_msg, null);
			holder = new ViewHolder();
			holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.adap_all_main_layout);
			holder.imgThumbnail = (ImageView) convertView.findViewById(R.id.adap_all_msg_img);
			holder.title = (TextView) convertView.findViewById(R.id.adap_all_msg_title);
			holder.detail = (TextView) convertView.findViewById(R.id.adap_all_msg_details);
			holder.date = (TextView) convertView.findViewById(R.id.adap_all_msg_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Resources res = mContext.getResources();

		SoMUser soMUser = getItem(position);

		// Each text view is set in both branches, so a recycled row never keeps a previous user's
		// text.
		if (soMUser.getUser().getUsername() != null) {
			holder.title.setText(soMUser.getUser().getUsername());
		} else {
			holder.title.setText("");
		}

		SoMessage soMsg = soMUser.getMessage();

		if (soMsg!=null && soMsg.getMessage() != null) {
			holder.detail.setText("" + soMUser.getMessage().getMessage());
		} else {
			holder.detail.setText("");
		}
		
		// A null message counts as seen and gets the normal background.
		if (soMsg!=null && soMsg.isseen().equals("0")) {
			holder.mainLayout.setBackground(res.getDrawable(R.drawable.selector_list_msg_not_seen));
		} else {
			holder.mainLayout.setBackground(res.getDrawable(R.drawable.selector_list_msg));
		}

		// Example: wall URL "" with picture list [a, b] gives a's URL, while a null wall URL with
		// an empty list leaves urlPic empty.
		String urlPic = "";
		if (soMUser.getUser().getPicturesWall() != null &&
				soMUser.getUser().getPicturesWall().getUrl()!=null &&
				!soMUser.getUser().getPicturesWall().getUrl().isEmpty()) {
			urlPic = soMUser.getUser().getPicturesWall().getUrl();
		}else if(soMUser.getUser().getPicturesUrl() != null){
			if(soMUser.getUser().getPicturesUrl().size()!=0){
				urlPic = soMUser.getUser().getPicturesUrl().get(0).getUrl();
			}
			
		}

		// The null test is needed because the first picture's getUrl may return null.
		if (urlPic != null && !urlPic.isEmpty()) {
			urlPic = mContext.getString(R.string.ws_url_img)+ urlPic;
			Picasso.with(mContext).setLoggingEnabled(false);
			Picasso.with(mContext).load(urlPic)
					.placeholder(R.drawable.placeholder_picture_shape)
					.into(holder.imgThumbnail);
		} else {
			holder.imgThumbnail.setImageResource(R.drawable.ic_launcher);
		}

		// Unlike the name and message text, the date has no null guard, so every SoMUser needs a
		// date value that Long.valueOf accepts.
		holder.date.setText("" + Utils.getDateCurrentTimeZone(Long.valueOf(soMUser.getDateLastMessage()), "dd/MM/yyyy HH:mm"));

		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView detail;
		TextView date;
		ImageView imgThumbnail;
		LinearLayout mainLayout;
	}

}
