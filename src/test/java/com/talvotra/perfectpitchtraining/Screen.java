package com.talvotra.perfectpitchtraining;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * What the tests do to the screen as a user would: find views, draw the screen as the display
 * does (the keyboards lay out their keys on the first draw), touch keys and wait.
 */
class Screen {
    /** Upper-row key widths of one octave, C to B, as KeyboardView and ExpandedKeyboardView lay them out. */
    private static final float[] KEY_WIDTH = {1.25f, 1.4f, 1.25f, 1.4f, 1.25f, 1.15f, 1.4f, 1.1f, 1.4f, 1.1f, 1.4f, 1.15f};

    /**
     * Test shadow of SoundPool: logs "play N" and "stop N". SoundPool's shadow numbers the sounds
     * in load order, so N is key + 1; each play returns its sound id as the stream id.
     */
    @Implements(SoundPool.class)
    public static class SoundLog extends ShadowSoundPool {
        static final List<String> log = new ArrayList<>();

        @Implementation
        protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int playerIId) {
            log.add("play " + soundId);
            return soundId;
        }

        @Implementation
        protected void stop(int streamId) {
            log.add("stop " + streamId);
        }
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void draw(Activity activity) {
        idle(0);
        View screen = activity.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    static <T extends View> T find(Activity activity, Class<T> type) {
        return find(activity.getWindow().getDecorView(), type).get(0);
    }

    /** The text view (a button too) whose text starts with the given text. */
    static TextView text(Activity activity, String start) {
        for (TextView view : find(activity.getWindow().getDecorView(), TextView.class)) {
            if (view.getText().toString().startsWith(start)) {
                return view;
            }
        }
        throw new AssertionError("no text " + start);
    }

    static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    private static float upperRowX(int keyNo) {
        float x = 0;
        for (int i = 0; i < keyNo; i++) {
            x += KEY_WIDTH[i % 12] + 0.1f;
        }
        return x + KEY_WIDTH[keyNo % 12] / 2;
    }

    /** The middle of key 0..35's upper part on the keyboard. */
    static float[] key(KeyboardView view, int keyNo) {
        float ratio = Math.min(view.getWidth() / 49.250004f, view.getHeight() / 18f);
        float offsetX = (view.getWidth() - 49.250004f * ratio) / 2;
        return new float[] {offsetX + upperRowX(keyNo) * ratio, 5 * ratio};
    }

    /** The middle of octave 0..2's strip under the keyboard. */
    static float[] strip(KeyboardView view, int octaveNo) {
        float ratio = Math.min(view.getWidth() / 49.250004f, view.getHeight() / 18f);
        float offsetX = (view.getWidth() - 49.250004f * ratio) / 2;
        return new float[] {offsetX + (16.45f * octaveNo + 8f) * ratio, 16.5f * ratio};
    }

    /** The middle of note 0..11's upper part on the expanded keyboard. */
    static float[] key(ExpandedKeyboardView view, int noteNo) {
        float ratio = Math.min(view.getWidth() / 16.35f, view.getHeight() / 15f);
        float margin = (view.getWidth() - 16.35f * ratio) / 2;
        return new float[] {margin + upperRowX(noteNo) * ratio, 5 * ratio};
    }

    /** One touch event; pointer i is at points[i]. */
    static void touch(View view, int action, float[]... points) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    static void tap(View view, float[] point) {
        touch(view, MotionEvent.ACTION_DOWN, point);
        touch(view, MotionEvent.ACTION_UP, point);
    }
}
