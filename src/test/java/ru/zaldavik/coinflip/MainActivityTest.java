/*
 * Drives the launched activity under Robolectric with touches, clicks, key events and recreation,
 * and reads what it shows by asking each view's drawable which resource it was created from. Small
 * helpers turn a start and end point into a down/up touch pair on the coin or the table, and flip
 * taps the coin and steps its first animation to the end. JUnit builds a fresh instance, and so a
 * fresh activity, for each test; the recreation test swaps in the rebuilt one. The exit test
 * replaces the JVM security manager and restores it in a finally block.
 */
package ru.zaldavik.coinflip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() takes the activity through its start-up lifecycle, so its views exist and can be
     * found and touched.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private MainActivity activity = controller.get();

    /**
     * Only a down and an up are sent, with no move events, so the activity sees just the two end
     * points.
     */
    private static void touch(View view, float fromX, float fromY, float toX, float toY) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private static int shown(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    private ImageView coinView() {
        return (ImageView) activity.findViewById(R.id.coinAnimation);
    }

    private int coin() {
        return shown(coinView().getDrawable());
    }

    private int table() {
        return shown(activity.findViewById(R.id.frame).getBackground());
    }

    /**
     * The y coordinate is held at 10, so only the horizontal distance counts.
     */
    private void swipeCoin(float fromX, float toX) {
        touch(coinView(), fromX, 10, toX, 10);
    }

    /**
     * The x coordinate is held at 1, so only the vertical distance counts.
     */
    private void swipeTable(float fromY, float toY) {
        touch(activity.findViewById(R.id.frame), 1, fromY, 1, toY);
    }

    // Taps the coin and runs the shrink half of the flip to its end.
    private int flip() {
        swipeCoin(10, 10);
        Animation shrink = coinView().getAnimation();
        // Time 0 starts the animation and 1000 ms lands past its end, which lets its end run;
        // assertNotSame then checks that a second animation has replaced the first.
        shrink.getTransformation(0, new Transformation());
        shrink.getTransformation(1000, new Transformation());
        assertNotSame(shrink, coinView().getAnimation());
        return coin();
    }

    @Test
    public void startShowsTheTableTheDucatHeadsUpAndTheControls() {
        assertEquals(MainActivity.class.getName(), activity.getPackageManager()
                .getLaunchIntentForPackage(activity.getPackageName()).getComponent().getClassName());
        assertEquals(R.drawable.fon_4, table());
        assertEquals(R.drawable.ducate_head, coin());
        assertTrue(activity.getSupportActionBar().isShowing());
        assertTrue(activity.findViewById(R.id.vopr).isShown());
        assertTrue(activity.findViewById(R.id.adView).isShown());
    }

    @Test
    public void flipPlaysTheSoundAndShowsEachFaceOfTheCoinHalfTheTime() throws Exception {
        int taps = 10000, heads = 0;
        for (int i = 0; i < taps; i++) {
            int face = flip();
            assertTrue(face == R.drawable.ducate_head || face == R.drawable.ducate_tail);
            if (face == R.drawable.ducate_head) heads++;
        }
        // Five standard deviations of a fair coin's count of heads.
        assertEquals(taps / 2.0, heads, 5 * Math.sqrt(taps) / 2);
        // The field is private, so it is read by reflection; the name must match the field in
        // MainActivity.
        Field soundPool = MainActivity.class.getDeclaredField("soundPool");
        soundPool.setAccessible(true);
        assertTrue(shadowOf((SoundPool) soundPool.get(activity)).wasResourcePlayed(R.raw.coin_sound));
        // A tap whose finger moves a little either way still flips.
        for (float toX : new float[] {7, 13}) {
            swipeCoin(10, toX);
            assertNotNull(coinView().getAnimation());
        }
    }

    @Test
    public void swipingTheCoinChangesCoinBothWaysWithWrapAndKeepsTheFace() {
        // Repeats flips until tails shows, so the swipes below can check that the face is kept.
        while (flip() != R.drawable.ducate_tail) {
        }
        // A 16 px move to the left changes the coin, while the 15 px move on the next swipe leaves
        // it as it is.
        swipeCoin(100, 84);
        assertEquals(R.drawable.stella_tail, coin());
        swipeCoin(100, 85);
        assertEquals(R.drawable.stella_tail, coin());
        // Right swipes step through stella, ducat, tail and espana in that order; left swipes go
        // back.
        swipeCoin(10, 100);
        swipeCoin(10, 100);
        assertEquals(R.drawable.tail, coin());
        swipeCoin(10, 100);
        assertEquals(R.drawable.espana_tail, coin());
        swipeCoin(100, 10);
        assertEquals(R.drawable.tail, coin());
    }

    @Test
    public void swipingTheTableChangesItBothWaysWithWrap() {
        // A 26 px upward move changes the table from fon_4 to fon, and a 25 px move does not.
        swipeTable(100, 74);
        assertEquals(R.drawable.fon, table());
        swipeTable(100, 75);
        assertEquals(R.drawable.fon, table());
        // Downward moves go the other way: fon, then fon_4, then fon_3.
        swipeTable(70, 100);
        assertEquals(R.drawable.fon_4, table());
        swipeTable(70, 100);
        assertEquals(R.drawable.fon_3, table());
    }

    @Test
    public void infoButtonOpensADialogThatOnlyCloseShuts() {
        activity.findViewById(R.id.vopr).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.info_label), shadowOf(dialog).getTitle());
        assertEquals(activity.getString(R.string.info), shadowOf(dialog).getMessage());
        // Back does not dismiss the dialog; only the negative button does.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the queued main-thread work so the dismissal takes effect before isShowing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void recreationKeepsCoinTableAndFace() {
        // Both are 90 px left swipes, giving stella with heads and the fon table.
        swipeCoin(100, 10);
        swipeTable(100, 10);
        // recreate() rebuilds the activity, so the field must point at the new one before its
        // views are read.
        activity = controller.recreate().get();
        assertEquals(R.drawable.stella_head, coin());
        assertEquals(R.drawable.fon, table());
    }

    @Test
    public void backKeyEndsTheApp() {
        SecurityManager previous = System.getSecurityManager();
        // The empty checkPermission lets every other check pass, including the later restore;
        // checkExit turns System.exit into an exception carrying the status, so the test JVM keeps
        // running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            SecurityException exit = assertThrows(SecurityException.class, () -> {
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            });
            // The exception message carries the exit status, which must be 0.
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
