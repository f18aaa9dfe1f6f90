package com.prinetro.fire233;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start: serves stubs/server on loopback, launches MainActivity as the system does,
 * prints what the splash shows until the game opens and saves the window to target/start.png.
 * Robolectric plays the host; the web view's page load is played by openGame.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity activity = openGame(created -> {
            // Prints every change of title and message, not just the last.
            watch(created.findViewById(R.id.info_text_title), text -> System.out.println("title: " + text));
            watch(created.findViewById(R.id.info_text_message), text -> System.out.println("message: " + text));
        });
        System.out.println("page: " + shadowOf(appView(activity)).getLastLoadedUrl());

        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size; a zero width or height makes createBitmap throw.
        // Real pixels need the NATIVE graphics mode set on the class.
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        // The path is relative to the working directory; a missing target folder makes this throw.
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
    }
}
