/*
 * Tests Main3Activity's place autocomplete and details lookup. A shadow keeps Android's own
 * Filter, so filtering runs on a worker thread. Windows are marked visible around each test, so
 * the suggestion popup can show. A subclass whose resources return an empty `api_key` checks that
 * the screen then shows the error and sets no adapter.
 */
package in.melnotix.gaadi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowListPopupWindow;

/** Main3Activity's place autocomplete (PlacesAutocompleteAdapter) and place details. */
@Config(shadows = PlaceSearchTest.AndroidFilter.class)
public class PlaceSearchTest extends AppTestCase {

    /** Android's own Filter, which filters on its worker thread (Robolectric's filters on the caller's). */
    @Implements(Filter.class)
    public static class AndroidFilter {
    }

    /** Main3Activity whose resources give an empty api_key (the app's own is set). */
    public static class KeylessMain3Activity extends Main3Activity {
        /**
         * Built once on first use from the real resources' assets, metrics and configuration;
         * every string except `api_key` passes through unchanged.
         */
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources app = super.getResources();
                resources = new Resources(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == R.string.api_key ? "" : super.getString(id);
                    }
                };
            }
            return resources;
        }
    }

    /** Android shows a resumed activity's window; Robolectric marks it shown only when told. */
    @Before
    public void markWindowsVisible() {
        // Set before the activity is built, so the window counts as shown and the popup can
        // appear; it is cleared after each test so other tests are unaffected.
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
    }

    @After
    public void unmarkWindowsVisible() {
        System.clearProperty("robolectric.areWindowsMarkedVisible");
    }

    @Test
    public void typedTextListsAddressesAndThePickedPlaceIsShown() {
        // Window focus is given because AutoCompleteTextView shows its drop-down only in a focused
        // window.
        Main3Activity activity = Robolectric.buildActivity(Main3Activity.class).setup().windowFocusChanged(true).get();
        AutoCompleteTextView place = activity.findViewById(R.id.auto);

        place.setText("road");
        waitUntil(place::isPopupShowing);
        // Idling after the popup appears lets its list lay out its rows before they are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // "road" yields two suggestions, each row with a main text and a secondary address line.
        assertEquals(2, list.getChildCount());
        assertEquals("MG Road", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Pune, Maharashtra 411004, India",
                ((TextView) list.getChildAt(1).findViewById(android.R.id.text2)).getText().toString());

        // Picking the second row fills the box with its full description and starts the details
        // request.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        assertEquals("Fergusson College Road, Pune, Maharashtra 411004, India", place.getText().toString());
        TextView response = activity.findViewById(R.id.response);
        // The details arrive asynchronously, so the response text is polled.
        waitUntil(() -> response.length() > 0);
        assertEquals("Fergusson College Road\nFergusson College Road, Pune, Maharashtra 411004, India\nin-pune-fc-road",
                response.getText().toString());
    }

    @Test
    public void anEmptyApiKeyShowsTheErrorAndNoSearch() {
        Main3Activity activity = Robolectric.buildActivity(KeylessMain3Activity.class).setup().get();

        // With an empty key the screen shows the error string in `response` instead of searching.
        assertEquals(activity.getString(R.string.error), ((TextView) activity.findViewById(R.id.response)).getText().toString());
        assertNull(((AutoCompleteTextView) activity.findViewById(R.id.auto)).getAdapter());
    }
}
