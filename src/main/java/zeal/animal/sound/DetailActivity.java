/*
 * A full-screen pager shows one animal picture and name per page, taken from three parallel arrays
 * indexed by page position, and plays that animal's sound asset when a page is selected or tapped.
 * Next and previous buttons step the pager, and page selection hides each button at its end of the
 * list. Only playSound and stopSound write the single mediaPlayer field: each play releases the
 * previous player and builds a new one, and onPause calls stopSound. A banner ad loads at
 * creation, and an interstitial is reloaded after each close and shown on every 15th page change
 * if one is loaded.
 */
package zeal.animal.sound;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class DetailActivity extends Activity implements View.OnClickListener {

	private SliderAdapter sliderAdapter;
	private MediaPlayer mediaPlayer;
	private ViewPager pager;
	private ImageView nextButton, prevButton;
	/**
	 * The three arrays are parallel, so index i in animalImages, animalNames and animalSounds must
	 * describe the same animal; getCount uses animalImages.length, so all three need the same
	 * length (27) and the same order.
	 */
	private int[] animalImages = { R.drawable.buffalo, R.drawable.camel,
			R.drawable.cat, R.drawable.cow, R.drawable.crow, R.drawable.deer,
			R.drawable.dog, R.drawable.donkey, R.drawable.duck,
			R.drawable.eagle, R.drawable.elephant, R.drawable.frog,
			R.drawable.girrafe, R.drawable.goat, R.drawable.hen_cockerel,
			R.drawable.horse, R.drawable.kingfisher, R.drawable.lion,
			R.drawable.lizzard, R.drawable.monkey, R.drawable.mosquito,
			R.drawable.parrot, R.drawable.peacock, R.drawable.pig,
			R.drawable.squirral, R.drawable.wolf, R.drawable.cardinal };
	private String animalNames[] = { "Buffalo", "Camel", "Cat", "Cow", "Crow", "Deer",
			"Dog", "Donkey", "Duck", "Eagle", "Elephant", "Frog", "Giraffe",
			"Goat", "Hen", "Horse", "Kingfisher", "Lion", "Lizard", "Monkey",
			"Mosquito", "Parrot", "Peacock", "Pig", "Squirrel", "Wolf",
			"Cardinal" };
	/**
	 * Each entry is an asset file name that playSound passes to getAssets().openFd, so a name with
	 * no matching asset makes that page silent.
	 */
	private String[] animalSounds = { "buffalo.mp3", "camel.mp3", "cat.mp3",
			"cow.mp3", "crow.mp3", "deer.mp3", "dog.mp3", "donkey.mp3",
			"duck.mp3", "eagle.mp3", "elephant.mp3", "frog.mp3",
			"giraffe.ogg", "goat.mp3", "hen.mp3", "horse.mp3",
			"kingfisher.mp3", "lion.mp3", "lizard.mp3", "monkey.mp3",
			"mosquito.mp3", "parrot.ogg", "pecock.mp3", "pig.mp3",
			"squirrel.mp3", "wolf.mp3", "cardinal.mp3" };

	/**
	 * Assigned in onCreate and used by requestAd and onPageSelected.
	 */
	private InterstitialAd interstitialAd;

	/**
	 * Runs once at creation and again from onAdClosed, so after each showing a fresh interstitial
	 * starts loading for the next 15-page mark.
	 */
	private void requestAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	class SliderAdapter extends PagerAdapter {

		public SliderAdapter() {

		}

		@Override
		public int getCount() {
			return animalImages.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {

			// The layout is inflated with attachToRoot false because the pager's contract has this
			// method add the view itself just below.
			ViewGroup layoutView = (ViewGroup) LayoutInflater.from(
					DetailActivity.this).inflate(R.layout.item_slider,
					container, false);
			ImageView animalImage = layoutView
					.findViewById(R.id.ivAnimal);
			TextView animalName = layoutView
					.findViewById(R.id.tvAnimal);

			animalImage.setImageResource(animalImages[position]);
			animalName.setText(animalNames[position]);

			container.addView(layoutView);

			// position is final, so each page's tap listener keeps its own index and replays that
			// page's sound.
			layoutView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clickedView) {
					playSound(animalSounds[position]);
				}
			});
			return layoutView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The cast here requires the root of item_slider to be a RelativeLayout.
			container.removeView((RelativeLayout) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			// The page view itself is used as the key object returned by instantiateItem, so
			// identity comparison is enough.
			return view == object;
		}

	}

	public void stopSound() {

		// Any failure is printed and swallowed, so pausing never throws because of the player.
		try {
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
					mediaPlayer.reset();
				}
				// Releasing and clearing the player makes the next playSound build a fresh one.
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void playSound(String soundId) {

		try {
			// The old player is released before a new one is built, so two sounds never play over
			// each other.
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
					mediaPlayer.reset();
				}
				mediaPlayer.release();
				mediaPlayer = null;
			}
			// The old player is already released here, so if openFd throws for a missing asset,
			// mediaPlayer stays null and the next stopSound does nothing.
			AssetFileDescriptor afd = getAssets().openFd(soundId);

			if (mediaPlayer == null)
				mediaPlayer = new MediaPlayer();

			mediaPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			// Closing the descriptor right after setDataSource keeps asset handles from piling up
			// as pages change.
			afd.close();
			// prepare blocks until the file is ready, so start below can run at once.
			mediaPlayer.prepare();
			mediaPlayer.setVolume(1f, 1f);
			mediaPlayer.setLooping(false);
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ivNext:
			// From page 3, next selects page 4, and onPageSelected then plays its sound and
			// updates the buttons.
			pager.setCurrentItem(pager.getCurrentItem() + 1);
			break;
		case R.id.ivPrev:
			pager.setCurrentItem(pager.getCurrentItem() - 1);
			break;

		default:
			break;
		}
	}

	/**
	 * Counts onPageSelected calls and goes back to 0 on reaching 15.
	 */
	private int pageChangeCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The window feature is requested before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);

		// This first player is never started; the first playSound releases it and builds its own.
		mediaPlayer = new MediaPlayer();
		sliderAdapter = new SliderAdapter();

		pager = findViewById(R.id.pager);
		nextButton = findViewById(R.id.ivNext);
		prevButton = findViewById(R.id.ivPrev);

		nextButton.setOnClickListener(DetailActivity.this);
		prevButton.setOnClickListener(DetailActivity.this);
		pager.setAdapter(sliderAdapter);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Previous is hidden on page 0 and next on the last page (index 26), so the
				// buttons can't step past either end.
				if (position == 0)
					prevButton.setVisibility(View.INVISIBLE);
				else
					prevButton.setVisibility(View.VISIBLE);

				playSound(animalSounds[position]);

				if (position == animalImages.length - 1)
					nextButton.setVisibility(View.INVISIBLE);
				else
					nextButton.setVisibility(View.VISIBLE);

				// Show the interstitial every 15 page changes, if one is ready
				pageChangeCount++;
				// On the 15th selection the count resets to 0 even if no ad is loaded yet, so the
				// next try comes 15 changes later.
				if (pageChangeCount == 15) {
					pageChangeCount = 0;
					if (interstitialAd.isLoaded())
						interstitialAd.show();
				}
			}
		});

		MobileAds.initialize(getApplicationContext(),
				getString(R.string.banner_ad_unit_id));
		AdView adView = findViewById(R.id.adView);
		AdRequest bannerAdRequest = new AdRequest.Builder().build();
		adView.loadAd(bannerAdRequest);

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestAd();
			}
		});
		requestAd();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping here releases the player, so no sound keeps playing while the activity is in
		// the background.
		stopSound();
	}
}
