/*
 * Drives DetailActivity under Robolectric and checks its animal pager, its next and previous
 * arrows, sound playback and ad counts. JUnit makes a new test instance for each test, so the
 * field initializers launch and set up a fresh activity every time. The pager and arrow views are
 * then looked up once from that activity. Helpers find the laid-out page at a position, check its
 * name and image, read private activity fields by reflection, and match the playing player's data
 * source against an asset.
 */
package zeal.animal.sound;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

	private final Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
			.getLaunchIntentForPackage("zeal.animal.sound");
	/**
	 * setup() takes the activity through create, start and resume, so its views, first page and ad
	 * request already exist when each test starts.
	 */
	private final ActivityController<DetailActivity> controller = Robolectric
			.buildActivity(DetailActivity.class, launch).setup();
	private final DetailActivity activity = controller.get();
	private final ViewPager pager = activity.findViewById(R.id.pager);
	private final View next = activity.findViewById(R.id.ivNext), prev = activity.findViewById(R.id.ivPrev);

	/** The page that the pager has laid out at this position. */
	private View page(int position) {
		// Page changes and layout wait on the main looper, so it is idled first. Pages sit side by
		// side, so on a pager 480 wide, position 3 starts at left 1440.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == position * pager.getWidth())
				return pager.getChildAt(i);
		// A page that is not laid out gives null, and assertPage then fails on it.
		return null;
	}

	private void assertPage(int position, String name, int image) {
		View page = page(position);
		assertEquals(name, ((TextView) page.findViewById(R.id.tvAnimal)).getText().toString());
		ImageView animal = page.findViewById(R.id.ivAnimal);
		// The drawable records which resource it was made from, so the image is checked by
		// resource id.
		assertEquals(image, shadowOf(animal.getDrawable()).getCreatedFromResId());
	}

	/**
	 * Throws if DetailActivity declares no field by that name.
	 */
	private Object field(String name) throws Exception {
		java.lang.reflect.Field field = DetailActivity.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(activity);
	}

	@Test
	public void opensFullScreenOnTheFirstAnimal() {
		assertEquals(DetailActivity.class.getName(), launch.getComponent().getClassName());
		assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertPage(0, "Buffalo", R.drawable.buffalo);
		assertEquals(View.INVISIBLE, prev.getVisibility());
		assertEquals(View.VISIBLE, next.getVisibility());
		// Setup loads exactly one banner.
		assertEquals(1, ((AdView) activity.findViewById(R.id.adView)).requests);
	}

	@Test
	public void browsesThe27AnimalsMakingAndDroppingPages() {
		assertEquals(27, pager.getAdapter().getCount());
		pager.setCurrentItem(2, false);
		assertPage(2, "Cat", R.drawable.cat);
		pager.setCurrentItem(26, false);
		assertPage(26, "Cardinal", R.drawable.cardinal);
		// Jumping straight to 26 drops page 2. With the default offscreen limit of one, only pages
		// 25 and 26 stay laid out.
		assertEquals(2, pager.getChildCount());
	}

	@Test
	public void nextAndPrevMoveOnePageAndHideAtTheEnds() {
		next.performClick();
		next.performClick();
		prev.performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, prev.getVisibility());
		prev.performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(View.INVISIBLE, prev.getVisibility());
		pager.setCurrentItem(25);
		next.performClick();
		assertEquals(26, pager.getCurrentItem());
		assertEquals(View.INVISIBLE, next.getVisibility());
	}

	private MediaPlayer assertPlays(String asset) throws Exception {
		AssetFileDescriptor afd = activity.getAssets().openFd(asset);
		// The key is built the same way the transform keys every apk asset, so this equality
		// compares offsets within the apk.
		DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		afd.close();
		MediaPlayer player = (MediaPlayer) field("mediaPlayer");
		assertEquals(source, shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
		return player;
	}

	@Test
	public void selectingOrTappingAPagePlaysItsSoundAlone() throws Exception {
		// Every source gets a 1000 ms duration and no preparation delay, so players can prepare
		// and start at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Media sources are told apart by their place in the apk.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
		next.performClick();
		MediaPlayer camel = assertPlays("camel.mp3");
		pager.setCurrentItem(12);
		MediaPlayer giraffe = assertPlays("giraffe.ogg");
		assertFalse(camel.isPlaying());
		// The replaced player was released, not only stopped.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(camel).getState());
		// Tapping the current page replays its sound through a new player, which stops the
		// previous giraffe player.
		page(12).performClick();
		assertPlays("giraffe.ogg");
		assertFalse(giraffe.isPlaying());

		// A missing asset leaves no player and does not close the activity.
		activity.playSound("none.mp3");
		assertNull(field("mediaPlayer"));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void pauseStopsTheSound() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		next.performClick();
		MediaPlayer player = (MediaPlayer) field("mediaPlayer");
		assertTrue(player.isPlaying());
		controller.pause();
		assertFalse(player.isPlaying());
	}

	@Test
	public void everyFifteenthPageChangeShowsTheInterstitialAndAsksForAnother() throws Exception {
		InterstitialAd interstitial = (InterstitialAd) field("interstitialAd");
		// Fourteen page changes show nothing. The fifteenth shows the ad, and closing it asks for
		// a second one.
		for (int i = 0; i < 14; i++)
			next.performClick();
		assertEquals(0, interstitial.shows);
		next.performClick();
		assertEquals(1, interstitial.shows);
		assertEquals(2, interstitial.requests);
	}
}
