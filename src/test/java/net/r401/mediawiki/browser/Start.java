/*
 * A command-line entry point runs its one Robolectric test through JUnit and exits with 0 on
 * success or 1 otherwise. The test builds MainActivity fully and lets background work settle. It
 * then prints the title, each visible non-empty text in the view tree, the drawer's site names and
 * any showing dialog's message. Finally it draws the decor view into an ARGB bitmap and saves it
 * as PNG, with Robolectric's native graphics mode rendering the drawing calls.
 */
package net.r401.mediawiki.browser;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import net.r401.mediawiki.browser.activity.MainActivity;
import net.r401.mediawiki.browser.data.PageLink;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, with Robolectric as the host: prints what MainActivity's first
 * screen shows and writes it to target/start.png. Run: mvn -q test-compile exec:java
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        // Turns off Robolectric's pre-instrumented jars for this run before JUnitCore starts the
        // test.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Counts background tasks from the start, so Settle.all waits for the first page load
        // before anything is printed.
        Settle.countTasks();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Settle.all();
        View root = activity.getWindow().getDecorView();
        System.out.println("Title: " + activity.getTitle());
        print(root);
        ListView drawer = (ListView) activity.findViewById(R.id.drawer_list);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++)
            System.out.println("Drawer: " + ((PageLink) drawer.getAdapter().getItem(i)).site.getName());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing())
            System.out.println("Dialog: " + shadowOf(dialog).getMessage());
        // The bitmap takes the decor view's laid-out size, and try-with-resources closes the PNG
        // stream even if writing fails.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // A hidden view is skipped together with its whole subtree; otherwise the walk goes depth
        // first and prints every text view that has text, indented by two spaces.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
