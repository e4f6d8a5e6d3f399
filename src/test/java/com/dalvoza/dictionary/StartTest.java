package com.dalvoza.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.dalvoza.dictionary.activity.Main;
import com.dalvoza.dictionary.prop.Statics;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import webservice.WebService;

/**
 * The app's start, and the README's start command: starts the launcher as Android does, prints
 * what the screen shows and writes a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartTest {

    /**
     * NATIVE graphics make the drawing real pixels; the qualifiers fix a 360 by 640 dp screen for
     * the screenshot.
     */
    @Test
    public void launcherOpensMainWithTheEnglishWords() throws Exception {
        final WebService service = Device.setUp();
        // This run lets Main start the background sync, which posts the push token.
        Statics.SERVER_SERVICE = null;

        Activity main = Device.launch();

        assertTrue(main instanceof Main);
        final ListView list = (ListView) main.findViewById(android.R.id.list);
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions, so the screenshot is taken only after the words load and the
                // sync has posted the token.
                return list.getCount() == 100 && !service.tokens.isEmpty();
            }
        });
        // Column 1 of the cursor holds the word.
        assertEquals("about", ((Cursor) list.getItemAtPosition(0)).getString(1));

        View screen = main.getWindow().getDecorView();
        System.out.print(Device.shown(screen));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream makes no folders, so this throws when target/ is missing.
        try (FileOutputStream png = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Screenshot: target/start.png");
    }
}
