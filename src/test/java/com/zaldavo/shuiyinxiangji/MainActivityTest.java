package com.zaldavo.shuiyinxiangji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.TextureView;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensOnItsScreenWithATickingClock() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(activity.textureView instanceof TextureView);
        assertTrue(activity.findViewById(R.id.button_capture) instanceof Button);
        assertEquals("", activity.mTvLocation.getText().toString());
        TextView time = activity.mTvTime;
        String before = time.getText().toString();
        long shown = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").parse(before).getTime();
        assertTrue(Math.abs(System.currentTimeMillis() - shown) < 2000);

        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(before, time.getText().toString());
    }
}
