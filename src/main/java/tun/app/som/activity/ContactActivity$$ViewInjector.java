/*
 * Binds the contact screen's layout views into a ContactActivity's fields by resource id, and
 * routes taps on the send button to its sendMessage method. Each lookup goes through
 * findRequiredView, so a missing view fails with the given field description rather than leaving a
 * null field. reset undoes the binding.
 */
package tun.app.som.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import tun.app.som.R;

public class ContactActivity$$ViewInjector<T extends ContactActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.contact_edit_name, "field 'editName'");
    target.editName = finder.castView(view, R.id.contact_edit_name, "field 'editName'");
    view = finder.findRequiredView(source, R.id.contact_edit_mail, "field 'editMail'");
    target.editMail = finder.castView(view, R.id.contact_edit_mail, "field 'editMail'");
    view = finder.findRequiredView(source, R.id.contact_edit_message, "field 'editMessage'");
    target.editMessage = finder.castView(view, R.id.contact_edit_message, "field 'editMessage'");
    view = finder.findRequiredView(source, R.id.contact_butt_send, "field 'buttSend' and method 'sendMessage'");
    target.buttSend = finder.castView(view, R.id.contact_butt_send, "field 'buttSend'");
    // The listener goes on the same view just stored in buttSend, so the field and the click
    // handler share one button. The debouncing listener drops rapid repeat taps, so a quick double
    // tap yields one sendMessage call.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.sendMessage();
        }
      });
    view = finder.findRequiredView(source, R.id.contact_progress, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.contact_progress, "field 'progressBar'");
  }

  /**
   * Every field set in inject is nulled here, so the target keeps no view references after a
   * reset.
   */
  @Override public void reset(T target) {
    target.editName = null;
    target.editMail = null;
    target.editMessage = null;
    target.buttSend = null;
    target.progressBar = null;
  }
}
