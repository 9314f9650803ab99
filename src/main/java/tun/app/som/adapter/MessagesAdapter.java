/*
 * Renders a chat thread, drawing each SoMessage on the sent side or the received side. The side is
 * chosen by comparing the message's recipient id with the mUserId given to the constructor.
 * getView first hides all four content views, then shows the text view and image view of the right
 * side, so a recycled row keeps nothing from its previous message. An image message loads from the
 * ws_url_img and ws_msg_img_folder resources followed by the image name. Tapping that image calls
 * loadPhoto, which opens a Dialog without a title bar showing the picture.
 */
package tun.app.som.adapter;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import tun.app.som.R;
import tun.app.som.model.SoMessage;
import tun.app.som.utils.Utils;

public class MessagesAdapter extends BaseAdapter {

	private Context mContext;
	protected LayoutInflater mInflater;
	private List<SoMessage> mListMsgs;
	/**
	 * Id of the viewing user: a message addressed to this id is drawn as received, any other as
	 * sent.
	 */
	private String mUserId;

	public MessagesAdapter(Context context, List<SoMessage> listUsers, String userId) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mListMsgs = listUsers;
		mUserId = userId;
		if (mListMsgs == null) {
			mListMsgs = new ArrayList<SoMessage>();
		}
	}

	@Override
	public int getCount() {
		return mListMsgs.size();
	}

	@Override
	public SoMessage getItem(int position) {
		return mListMsgs.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.adapter_list_msg, null);
			holder = new ViewHolder();
			holder.imgMsgSent = (ImageView) convertView.findViewById(R.id.adap_msg_img_sent);
			holder.imgMsgReceived = (ImageView) convertView.findViewById(R.id.adap_msg_img_received);
			holder.msgSent = (TextView) convertView.findViewById(R.id.adap_msg_txt_sent);
			holder.msgReceived = (TextView) convertView.findViewById(R.id.adap_msg_txt_received);
			holder.date = (TextView) convertView.findViewById(R.id.adap_msg_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Resetting everything to GONE first lets each branch below turn on only what it needs;
		// otherwise a recycled row could keep a bubble from another message.
		holder.msgReceived.setVisibility(View.GONE);
		holder.msgSent.setVisibility(View.GONE);
		holder.imgMsgReceived.setVisibility(View.GONE);
		holder.imgMsgSent.setVisibility(View.GONE);

		SoMessage soMsg = getItem(position);

		// Example: with mUserId "7", a message whose recipient is "7" goes to the received views,
		// while recipient "9" means this user sent it.
		boolean isReceived = soMsg.getTouserid().equals(mUserId);

		// An empty string is treated like no text: none of the three branches runs, and both text
		// views stay hidden from the reset above.
		if (soMsg.getMessage() != null && !soMsg.getMessage().isEmpty() && !isReceived) {
			holder.msgSent.setText(soMsg.getMessage());
			holder.msgSent.setVisibility(View.VISIBLE);
			holder.msgReceived.setVisibility(View.GONE);
			
		} else if (soMsg.getMessage() != null && !soMsg.getMessage().isEmpty()) {
			holder.msgReceived.setText(soMsg.getMessage());
			holder.msgSent.setVisibility(View.GONE);
			holder.msgReceived.setVisibility(View.VISIBLE);

		} else if (soMsg.getMessage() == null) {
			holder.msgSent.setVisibility(View.GONE);
			holder.msgReceived.setVisibility(View.GONE);

		}

		String urlPic = "";
		// A message may carry text, an image name, or both; the image is handled independently of
		// the text.
		if (soMsg.getImage_name() != null && !soMsg.getImage_name().isEmpty()) {
			urlPic = soMsg.getImage_name();
			Log.d("messageImage", ""+soMsg.getMessage());
		}

		if (urlPic != null && !urlPic.isEmpty() && !isReceived) {

			holder.imgMsgSent.setVisibility(View.VISIBLE);
			urlPic = mContext.getString(R.string.ws_url_img)+ mContext.getString(R.string.ws_msg_img_folder) + urlPic;
			Picasso.with(mContext).load(urlPic).into(holder.imgMsgSent);
			
			// The full URL is copied into a final local so the anonymous listener can capture it,
			// since urlPic itself is reassigned.
			final String link = urlPic;
			holder.imgMsgSent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadPhoto(link);
				}
			});
			
			holder.imgMsgReceived.setVisibility(View.GONE);

		}else if (urlPic != null && !urlPic.isEmpty() && isReceived) {
			
			holder.imgMsgReceived.setVisibility(View.VISIBLE);
			urlPic = mContext.getString(R.string.ws_url_img)+ mContext.getString(R.string.ws_msg_img_folder) + urlPic;
			Picasso.with(mContext).load(urlPic).into(holder.imgMsgReceived);
			
			final String link = urlPic;
			holder.imgMsgReceived.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadPhoto(link);
				}
			});
			
			holder.imgMsgSent.setVisibility(View.GONE);

		} else {
			holder.imgMsgReceived.setVisibility(View.GONE);
			holder.imgMsgSent.setVisibility(View.GONE);
		}

		// With no date, the date view is cleared, so a recycled row does not keep another date.
		if (soMsg.getDate() != null) {
			// The date string is converted with Long.valueOf and formatted in the current time
			// zone as day/month/year hours:minutes.
			holder.date.setText("" + Utils.getDateCurrentTimeZone(Long.valueOf(soMsg.getDate()), "dd/MM/yyyy HH:mm"));
		} else {
			holder.date.setText("");
		}

		return convertView;
	}
	
	/**
	 * Creates a new Dialog on every tap. The no-title feature is requested before any content is
	 * added, because window features must be requested first. The ImageView has a white background
	 * and wraps to the loaded image's size.
	 */
	private void loadPhoto(String imageUri) {
		Dialog builder = new Dialog(mContext);
		builder.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		ImageView imageView = new ImageView(mContext);
		imageView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		Picasso.with(mContext).load(imageUri).into(imageView);
		builder.addContentView(imageView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		builder.show();
	}

	class ViewHolder {
		TextView msgSent;
		TextView msgReceived;
		TextView date;
		ImageView imgMsgSent;
		ImageView imgMsgReceived;
	}

}
