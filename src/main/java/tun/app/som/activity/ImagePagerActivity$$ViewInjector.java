/*
 * Binds the ViewPager with id pager to ImagePagerActivity.viewPager when injection runs, and reset
 * sets it back to null.
 */
package tun.app.som.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import tun.app.som.R;

public class ImagePagerActivity$$ViewInjector<T extends tun.app.som.activity.ImagePagerActivity> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.pager, "field 'viewPager'");
        target.viewPager = finder.castView(view, R.id.pager, "field 'viewPager'");
    }

    @Override public void reset(T target) {
        target.viewPager = null;
    }
}
