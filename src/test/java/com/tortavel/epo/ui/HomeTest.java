/*
 * Starts the app the way a user does and checks the home screen it lands on. startApp builds the
 * loading activity, advances the main looper by three seconds of simulated time, and takes the
 * main-menu activity that the inherited next helper hands back. tiles then reads each grid item's
 * text resource so that start can compare the labels with the app's strings.
 */
package com.tortavel.epo.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.tortavel.epo.AppTest;
import com.tortavel.epo.R;
import com.tortavel.epo.adapter.MainMenuAdapter.MainMenuData;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start (splash to the home screen) and the home tiles.
 */
public class HomeTest extends AppTest {

	/** Labels of the home tiles as the grid shows them. */
	public static List<String> tiles(Activity_MainMenu home) {
		GridView grid = (GridView) home.findViewById(R.id.mainmenu_grid);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			MainMenuData data = (MainMenuData) grid.getAdapter().getItem(i);
			// An item whose text resource id is -1 is labelled "+", and any other id is turned
			// into its string, so the list compares directly with getString values.
			labels.add(data.mTextResId == -1 ? "+" : home.getString(data.mTextResId));
		}
		return labels;
	}

	static Activity_MainMenu startApp() {
		Activity_Loading loading = Robolectric.buildActivity(Activity_Loading.class).setup().get();
		// idleFor runs only the main-looper tasks due within these 3 seconds, so a loading step
		// posted with a longer delay would not have run before next is asked for the main menu.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return next(loading, Activity_MainMenu.class);
	}

	@Test
	public void start() {
		Activity_MainMenu home = startApp();
		List<String> labels = tiles(home);
		assertEquals(home.getString(R.string.app_name), ((TextView) home.findViewById(R.id.base_title)).getText().toString());
		// Nine tiles are expected: menu1 comes first and the "+" tile comes last.
		assertEquals(9, labels.size());
		assertEquals(home.getString(R.string.menu1), labels.get(0));
		assertEquals("+", labels.get(8));
	}
}
