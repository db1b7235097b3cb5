/*
 * Builds each activity from the intent the previous one started, beginning with the launcher
 * activity, for at most five screens. Each screen is printed and saved as a PNG by show. The main
 * looper is then polled for up to eight seconds until a started activity with a component appears;
 * the walk stops when none does. collect gathers visible texts and the hints of empty fields, and
 * findShown locates the visible copy of an id repeated across pager pages.
 */
package com.elnemex.huibao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.Backend;

/**
 * The start: runs the backend stand-in, then the app as Android would (its Application, the launcher
 * intent, then each activity the app starts itself), and prints each screen it reaches with what it
 * shows; a screenshot of each lands in target/. README: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // resolveActivity finds the activity declared with MAIN and LAUNCHER for this package, so
        // no class is named here.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(app, launcher.activityInfo.name);
        // The limit of five screens ends the walk even if screens keep starting one another.
        for (int screen = 1; intent != null && screen <= 5; screen++) {
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            show(screen, activity);
            ViewPager guide = (ViewPager) activity.findViewById(R.id.pager);
            // A guide that is already finishing has sent itself on elsewhere, so its pager is left
            // alone.
            if (guide != null && !activity.isFinishing()) {
                // the first-run guide: page to its end and press its button, as a new user does
                guide.setCurrentItem(guide.getAdapter().getCount() - 1);
                shadowOf(Looper.getMainLooper()).idle();
                // The search runs from the decor view because every pager page holds a view with
                // this id and only the current page's view is visible.
                View btn = findShown(activity.getWindow().getDecorView(), R.id.btn);
                System.out.println("  (the user pages through the guide and presses its last button)");
                btn.performClick();
            }
            intent = null;
            // Eight seconds of wall time, idling every 50 ms, leaves room for screens whose next
            // step waits on a reply from the backend.
            long end = System.currentTimeMillis() + 8000;
            while (intent == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadowOf(app).getNextStartedActivity();
                Thread.sleep(50);
            }
            // Intents without a component, such as implicit ones, cannot be built as activities
            // and are skipped.
            while (intent != null && intent.getComponent() == null) {
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
    }

    /**
     * Depth-first search that returns the first visible view with the id, or null; a hidden view
     * does not stop the search of its children.
     */
    private static View findShown(View view, int id) {
        if (view.getId() == id && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findShown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void show(int screen, Activity activity) throws Exception {
        System.out.println("Screen " + screen + ": " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("  shows:" + texts);
        // Each side is at least 1 pixel because createBitmap rejects a zero width or height, which
        // an unlaid-out view would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start-" + screen + "-" + activity.getClass().getSimpleName() + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("  screenshot: " + file.getAbsolutePath());
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty EditText contributes its hint in square brackets, so empty fields still
            // show up in the printout.
            if (text.length() == 0 && view instanceof EditText && ((EditText) view).getHint() != null) {
                text = "[" + ((EditText) view).getHint() + "]";
            }
            // Texts made only of whitespace are left out.
            if (text.toString().trim().length() > 0) {
                texts.append(" | ").append(text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
