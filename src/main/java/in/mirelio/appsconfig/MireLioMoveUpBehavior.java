/*
 * Keeps a view clear of a Snackbar in a CoordinatorLayout by shifting it up as the Snackbar slides
 * in. Once the Snackbar is gone, the view is animated back down.
 */
package in.mirelio.appsconfig;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

public class MireLioMoveUpBehavior extends CoordinatorLayout.Behavior<View> {

    public MireLioMoveUpBehavior() {
        super();
    }

    /**
     * CoordinatorLayout uses this constructor when the behavior is attached from XML through
     * layout_behavior.
     */
    public MireLioMoveUpBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // For example, a 144 px Snackbar fully shown (translation 0) gives -144, lifting the child
        // by its height; min caps the value at 0, so the child never moves down.
        float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        child.setTranslationY(translationY);
        // Returning true tells CoordinatorLayout that the child's position changed.
        return true;
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {

        child.setPadding(0, 0, 0, 0);
        child.animate().translationY(0).start();
    }
}
