/*
 * Checks that `MireLioMoveUpBehavior`, set on a bottom-anchored child of a CoordinatorLayout,
 * shifts the child up by the Snackbar's height while the Snackbar shows, and back to zero after it
 * is dismissed. The main looper is idled after show and after dismiss so layout and the behavior's
 * callbacks run.
 */
package in.melnotix.gaadi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import in.mirelio.appsconfig.MireLioMoveUpBehavior;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** MireLioMoveUpBehavior keeps a view of a CoordinatorLayout above a Snackbar. */
public class MoveUpBehaviorTest extends AppTestCase {

    /** Robolectric lists no accessibility services, so the Snackbar comes and goes without sliding. */
    @Test
    public void viewMovesUpByTheSnackbarHeightAndBackWhenItGoes() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CoordinatorLayout coordinator = new CoordinatorLayout(activity);
        View view = new View(activity);
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(100, 100);
        // Bottom gravity puts the view on the edge the Snackbar rises from.
        params.gravity = Gravity.BOTTOM;
        // Setting the behavior on the layout params lets CoordinatorLayout call it when the
        // Snackbar appears or goes.
        params.setBehavior(new MireLioMoveUpBehavior());
        coordinator.addView(view, params);
        activity.setContentView(coordinator);

        // An indefinite Snackbar stays until the explicit dismiss below.
        Snackbar snackbar = Snackbar.make(coordinator, "Ad saved", Snackbar.LENGTH_INDEFINITE);
        snackbar.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int height = snackbar.getView().getHeight();
        // A zero height would make the translation check pass trivially, so a real height is
        // asserted first.
        assertTrue(height > 0);
        // The delta is 0, so the translation must equal the negative height exactly.
        assertEquals(-height, view.getTranslationY(), 0);

        snackbar.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, view.getTranslationY(), 0);
    }
}
