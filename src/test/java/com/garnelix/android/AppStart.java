/*
 * With no start user, the launcher screen is shown unsigned, and the app is pointed at the stub
 * only after launch. With a user, signIn points it there, and the host is pumped for five seconds
 * before the capture. The top activity's decor view is drawn into an ARGB bitmap and written as
 * PNG. Its visible texts are then printed, and so are those of any dialog still showing.
 */
package com.garnelix.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.garnelix.stubs.WebServiceStub;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android would, with the web service stand-in, and shows the screen it
 * reaches: a picture in target/start-screen.png and its texts on the console. Given
 * -Dstart.user and -Dstart.password, it signs in with them first. Run it with the README's start
 * command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        WebServiceStub stub = Host.startStub();
        String user = System.getProperty("start.user");
        if (user == null) {
            host.launch();
            Host.useStub();
        } else {
            host.signIn(user, System.getProperty("start.password", ""));
            // lets the screen reached load what it shows
            long end = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < end) {
                host.pump();
                Thread.sleep(50);
            }
        }
        Activity screen = host.top();
        android.app.Dialog dialog = Host.dialog();
        View root = screen.getWindow().getDecorView();
        // The bitmap takes the laid-out size of the decor view; under the native graphics mode the
        // view draws real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + screen.getClass().getName() + " (picture: " + png.getAbsolutePath() + ")");
        for (String text : Host.texts(root)) {
            System.out.println("  " + text);
        }
        if (dialog != null) {
            System.out.println("Dialog:");
            for (String text : Host.texts(dialog.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
        }
        host.shutdown();
        stub.stop();
    }
}
