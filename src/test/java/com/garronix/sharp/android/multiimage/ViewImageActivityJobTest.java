package com.garronix.sharp.android.multiimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evsafen.sdk.utils.ApplicationUtil;
import com.garronix.sharp.android.R;
import com.garronix.sharp.android.multiimage.bean.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** ViewImageActivity selects the picture it shows up to the limit and hands the choice back. */
@RunWith(RobolectricTestRunner.class)
public class ViewImageActivityJobTest {

    private ActivityController<ViewImageActivity> open(boolean selected, int currentSize, int maxCount) {
        ApplicationUtil.init(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewImageActivity.class)
                .putExtra("image", new Image("/no/such/picture.jpg"))
                .putExtra("isSelected", selected)
                .putExtra("currentSize", currentSize)
                .putExtra("maxCount", maxCount)
                .putExtra("select_color", "#FF336699");
        return Robolectric.buildActivity(ViewImageActivity.class, intent).setup();
    }

    @Test
    public void selectingCountsUpAndCommitReturnsTheChoice() {
        ViewImageActivity activity = open(false, 2, 9).get();
        TextView commit = activity.findViewById(R.id.commit);
        assertEquals(String.format(activity.getString(R.string.choose_finish_count), 2, 9), commit.getText().toString());

        click(activity, R.id.checkmark_big);
        assertEquals(String.format(activity.getString(R.string.choose_finish_count), 3, 9), commit.getText().toString());

        click(activity, R.id.commit);
        assertTrue(activity.isFinishing());
        assertEquals(101, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("isSelected", false));
        assertEquals("/no/such/picture.jpg", ((Image) result.getParcelableExtra("image")).path);
    }

    @Test
    public void atTheLimitSelectingIsRefused() {
        ViewImageActivity activity = open(false, 9, 9).get();
        click(activity, R.id.checkmark_big);
        TextView commit = activity.findViewById(R.id.commit);
        assertEquals(String.format(activity.getString(R.string.choose_finish_count), 9, 9), commit.getText().toString());
        click(activity, R.id.ivBack);
        assertEquals(false, shadowOf(activity).getResultIntent().getBooleanExtra("isSelected", true));
    }

    /** A tap, then the main looper's turn (ButterKnife takes one tap a turn). */
    private static void click(ViewImageActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
