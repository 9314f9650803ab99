/*
 * Shows a user's pictures in a swipeable pager with a circle page indicator. The user profile
 * arrives as a JSON string in the launching intent and is parsed by initUserInfo. onCreate then
 * builds the picture list, with the wall picture first and the other picture URLs after it, binds
 * it to the pager through ViewPagerAdapter, and colours the indicator's filled circle with the
 * app's green.
 */
package tun.app.som.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import tun.app.som.R;
import tun.app.som.adapter.ViewPagerAdapter;
import tun.app.som.callback.OnPagerClicked;
import tun.app.som.model.SoMPicture;
import tun.app.som.model.UserInfo;
import tun.app.som.utils.Constants;

public class ImagePagerActivity extends Activity {

    private ViewPagerAdapter adapter;

    private OnPagerClicked callBack;

    private UserInfo mUserInfo;

    @InjectView(R.id.pager)
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_pager);
        // Binds viewPager, which is used below; it must come after setContentView.
        ButterKnife.inject(this);

        initUserInfo();

        // finish() in initUserInfo does not end onCreate, so this return stops the adapter setup
        // when no profile was parsed.
        if (mUserInfo == null) {
            return;
        }

        List<SoMPicture> listPic = new ArrayList<>();

        // Either part may be absent. With no wall picture and three URLs the pager has three
        // pages, and with both absent it has none.
        if (mUserInfo.getPicturesWall() != null) {
            listPic.add(mUserInfo.getPicturesWall());
        }

        if (mUserInfo.getPicturesUrl() != null) {
            listPic.addAll(mUserInfo.getPicturesUrl());
        }

        adapter = new ViewPagerAdapter(this, listPic, null);
        viewPager.setAdapter(adapter);
        CirclePageIndicator defaultIndicator = (CirclePageIndicator) findViewById(R.id.indicator);

        // Bind the indicator to the view pager
        defaultIndicator.setViewPager(viewPager);
        // getResources().getColor(int) resolves the colour resource to an ARGB int for the
        // indicator's filled circle.
        defaultIndicator.setFillColor(getResources().getColor(R.color.som_green));
    }

    private void initUserInfo() {

        Intent intent = getIntent();

        if (intent != null && intent.getStringExtra(Constants.INTENT_EXTRA_SO_MUSLIM_PROFILE) != null) {

            String jsonMusl = intent.getStringExtra(Constants.INTENT_EXTRA_SO_MUSLIM_PROFILE);

            // Only fields marked @Expose are read from the JSON, matching the way LoginActivity
            // writes the profile.
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create();

            mUserInfo = gson.fromJson(jsonMusl, UserInfo.class);
        }

        // This covers both a missing extra and JSON that Gson parses to null.
        if (mUserInfo == null)
            finish();

    }
}
