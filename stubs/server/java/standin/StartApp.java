// Start of the app on its host here, Robolectric (there is no device): the camera stand-in runs, the
// launcher starts, and each screen that the app opens is started in turn, as the system would, and
// saved as a PNG in target/screens/. On the privacy screen it taps "agree", as a person would on a
// first start. It stops at the first screen that is not the app's. Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.alririx.WRSGM.R;
import com.alririx.WRSGM.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        CameraStandIn.start();
        try {
            File dir = new File("target/screens");
            dir.mkdirs();
            Intent next = new Intent().setClassName("com.alririx.WRSGM", WelcomeActivity.class.getName());
            for (int n = 1; next != null && next.getComponent() != null; n++) {
                Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                save(screen.getWindow().getDecorView(), new File(dir, n + "-" + screen.getClass().getSimpleName() + ".png"));
                View agree = screen.findViewById(R.id.agree);
                if (agree != null && agree.getVisibility() == View.VISIBLE) agree.performClick();
                next = shadowOf(screen).getNextStartedActivity();
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            CameraStandIn.stop();
        }
    }

    private static void save(View view, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
