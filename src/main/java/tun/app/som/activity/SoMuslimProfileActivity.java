/*
 * Shows another user's profile, which arrives as JSON in the launching intent. onCreate injects
 * the views and parses the profile. It stops early if parsing yields nothing, because initUserInfo
 * has then already called finish. Otherwise it sets up the like button, fills the picture pager
 * and the text fields through initDetails, and uses a stored counter to decide whether to load an
 * interstitial ad. The distance shown comes from comparing this profile's coordinates with the
 * static HomeActivity.mUserInfo. Tapping a picture comes back through pagerClicked, which
 * serializes the profile again and opens ImagePagerActivity.
 */
package tun.app.som.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.facebook.FacebookSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.share.widget.LikeView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import tun.app.som.R;
import tun.app.som.adapter.ViewPagerAdapter;
import tun.app.som.callback.OnPagerClicked;
import tun.app.som.model.SoMPicture;
import tun.app.som.model.UserDeatils;
import tun.app.som.model.UserInfo;
import tun.app.som.utils.AppPrefs;
import tun.app.som.utils.Constants;
import tun.app.som.utils.Utils;

public class SoMuslimProfileActivity extends FragmentActivity implements View.OnClickListener,InterstitialAdListener,OnPagerClicked {
	
	private final String TAG = getClass().getName();

	@InjectView(R.id.pager)
	ViewPager viewPager;
	
	@InjectView(R.id.profile_name)
	TextView txtProfileName;

	@InjectView(R.id.profile_last_conn)
	TextView txtProfileLastConn;

	@InjectView(R.id.profile_address)
	TextView txtProfileAddress;

	@InjectView(R.id.profile_size)
	TextView txtProfileSize;

	@InjectView(R.id.profile_shape)
	TextView txtProfileShape;
	
	@InjectView(R.id.profile_paracticing)
	TextView txtProfilePracticing;
	
	@InjectView(R.id.profile_origine)
	TextView txtProfileOrigine;
	
	@InjectView(R.id.profile_description)
	TextView txtProfileDesc;
	
	@InjectView(R.id.likeView)
	LikeView  likeView;

	private ViewPagerAdapter adapter;

	private List<Integer> imageIdList;

	private UserInfo mUserInfo;
	
	private InterstitialAd interstitialAd;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout contains a LikeView, and the Facebook SDK must be initialized before that
        // layout is inflated.
        FacebookSdk.sdkInitialize(this);
        setContentView(R.layout.activity_so_muslim_profile);
        
        // Get tracker.
        ((AppMain) getApplication()).getTracker(AppMain.TrackerName.APP_TRACKER);
        
        // Must run after setContentView; until it does, every @InjectView field is still null.
        ButterKnife.inject(this);
        
        // Get user info 
        initUserInfo();
        // finish() does not end onCreate, so this return is what skips the setup below, all of
        // which dereferences mUserInfo.
        if (mUserInfo == null) {
            return;
        }
        
        likeView.setLikeViewStyle(LikeView.Style.STANDARD); 
        likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE); 
        likeView.setObjectIdAndType(getString(R.string.fb_like_page),  LikeView.ObjectType.OPEN_GRAPH);
        // A like click only sends an analytics event with category LIKE.
        likeView.setOnClickListener(new View.OnClickListener() {
	               @Override
	               public void onClick(View v) {
		        // Get tracker.
	                Tracker t = ((AppMain) getApplication()).getTracker(AppMain.TrackerName.APP_TRACKER);
	
	               // Build event.
	                t.send(new HitBuilders.EventBuilder()
	                    .setCategory("LIKE")
	                    .build());
	              }
          });
        
        // The wall picture goes first and the other pictures after it. Either part may be missing,
        // so the pager can receive an empty list.
        List<SoMPicture> listPic = new ArrayList<SoMPicture>();

        if(mUserInfo.getPicturesWall() != null)
        	listPic.add(mUserInfo.getPicturesWall());

        if(mUserInfo.getPicturesUrl() != null)
        	listPic.addAll(mUserInfo.getPicturesUrl());

		// The activity is passed both as the context and as the OnPagerClicked listener, which is
		// how a picture tap reaches pagerClicked.
		adapter = new ViewPagerAdapter(this, listPic,this);
		
        viewPager.setAdapter(adapter);
        
        CirclePageIndicator defaultIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
        defaultIndicator.setViewPager(viewPager);
        
        // On click on  image profil  
        viewPager.setOnClickListener(this);
        
        // init user information
        initDetails();
        
		AppPrefs appPrefs = new AppPrefs(getApplicationContext());
		// Example with a threshold of 3: a stored count of 3 resets the count to 0 and loads an
		// ad, while a count of 2 only advances the counter and shows nothing.
		int nbrAdsProfile= appPrefs.getNbrAdsProfile();
		if(nbrAdsProfile >= Constants.NBR_ADS_PROFILE){
			appPrefs.setNbrAdsProfileIncrement(0);
			 loadInterstitialAd();
		}else{
			 appPrefs.incrementNbrAdsProfile();
		}

    }
    
    @Override
    protected void onStart() {
        super.onStart();

        // Paired with reportActivityStop in onStop, so Google Analytics records when the screen
        // becomes visible and when it stops being visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
    
	/**
	 * loadAd returns at once. The ad is shown later, in onAdLoaded, because this activity is the
	 * listener.
	 */
	private void loadInterstitialAd() {
		interstitialAd = new InterstitialAd(this, getString(R.string.fb_pub_id));
		interstitialAd.setAdListener(this);
		interstitialAd.loadAd();
	}
	
    private void initUserInfo(){
    	
    	Intent intent = getIntent();
    	
    	if(intent != null && intent.getStringExtra(Constants.INTENT_EXTRA_SO_MUSLIM_PROFILE)!=null){
    		    	    
    	    String jsonMusl = intent.getStringExtra(Constants.INTENT_EXTRA_SO_MUSLIM_PROFILE);
    	    
    	    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    	    
    	    this.mUserInfo = gson.fromJson(jsonMusl, UserInfo.class);
    	    
    	}
    	
    	if(mUserInfo == null){
    		finish();
    	}else{
    		
    		Log.d(TAG , ""+mUserInfo.toString());
    		
    	}
    }
    
    /**
     * Builds the name line from the username plus ", age" and the year label, for example age 25
     * gives "user, 25 " followed by that label. An age of 0 leaves just the username.
     */
    private void initDetails(){
    	
    	Resources res = getResources();
    	
    	String profilName = mUserInfo.getUsername();

    	if(mUserInfo.getAge()!= 0)
    		profilName += ", "+mUserInfo.getAge()+" "+getString(R.string.year);

        txtProfileName.setText(profilName);

        // Any gender value other than null or "0" colours the name pink.
        if(mUserInfo.getGender()!=null && !mUserInfo.getGender().equals("0"))
        	txtProfileName.setTextColor(res.getColor(R.color.som_pink));
 
        // Last connection
		if (Long.valueOf(mUserInfo.getLastConnection()) != 0) {
			txtProfileLastConn.setText(""+ Utils.getDateCurrentTimeZone(Long.valueOf(mUserInfo.getLastConnection()),"dd MMM yyyy HH:mm"));
		} else {
			txtProfileLastConn.setText("");
		}

        // Address
        if(mUserInfo.getCity()!=null && !mUserInfo.getCity().isEmpty()){
	        txtProfileAddress.setText(""+mUserInfo.getCity());
	
	        // The distance needs coordinates on both this profile and the signed-in user in
	        // HomeActivity. If any of them is missing, only the city is shown.
	        if(mUserInfo.getLat()!=null && mUserInfo.getLng()!= null && HomeActivity.mUserInfo!=null &&
	           HomeActivity.mUserInfo.getLat()!=null && HomeActivity.mUserInfo.getLng()!=null){
	        	
	        	Location loc1 = new Location("");
	        	loc1.setLatitude(Double.valueOf(mUserInfo.getLat()));
	        	loc1.setLongitude(Double.valueOf(mUserInfo.getLng()));
	        	
	        	Location loc2 = new Location("");
	        	loc2.setLatitude(Double.valueOf(HomeActivity.mUserInfo.getLat()));
	        	loc2.setLongitude(Double.valueOf(HomeActivity.mUserInfo.getLng()));
	
				float distanceInMeters = loc1.distanceTo(loc2);
			
				// Worked examples: 850.7 m shows "city 850 m", and 12345 m shows "city 12 Km"
				// because the cast truncates. A distance of exactly 0 falls to the else branch and
				// shows "0 Km".
				if(distanceInMeters > 0 && distanceInMeters < 1000)
					txtProfileAddress.setText(mUserInfo.getCity()+" "+(int)distanceInMeters+ " m");
				else
					txtProfileAddress.setText(mUserInfo.getCity() +" "+(int)(distanceInMeters/1000)+ " Km");

	        }
        }else{
        	txtProfileAddress.setVisibility(View.GONE);
        }

        UserDeatils userDetails =mUserInfo.getUserDetails();
        
		if (userDetails != null) {

			// 1 means yes, 2 means no, and any other value hides the line.
			if (userDetails.getParticantIndex() == 1) {
				txtProfilePracticing.setText(getString(R.string.pratiquant)+ "  Oui");
			} else if (userDetails.getParticantIndex() == 2) {
				txtProfilePracticing.setText(getString(R.string.pratiquant)+ "  Non");
			} else {
				txtProfilePracticing.setVisibility(View.GONE);
			}

			// The shape index is 1-based, so index k shows element k-1 of details_shape, and 0
			// hides the line.
			if (userDetails.getShapeIndex() != 0) {
				String[] shapes = res.getStringArray(R.array.details_shape);
				txtProfileShape.setText(getString(R.string.his_Shape)+ "  "+ shapes[userDetails.getShapeIndex() - 1]);
			} else {
				txtProfileShape.setVisibility(View.GONE);
			}

			// The size is parsed with Integer.valueOf, so a non-empty size must be numeric. "0"
			// hides the line, just like null or empty.
			if (userDetails.getSize() != null
					&& !userDetails.getSize().isEmpty()
					&& Integer.valueOf(userDetails.getSize()) != 0)
				txtProfileSize.setText(getString(R.string.his_Size) + "  "+ userDetails.getSize() + " cm");
			else {
				txtProfileSize.setVisibility(View.GONE);
			}

			// Unlike the other indexes, this one is 0-based. A value of -1 leaves the description
			// text as it was.
			if (userDetails.getDescription_state() != -1) {
				String[] pres = res.getStringArray(R.array.details_presentation);
				txtProfileDesc.setText(pres[userDetails.getDescription_state()]);
			}
			// Origins 1 to 4 show text from origins[index-1]; any other value hides the line.
			if (userDetails.getOriginIndex() > 0
					&& userDetails.getOriginIndex() <= 4) {
				String[] origins = res.getStringArray(R.array.details_origin);
				txtProfileOrigine.setText(getString(R.string.Origine_pref)+ "  "+ origins[userDetails.getOriginIndex() - 1]);
			} else {
				txtProfileOrigine.setVisibility(View.GONE);
			}

			// Only origins 1 to 3 also get a drawable on the right of the name. Origin 4 shows its
			// text but no icon.
			if (userDetails.getOriginIndex() > 0
					&& userDetails.getOriginIndex() < 4) {

				TypedArray imgs = getResources().obtainTypedArray(R.array.origin_drawable_int);
				txtProfileName.setCompoundDrawablesWithIntrinsicBounds(0, 0, imgs.getResourceId(userDetails.getOriginIndex() - 1, -1), 0);
				// The TypedArray is recycled right after reading its single resource id.
				imgs.recycle();
			}
		}
    }

	@Override
	public void onClick(View v) {
		
		// Toggles the name between VISIBLE and INVISIBLE; INVISIBLE keeps its layout space, so
		// nothing around it moves.
		if(v == viewPager){
			
			if(txtProfileName.getVisibility() == View.VISIBLE)
				txtProfileName.setVisibility(View.INVISIBLE);
			else
				txtProfileName.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void onInterstitialDisplayed(Ad ad) {	}

	@Override
	public void onInterstitialDismissed(Ad ad) {	}

	@Override
	public void onError(Ad ad, AdError adError) {}

	@Override
	public void onAdLoaded(Ad ad) {
		// The ad is shown as soon as it finishes loading.
		if(interstitialAd !=null)	
			interstitialAd.show();
	}

	@Override
	public void onAdClicked(Ad ad) {	}

	@Override
	public void pagerClicked() {
		 // serializeNulls writes null fields too. The JSON is passed under the same extra key that
		 // this activity reads in initUserInfo.
		 Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().create();
		 String jsonMus = gson.toJson(mUserInfo);
		 
		 Intent intent = new Intent(this, ImagePagerActivity.class);
		 intent.putExtra(Constants.INTENT_EXTRA_SO_MUSLIM_PROFILE, jsonMus);
		 startActivity(intent);
	}
    
}
