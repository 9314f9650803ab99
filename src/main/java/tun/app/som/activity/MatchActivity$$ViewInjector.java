/*
 * Binds the match screen's six views from a source into a MatchActivity's fields and wires its two
 * buttons to the activity's handlers, while reset clears those same fields. Each lookup goes
 * through findRequiredView, so a view id missing from the layout makes inject fail instead of
 * leaving a field null.
 */
package tun.app.som.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import tun.app.som.R;

public class MatchActivity$$ViewInjector<T extends MatchActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.match_self_profile, "field 'imgSelf'");
    target.imgSelf = finder.castView(view, R.id.match_self_profile, "field 'imgSelf'");
    view = finder.findRequiredView(source, R.id.match_self_name, "field 'txtSelfName'");
    target.txtSelfName = finder.castView(view, R.id.match_self_name, "field 'txtSelfName'");
    view = finder.findRequiredView(source, R.id.match_user_profile, "field 'imgMatch'");
    target.imgMatch = finder.castView(view, R.id.match_user_profile, "field 'imgMatch'");
    view = finder.findRequiredView(source, R.id.match_user_name, "field 'txtMatchName'");
    target.txtMatchName = finder.castView(view, R.id.match_user_name, "field 'txtMatchName'");
    // The same view serves as the field and as the click target, so the listener goes on the view
    // that was just cast.
    view = finder.findRequiredView(source, R.id.match_butt_send_msg, "field 'buttSendMsg' and method 'sendMsg'");
    target.buttSendMsg = finder.castView(view, R.id.match_butt_send_msg, "field 'buttSendMsg'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          // The clicked view is passed on to sendMsg, while closeMatch below takes no argument.
          target.sendMsg(v);
        }
      });
    view = finder.findRequiredView(source, R.id.match_butt_close, "field 'buttClose' and method 'closeMatch'");
    target.buttClose = finder.castView(view, R.id.match_butt_close, "field 'buttClose'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.closeMatch();
        }
      });
  }

  /**
   * Only the six field references are nulled here, and the click listeners set in inject stay on
   * their views.
   */
  @Override public void reset(T target) {
    target.imgSelf = null;
    target.txtSelfName = null;
    target.imgMatch = null;
    target.txtMatchName = null;
    target.buttSendMsg = null;
    target.buttClose = null;
  }
}
