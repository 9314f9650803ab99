/*
 * Connects ProfilePictureActivity's grid, progress bar and three image buttons to its fields, in
 * the form ButterKnife's Injector expects. inject finds each view by id in the source and casts it
 * to the field's type, and reset sets the same five fields back to null.
 */
package tun.app.som.activity;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import tun.app.som.R;

public class ProfilePictureActivity$$ViewInjector<T extends ProfilePictureActivity> implements ButterKnife.Injector<T> {
  /**
   * Each find-then-cast pair uses one id. The quoted field name is only a label for ButterKnife's
   * error text when a view is missing or has the wrong type.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fb_album_grid_view, "field 'gridViewPictures'");
    target.gridViewPictures = finder.castView(view, R.id.fb_album_grid_view, "field 'gridViewPictures'");
    view = finder.findRequiredView(source, R.id.fb_album_progress, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.fb_album_progress, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.profile_pic_add, "field 'buttAdd'");
    target.buttAdd = finder.castView(view, R.id.profile_pic_add, "field 'buttAdd'");
    view = finder.findRequiredView(source, R.id.profile_pic_delete, "field 'buttDelete'");
    target.buttDelete = finder.castView(view, R.id.profile_pic_delete, "field 'buttDelete'");
    view = finder.findRequiredView(source, R.id.profile_pic_favorite, "field 'buttFavorite'");
    target.buttFavorite = finder.castView(view, R.id.profile_pic_favorite, "field 'buttFavorite'");
  }

  /**
   * Clears exactly the fields that inject sets, so the activity holds no views after a reset.
   */
  @Override public void reset(T target) {
    target.gridViewPictures = null;
    target.progressBar = null;
    target.buttAdd = null;
    target.buttDelete = null;
    target.buttFavorite = null;
  }
}
