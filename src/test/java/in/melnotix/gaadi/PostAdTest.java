package in.melnotix.gaadi;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.BackendServer;

/** J19: posting an ad, step by step. */
public class PostAdTest extends AppTestCase {

    private static int indexOf(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i).toString())) {
                return i;
            }
        }
        throw new AssertionError(item + " not listed");
    }

    @Test
    public void variantsOfTheChosenModelComeFromTheDatabase() {
        BackendServer.start();
        prefs().edit().putString("vehicle_type", "Bike").commit();
        AdPostThirdLayout third = Robolectric.buildActivity(AdPostThirdLayout.class).setup().get();
        Spinner brands = third.findViewById(R.id.spinner_brand);
        Spinner models = third.findViewById(R.id.spinner_model);
        Spinner variants = third.findViewById(R.id.spinner_varient);

        waitUntil(() -> brands.getCount() > 1);
        brands.setSelection(indexOf(brands, "Hero"));
        waitUntil(() -> models.getCount() > 1);
        models.setSelection(indexOf(models, "Passion Pro"));
        waitUntil(() -> variants.getCount() > 0);

        assertEquals(2, variants.getCount());
        assertEquals("Drum", variants.getItemAtPosition(0).toString());
        assertEquals("Disc", variants.getItemAtPosition(1).toString());
    }
}
