/*
 * Binds FbAlbumsActivity's album list and progress bar by resource id through findRequiredView, so
 * a layout missing either view fails with the named field description instead of leaving a null
 * field.
 */
package tun.app.som.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import tun.app.som.R;

public class FbAlbumsActivity$$ViewInjector<T extends FbAlbumsActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fb_album_list_view, "field 'listViewAlbums'");
    target.listViewAlbums = finder.castView(view, R.id.fb_album_list_view, "field 'listViewAlbums'");
    view = finder.findRequiredView(source, R.id.fb_album_progress, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.fb_album_progress, "field 'progressBar'");
  }

  /**
   * Nulls both bound fields, so the activity holds no views after a reset.
   */
  @Override public void reset(T target) {
    target.listViewAlbums = null;
    target.progressBar = null;
  }
}
