/*
 * Starts the launcher activity under Robolectric against local S3 and web service servers, whose
 * addresses reach the app through system properties. After the main looper idles, it prints the
 * visible text of the activity window and of any showing dialog. It then draws the activity window
 * into target/screen.png.
 */
package com.quanetro.pwp;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quanetro.pwp.standin.S3StandIn;
import com.quanetro.pwp.standin.WebServiceStandIn;
import com.quanetro.pwp.ui.activity.DaggerActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): runs the launcher activity in Robolectric with the stand-ins, prints
 * what the screen shows and writes it to target/screen.png. Not part of the test run.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        S3StandIn s3 = new S3StandIn().start();
        WebServiceStandIn service = new WebServiceStandIn().start();
        // Set before buildActivity so both addresses are in place when the app starts.
        System.setProperty("pwp.s3.endpoint", s3.endpoint());
        System.setProperty("pwp.service.url", service.url());
        DaggerActivity activity = Robolectric.buildActivity(DaggerActivity.class).setup().get();
        // Lets queued main-thread work run, such as a dialog posted during launch.
        TestSupport.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog has its own window, so its decor view is printed apart from the
        // activity's.
        View screen = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        System.out.println("---- screen ----");
        print(activity.getWindow().getDecorView());
        if (screen != activity.getWindow().getDecorView()) {
            System.out.println("---- dialog ----");
            print(screen);
        }
        View decor = activity.getWindow().getDecorView();
        // Sized from the decor view after layout. Only the activity window is drawn, so a dialog
        // does not appear in the image.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // FileOutputStream does not create folders, so the target directory must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("---- written to target/screen.png ----");
        s3.stop();
        service.stop();
    }

    private static void print(View view) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText prints its hint in brackets; for example, an empty field with the
            // hint Email prints [Email]. Any other empty text view prints nothing.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text instanceof EditText && text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (shown.length() > 0) {
                System.out.println(shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
