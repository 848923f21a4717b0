/*
 * Boots the app through Host, lets it settle for two seconds of looper time, then prints every
 * visible text and renders the decor view into an ARGB bitmap saved as PNG. NATIVE graphics mode
 * makes Robolectric draw real pixels. The target folder must already exist, or FileOutputStream
 * fails.
 */
package com.taltaza.valvesizing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: runs the app under Robolectric as its host, prints the texts on screen and writes
 * target/screen.png. Left out of the test run; README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        Host host = Host.start();
        Host.run(Duration.ofSeconds(2));
        for (String text : host.texts()) System.out.println(text);
        View root = host.activity().getWindow().getDecorView();
        // Width and height come from the layout done by setup; a size of zero would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png");
    }
}
