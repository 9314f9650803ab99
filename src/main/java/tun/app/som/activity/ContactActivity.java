/*
 * Contact form screen. After injection it prefills and locks the name and email from the shared
 * HomeActivity.mUserInfo when they are present. The send tap checks that all three fields are
 * filled, then posts them through RestClient's contact call. While the request runs, the progress
 * bar is visible and the send button is disabled, and both callbacks restore them. Success shows a
 * dialog whose OK button closes the screen, an empty field shows a dialog that only dismisses
 * itself, and a failure is only logged.
 */
package tun.app.som.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.JsonObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import tun.app.som.R;
import tun.app.som.deserializer.Converters;
import tun.app.som.network.RestClient;

public class ContactActivity extends Activity {

	@InjectView(R.id.contact_edit_name)
	EditText editName;
	@InjectView(R.id.contact_edit_mail)
	EditText editMail;
	@InjectView(R.id.contact_edit_message)
	EditText editMessage;
	@InjectView(R.id.contact_butt_send)
	ImageButton buttSend;
	@InjectView(R.id.contact_progress)
	ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		// Injection must follow setContentView, because the injector looks views up in the
		// inflated layout, and must precede the prefill below, which uses editName and editMail.
		ButterKnife.inject(this);
		if (HomeActivity.mUserInfo != null){
			if (HomeActivity.mUserInfo.getUsername() != null) {
				// A disabled field keeps the account's name, so the message is sent under that
				// name.
				if (!HomeActivity.mUserInfo.getUsername().isEmpty()) {
					editName.setText(HomeActivity.mUserInfo.getUsername());
					editName.setEnabled(false);
				}
				// This check sits inside the username null test, so the email is prefilled only
				// when a username object exists, even an empty one.
				if(!HomeActivity.mUserInfo.getEmail().isEmpty()){
					editMail.setText(HomeActivity.mUserInfo.getEmail());
					editMail.setEnabled(false);
				}
			}
		}
	}

	@OnClick (R.id.contact_butt_send)
	public void sendMessage(){
		String name = editName.getText().toString();
		String mail = editMail.getText().toString();
		String message = editMessage.getText().toString();
		// Any one empty field, for example a blank message with name and mail filled, shows the
		// warning and sends nothing. Text is not trimmed, so a single space counts as filled.
		if (name.isEmpty() || mail.isEmpty() || message.isEmpty()){
			dialogMsgEmpty();
		}
		else {
			sendContactMsg(name, mail, message);
		}
	}

	private void sendContactMsg(String name, String mail, String message) {
		progressBar.setVisibility(View.VISIBLE);
		// Disabling the button keeps a second tap from starting a second request while the first
		// is pending.
		buttSend.setEnabled(false);
		RestClient restClient = new RestClient(this, Converters.getNewUserGsonConverter(this));
		restClient.getApiService().contact(name, mail, message, new Callback<JsonObject>() {
			@Override
			public void success(JsonObject s, Response response) {
				Log.d("success", ""+s.toString());
				Log.d("success", ""+response.toString());
				progressBar.setVisibility(View.INVISIBLE);
				buttSend.setEnabled(true);
				dialogMsgSent();
			}
			@Override
			public void failure(RetrofitError error) {
				Log.d("failure", ""+error.toString());
				// Only the UI is restored on failure, with no dialog, so the typed text stays in
				// place for another try.
				progressBar.setVisibility(View.INVISIBLE);
				buttSend.setEnabled(true);
			}
		});
	}

	private void dialogMsgSent(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(R.string.Message_sent).setTitle(R.string.contact_btn);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void dialogMsgEmpty(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(R.string.Message_empty).setTitle(R.string.contact_btn);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

}
