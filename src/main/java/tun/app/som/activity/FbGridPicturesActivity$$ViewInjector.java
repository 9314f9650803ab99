/*
 * Binds three views of FbGridPicturesActivity's layout to its fields by id, and clears them again.
 * inject finds each view in source with findRequiredView and casts it to the field's type; the
 * quoted field name is used in the error raised when the layout lacks that id. reset sets every
 * bound field back to null.
 */
package tun.app.som.activity;

import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import tun.app.som.R;

public class FbGridPicturesActivity$$ViewInjector<T extends tun.app.som.activity.FbGridPicturesActivity> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.fb_album_grid_view, "field 'gridViewPictures'");
        target.gridViewPictures = finder.castView(view, R.id.fb_album_grid_view, "field 'gridViewPictures'");
        view = finder.findRequiredView(source, R.id.fb_album_progress, "field 'progressBar'");
        target.progressBar = finder.castView(view, R.id.fb_album_progress, "field 'progressBar'");
        view = finder.findRequiredView(source, R.id.grid_pic_title, "field 'txtTitle'");
        target.txtTitle = finder.castView(view, R.id.grid_pic_title, "field 'txtTitle'");
    }

    @Override public void reset(T target) {
        target.gridViewPictures = null;
        target.progressBar = null;
        target.txtTitle = null;
    }
}
