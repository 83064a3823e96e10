/*
 * Checks the cold start: the manifest's application class is created, the launcher intent opens
 * Splash, and after its delay Splash starts the sign-up screen, which is then built to show it
 * runs.
 */
package in.melnotix.gaadi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric creates the application LapitChat from the manifest and launches
 * Splash as the launcher would; with no remembered login it moves on to SignUpAllActivity after 2 s.
 * Prints the screen it reaches: {@code mvn test -Dtest=AppStartTest}.
 */
public class AppStartTest extends AppTestCase {

    @Test
    public void startsAtSignUpWhenNoLoginIsRemembered() {
        assertEquals(LapitChat.class, RuntimeEnvironment.getApplication().getClass());

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("in.melnotix.gaadi");
        Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
        // Nothing is started by setup itself, so the move waits on a delay rather than happening
        // during creation.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());

        // Advancing the main looper's clock by 2 s runs the delayed start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        String reached = next.getComponent().getClassName();
        System.out.println("Reached screen: " + reached);
        assertEquals(SignUpAllActivity.class.getName(), reached);

        // setup runs create through resume, so a crash on the sign-up screen fails the test.
        Robolectric.buildActivity(SignUpAllActivity.class, next).setup();
        System.out.println("Shown: " + reached);
    }
}
