/*
 * Runs a four-page tutorial in a ViewPager. The page indicator forwards page changes to
 * onPageSelected, which sets the title, description and button text for each page. The button
 * moves to the next page, and on the last page, index 3, it closes the activity.
 */
package tun.app.som.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import tun.app.som.R;
import tun.app.som.adapter.TutoPagerAdapter;

public class TutoActivity extends FragmentActivity  implements ViewPager.OnPageChangeListener {

	private ViewPager mPager;
	
	private PagerAdapter mPagerAdapter;
	
	private TextView mTxtTitle,mTxtDesc;

	private Button mButtStart;
	
	/**
	 * The intent extra key that onCreate reads into senderClassName.
	 */
	public static String KEY_SENDER = "SENDER_CLASS";
	
	private String senderClassName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_tuto_fragment);
		
		senderClassName = getIntent().getStringExtra(KEY_SENDER);
	
	
		mPager = (ViewPager) findViewById(R.id.view_pager);
		// The pages are fragments supplied by TutoPagerAdapter through the support fragment
		// manager.
		mPager.setAdapter(new TutoPagerAdapter(getSupportFragmentManager()));

		CirclePageIndicator defaultIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
		defaultIndicator.setViewPager(mPager);
		
		defaultIndicator.setFillColor(getResources().getColor(R.color.som_green));
		defaultIndicator.setStrokeColor(getResources().getColor(R.color.som_gray_light));
		// The listener is set on the indicator rather than the pager, because the indicator
		// receives the pager's page changes once setViewPager has bound it and passes them on.
		defaultIndicator.setOnPageChangeListener(this);
		


		mTxtTitle = (TextView)findViewById(R.id.txtTitle) ;
		mTxtDesc = (TextView)findViewById(R.id.txtDesc) ;
		
		mButtStart = (Button) findViewById(R.id.butt_start);
		mButtStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Last page closes the tutorial, otherwise move to the next page
				if(mPager.getCurrentItem() == 3){
	
					finish();
					
				}else 
					mPager.setCurrentItem(mPager.getCurrentItem() + 1);
			}
		});

	}


	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}

	/**
	 * This fires only when the page changes, not for the first page shown, so the texts visible
	 * before any swipe are not set here.
	 */
	@Override
	public void onPageSelected(int position) {
		switch (position) {
		case 0:
			mTxtTitle.setText(getString(R.string.intro_title_1));
			mTxtDesc.setText(getString(R.string.intro_subtitle_1));
			mButtStart.setText(getString(R.string.intro_next_btn));
			break;
		
		case 1:
			mTxtTitle.setText(getString(R.string.intro_title_2));
			mTxtDesc.setText(getString(R.string.intro_subtitle_2));
			mButtStart.setText(getString(R.string.intro_next_btn));
			break;
			
		case 2:
			mTxtTitle.setText(getString(R.string.intro_title_3));
			mTxtDesc.setText(getString(R.string.intro_subtitle_3));
			mButtStart.setText(getString(R.string.intro_next_btn));
			break;
			
		case 3:
			mTxtTitle.setText(getString(R.string.intro_title_4));
			mTxtDesc.setText(getString(R.string.intro_subtitle_4));
			mButtStart.setText(getString(R.string.intro_close_btn));
			break;
			
		// Positions past 3 leave all three texts unchanged.
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

}
