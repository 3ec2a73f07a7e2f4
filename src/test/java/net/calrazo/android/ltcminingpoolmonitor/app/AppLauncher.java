/*
 * Boots whichever activity the manifest marks as launcher and lays its window out at a fixed 720
 * by 1280 pixels. It then prints the title and visible texts and renders the view tree into a PNG.
 * The class is resolved by name from the launch intent, so it follows the manifest rather than one
 * fixed activity class.
 */
package net.calrazo.android.ltcminingpoolmonitor.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric, its host here: `mvn -q test -Dtest=AppLauncher`. It opens the
 * manifest's launcher activity, lets the main looper run, prints the screen's texts and saves the
 * screen to target/screen.png. Not a test: it asserts nothing and the plain test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Intent intent = TestSupport.context().getPackageManager()
                .getLaunchIntentForPackage(TestSupport.context().getPackageName());
        // The launch intent's component names an activity class, so the loaded Class is narrowed
        // to the type Robolectric.buildActivity needs, hence the unchecked warning suppressed
        // above.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        TestSupport.idle();

        View screen = activity.getWindow().getDecorView();
        // EXACTLY specs force the decor view to 720 by 1280 whatever its layout asks for. The
        // matching layout call must follow before draw, or children keep zero bounds.
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
        System.out.println(activity.getTitle() + "\n" + TestSupport.texts(screen));

        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality of 100 has no effect. Try-with-resources closes the
            // file even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
