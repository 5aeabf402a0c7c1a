/*
 * Prints what the shift tab shows after a real sign-in, rather than asserting anything. It waits
 * until both coin spinners hold more than two coins and a rate is displayed, then until the
 * selected rows show their icons. It then prints every visible text under the shift fragment, both
 * coin lists and the rate line. Finally it renders the whole window into a PNG, which native
 * graphics mode makes contain real pixels.
 */
package com.quavobex.droid_quavobex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavobex.droid_quavobex.activities.MainActivity;
import com.quavobex.droid_quavobex.data.Coin;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command, {@code mvn -B test -Dtest=Launch} (its name keeps it out of the
 * plain test run): signs in as alice the way the browser does, starts the app through Splash with
 * the redirect as its deep link, agrees to the terms and prints what the shift tab shows; a
 * screenshot goes to target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppTestBase {
    @Test
    public void start() throws Exception {
        MainActivity activity = signInToMain("alice").get();
        dialogTitled("Terms & Conditions").findViewById(R.id.cancel).performClick();

        Spinner dep = (Spinner) activity.findViewById(R.id.depSpinner), rec = (Spinner) activity.findViewById(R.id.recSpinner);
        TextView rate = (TextView) activity.findViewById(R.id.exchangeRate);
        // The spinners and the rate fill from stub-server replies, so these three conditions show
        // the data has arrived.
        waitUntil(() -> dep.getCount() > 2 && rec.getCount() > 2 && rate.getText().length() > 0);
        // Picasso hands the coin icons over in batches 200 ms apart
        waitUntil(() -> {
            // Each round advances the looper clock 250 ms, past one batch gap, while waitUntil
            // sleeps 20 ms of real time between rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // Both icons must be present, so the screenshot shows neither spinner without its
            // image.
            return icon(dep) != null && icon(rec) != null;
        });

        // Texts are taken from the shift fragment's view, so the other pager pages stay out of the
        // printout.
        View shift = activity.myPagerAdapter.getFragment(MainActivity.shiftPos).getView();
        System.out.println("== Shift tab, visible texts ==");
        printTexts(shift);
        System.out.println("== Deposit: " + ((Coin) dep.getSelectedItem()).getName() + " of " + names(dep));
        System.out.println("== Receive: " + ((Coin) rec.getSelectedItem()).getName() + " of " + names(rec));
        System.out.println("== Rate: " + text(activity, R.id.depCoin) + " = " + rate.getText()
                + text(activity, R.id.recCoin) + "  quoted: " + text(activity, R.id.rateNumber));

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. PNG is lossless, so the quality
        // argument of 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, which is the project root
        // under mvn test.
        File png = new File("target/main-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View v) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
    }

    private static String names(Spinner s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.getCount(); i++)
            b.append(i == 0 ? "" : ", ").append(((Coin) s.getItemAtPosition(i)).getName());
        return b.toString();
    }

    private static Object icon(Spinner s) {
        View row = s.getSelectedView();
        // The drawable stays null until the image loader sets it, and the row is null before the
        // spinner has laid out its selection.
        return row == null ? null : ((ImageView) row.findViewById(R.id.icon)).getDrawable();
    }

    private static CharSequence text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText();
    }
}
