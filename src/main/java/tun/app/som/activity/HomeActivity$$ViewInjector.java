/*
 * Binds sixteen views of the home layout to HomeActivity's package-private fields and later clears
 * them. inject looks up each id under source with findRequiredView, then castView converts the
 * found view to the field's declared type before it is assigned. The two calls always come in
 * pairs with the same id and field description, so the error for a missing or mistyped view names
 * the field concerned. reset sets the same sixteen fields back to null.
 */
package tun.app.som.activity;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.syvazo.view.CardContainer;

import tun.app.som.R;

/**
 * Typed to HomeActivity and its subclasses, so each assignment compiles against the target's
 * package-private view fields.
 */
public class HomeActivity$$ViewInjector<T extends tun.app.som.activity.HomeActivity> implements ButterKnife.Injector<T> {
  /**
   * source is the root the finder searches; the last argument of every call names the field in the
   * error raised when the view is missing or cannot be cast.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // R.id.layoutview holds the card deck, which the target declares as a CardContainer.
    view = finder.findRequiredView(source, R.id.layoutview, "field 'mCardContainer'");
    target.mCardContainer = finder.castView(view, R.id.layoutview, "field 'mCardContainer'");
    view = finder.findRequiredView(source, R.id.home_butt_like, "field 'mBtnLike'");
    target.mBtnLike = finder.castView(view, R.id.home_butt_like, "field 'mBtnLike'");
    view = finder.findRequiredView(source, R.id.home_butt_unlike, "field 'mBtnUnLike'");
    target.mBtnUnLike = finder.castView(view, R.id.home_butt_unlike, "field 'mBtnUnLike'");
    view = finder.findRequiredView(source, R.id.home_butt_setings, "field 'mBtnSettings'");
    target.mBtnSettings = finder.castView(view, R.id.home_butt_setings, "field 'mBtnSettings'");
    view = finder.findRequiredView(source, R.id.home_butt_msg, "field 'mBtnMsgs'");
    target.mBtnMsgs = finder.castView(view, R.id.home_butt_msg, "field 'mBtnMsgs'");
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'mDrawer'");
    target.mDrawer = finder.castView(view, R.id.drawer_layout, "field 'mDrawer'");
    view = finder.findRequiredView(source, R.id.menu_details, "field 'menuLayoutDetails'");
    target.menuLayoutDetails = finder.castView(view, R.id.menu_details, "field 'menuLayoutDetails'");
    view = finder.findRequiredView(source, R.id.menu_position, "field 'menuLayoutPosition'");
    target.menuLayoutPosition = finder.castView(view, R.id.menu_position, "field 'menuLayoutPosition'");
    view = finder.findRequiredView(source, R.id.menu_search, "field 'menuLayoutSearch'");
    target.menuLayoutSearch = finder.castView(view, R.id.menu_search, "field 'menuLayoutSearch'");
    view = finder.findRequiredView(source, R.id.menu_photo, "field 'menuLayoutFbPhoto'");
    target.menuLayoutFbPhoto = finder.castView(view, R.id.menu_photo, "field 'menuLayoutFbPhoto'");
    view = finder.findRequiredView(source, R.id.menu_invit, "field 'menuLayoutInvit'");
    target.menuLayoutInvit = finder.castView(view, R.id.menu_invit, "field 'menuLayoutInvit'");
    view = finder.findRequiredView(source, R.id.menu_account, "field 'menuAccount'");
    target.menuAccount = finder.castView(view, R.id.menu_account, "field 'menuAccount'");
    // home_badge becomes the unread-count badge that the activity's notification polling and match
    // checks update.
    view = finder.findRequiredView(source, R.id.home_badge, "field 'mBadge'");
    target.mBadge = finder.castView(view, R.id.home_badge, "field 'mBadge'");
    view = finder.findRequiredView(source, R.id.home_notif, "field 'txtNotif'");
    target.txtNotif = finder.castView(view, R.id.home_notif, "field 'txtNotif'");
    view = finder.findRequiredView(source, R.id.home_txt_invit, "field 'txt_invit'");
    target.txt_invit = finder.castView(view, R.id.home_txt_invit, "field 'txt_invit'");
    view = finder.findRequiredView(source, R.id.home_position, "field 'txtPosition'");
    target.txtPosition = finder.castView(view, R.id.home_position, "field 'txtPosition'");
  }

  /**
   * Nulls exactly the fields inject set, so the target keeps no view references afterwards; the
   * views themselves are not touched.
   */
  @Override public void reset(T target) {
    target.mCardContainer = null;
    target.mBtnLike = null;
    target.mBtnUnLike = null;
    target.mBtnSettings = null;
    target.mBtnMsgs = null;
    target.mDrawer = null;
    target.menuLayoutDetails = null;
    target.menuLayoutPosition = null;
    target.menuLayoutSearch = null;
    target.menuLayoutFbPhoto = null;
    target.menuLayoutInvit = null;
    target.menuAccount = null;
    target.mBadge = null;
    target.txtNotif = null;
    target.txt_invit = null;
    target.txtPosition = null;
  }
}
