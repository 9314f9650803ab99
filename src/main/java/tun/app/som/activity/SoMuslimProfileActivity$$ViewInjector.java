/*
 * Binds the ten view fields of SoMuslimProfileActivity to views in the given source, and clears
 * them again. inject looks each view up by id with findRequiredView and then casts it to the
 * field's type with castView. The quoted string names the field, so an error can say which binding
 * failed. reset nulls exactly the fields that inject set, which lets the views be released once
 * the activity no longer needs them.
 */
package tun.app.som.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.share.widget.LikeView;

import tun.app.som.R;

public class SoMuslimProfileActivity$$ViewInjector<T extends SoMuslimProfileActivity> implements ButterKnife.Injector<T> {
  /**
   * Each field takes two steps: find the view by id, then cast it to the field's declared type.
   * Because findRequiredView is used, a layout that lacks any one of these ids fails the whole
   * injection, not just that field. A view of the wrong class fails at the cast.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.pager, "field 'viewPager'");
    target.viewPager = (ViewPager) finder.castView(view, R.id.pager, "field 'viewPager'");
    view = (View) finder.findRequiredView(source, R.id.profile_name, "field 'txtProfileName'");
    target.txtProfileName = (TextView) finder.castView(view, R.id.profile_name, "field 'txtProfileName'");
    view = (View) finder.findRequiredView(source, R.id.profile_last_conn, "field 'txtProfileLastConn'");
    target.txtProfileLastConn = (TextView) finder.castView(view, R.id.profile_last_conn, "field 'txtProfileLastConn'");
    view = (View) finder.findRequiredView(source, R.id.profile_address, "field 'txtProfileAddress'");
    target.txtProfileAddress = (TextView) finder.castView(view, R.id.profile_address, "field 'txtProfileAddress'");
    view = (View) finder.findRequiredView(source, R.id.profile_size, "field 'txtProfileSize'");
    target.txtProfileSize = (TextView) finder.castView(view, R.id.profile_size, "field 'txtProfileSize'");
    view = (View) finder.findRequiredView(source, R.id.profile_shape, "field 'txtProfileShape'");
    target.txtProfileShape = (TextView) finder.castView(view, R.id.profile_shape, "field 'txtProfileShape'");
    view = (View) finder.findRequiredView(source, R.id.profile_paracticing, "field 'txtProfilePracticing'");
    target.txtProfilePracticing = (TextView) finder.castView(view, R.id.profile_paracticing, "field 'txtProfilePracticing'");
    view = (View) finder.findRequiredView(source, R.id.profile_origine, "field 'txtProfileOrigine'");
    target.txtProfileOrigine = (TextView) finder.castView(view, R.id.profile_origine, "field 'txtProfileOrigine'");
    view = (View) finder.findRequiredView(source, R.id.profile_description, "field 'txtProfileDesc'");
    target.txtProfileDesc = (TextView) finder.castView(view, R.id.profile_description, "field 'txtProfileDesc'");
    view = (View) finder.findRequiredView(source, R.id.likeView, "field 'likeView'");
    target.likeView = (LikeView) finder.castView(view, R.id.likeView, "field 'likeView'");
  }

  /**
   * Must cover the same fields as inject; a field left out here would keep its view reachable
   * after reset.
   */
  @Override public void reset(T target) {
    target.viewPager = null;
    target.txtProfileName = null;
    target.txtProfileLastConn = null;
    target.txtProfileAddress = null;
    target.txtProfileSize = null;
    target.txtProfileShape = null;
    target.txtProfilePracticing = null;
    target.txtProfileOrigine = null;
    target.txtProfileDesc = null;
    target.likeView = null;
  }
}
