package com.obdetro.react.modules.speecher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;

/** RNXSpeechManager.addSpeecherTask (job 16) over the iFlytek stand-in, which hands on to TextToSpeech. */
@RunWith(RobolectricTestRunner.class)
public class SpeecherModuleTest {

    @Test
    public void speaksTheTextAndResolvesWhenDone() {
        SpeecherModule module = new SpeecherModule(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
        shadowOf(Looper.getMainLooper()).idle();
        final List<Object> outcome = new ArrayList<>();

        module.addSpeecherTask("order 42 is ready", new PromiseImpl(new Callback() {
            @Override
            public void invoke(Object... args) {
                outcome.add(args[0]);
            }
        }, new Callback() {
            @Override
            public void invoke(Object... args) {
                outcome.add("rejected " + args[0]);
            }
        }));
        shadowOf(Looper.getMainLooper()).idle();

        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("order 42 is ready", shadowOf(tts).getLastSpokenText());
        assertEquals("[Completed]", outcome.toString());
    }
}
