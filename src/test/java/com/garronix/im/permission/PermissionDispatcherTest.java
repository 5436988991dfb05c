package com.garronix.im.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/**
 * Permission requests by flag: granted ones answer at once, others after the system's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionDispatcherTest {

    @Test
    public void grantedPermissionsAnswerAtOnceAndMissingOnesAfterTheSystem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Shadows.shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        final List<String> answers = new ArrayList<>();
        PermissionCallback callback = (code, granted) -> answers.add(code + ":" + granted);

        int camera = PermissionDispatcher.getRequestCode();
        PermissionDispatcher.requestPermissionWithCheck(activity, new int[]{PermissionDispatcher.CAMERA}, callback, camera);
        assertEquals(camera + ":true", answers.get(0));

        int voice = PermissionDispatcher.getRequestCode();
        PermissionDispatcher.requestPermissionWithCheck(activity, new int[]{PermissionDispatcher.CAMERA, PermissionDispatcher.RECORD_AUDIO}, callback, voice);
        assertEquals(1, answers.size());
        String[] asked = Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(1, asked.length);
        assertEquals(Manifest.permission.RECORD_AUDIO, asked[0]);

        PermissionDispatcher.onRequestPermissionsResult(voice, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(voice + ":false", answers.get(1));
        // an answer is delivered once
        PermissionDispatcher.onRequestPermissionsResult(voice, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(2, answers.size());
        assertTrue(voice > camera);
    }
}
