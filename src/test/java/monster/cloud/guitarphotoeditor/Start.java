/*
 * Finds the launcher activity through the package manager, drives it through setup, then walks its
 * window's view tree to print text and draws that tree into an image.
 */
package monster.cloud.guitarphotoeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the app as a phone does, under Robolectric: the launcher activity named in the manifest,
 * through the manifest's application class. Prints the texts on the screen and saves it as
 * target/screen.png. Not one of the tests: run it with mvn -q test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher entry, and its component gives the
        // activity's class name.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, post-create, resume and makes the activity visible.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs posted work, so the screen has settled before anything is printed or drawn.
        ShadowLooper.idleMainLooper();
        System.out.println("application: " + context.getClass().getName() + ", screen: " + launcher.getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The bitmap matches the laid-out size of the decor view. Native graphics mode is what
        // gives real pixels here.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and try-with-resources closes
        // the stream.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved as target/screen.png");
    }

    private static void printTexts(View view) {
        // Only shown TextViews print, so hidden ones are skipped. Recursion runs depth-first in
        // child order.
        if (view instanceof TextView && view.isShown()) System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
