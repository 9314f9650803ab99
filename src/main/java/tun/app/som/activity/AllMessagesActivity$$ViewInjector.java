/*
 * Binds AllMessagesActivity's list view and progress bar from their layout ids. inject fails
 * through findRequiredView if either view is missing, naming the field in the message. reset nulls
 * both fields.
 */
package tun.app.som.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import tun.app.som.R;

public class AllMessagesActivity$$ViewInjector<T extends AllMessagesActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.all_msg_listview, "field 'listViewMsgs'");
    target.listViewMsgs = finder.castView(view, R.id.all_msg_listview, "field 'listViewMsgs'");

    view = finder.findRequiredView(source, R.id.all_msg_progress, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.all_msg_progress, "field 'progressBar'");

  }

  /**
   * Clearing the references lets the views be released after the target no longer needs them.
   */
  @Override public void reset(T target) {
    target.listViewMsgs = null;
    target.progressBar = null;
  }
}
