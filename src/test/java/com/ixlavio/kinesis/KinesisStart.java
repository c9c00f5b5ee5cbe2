/*
 * Starts the backend on the port of the app's server_live URL, so the app's requests reach it, and
 * then builds the launcher activity through setup. The main looper is advanced 20 times by 500 ms
 * of emulated time, which is 10 seconds in all, with a 50 ms real sleep after each round so other
 * threads get wall-clock time. The window is then measured and laid out at an exact 1080 × 1920
 * before being drawn into an ARGB bitmap, so the picture's size does not depend on the emulated
 * display. The finally block stops the server even when launching or writing fails.
 */
package com.ixlavio.kinesis;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.ixlavio.kinesis.views.activities.KinesisActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): the host's part only. Starts the backend replacement, launches the
 * manifest's launcher activity, runs its main looper until the first screens have shown and writes
 * a picture of the screen reached to target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KinesisStart {

    @Test
    public void start() throws Exception {
        backend.Backend server = backend.Backend.start(Uri.parse(
                RuntimeEnvironment.getApplication().getString(R.string.server_live)).getPort());
        try {
            KinesisActivity activity = Robolectric.buildActivity(KinesisActivity.class).setup().get();
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                Thread.sleep(50);
            }
            View root = activity.getWindow().getDecorView().getRootView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target/screens/start.png");
            // Creates target/screens when it does not exist, so the FileOutputStream can open the
            // file.
            out.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Screen written to " + out.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
