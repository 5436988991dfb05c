package com.obdetro.react.modules.speecher;

import static org.junit.Assert.assertEquals;

import android.media.AudioManager;
import android.speech.tts.TextToSpeech;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;
import com.obdetro.react.init.RNXTestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;

/**
 * RNXSpeechManager.addSpeecherTask, reached from the running React host, speaks over the
 * iFlytek stand-in (which hands on to TextToSpeech) on the music stream and resolves when done;
 * empty text is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeecherModuleTest {

    @Test
    public void speaksTheTextAndResolvesWhenDone() throws Exception {
        SpeecherModule module = RNXTestHost.mainContext().getNativeModule(SpeecherModule.class);
        RNXTestHost.idle(20);
        final List<Object> outcome = new ArrayList<>();

        module.addSpeecherTask("", promise(outcome));
        module.addSpeecherTask("order 42 is ready", promise(outcome));
        RNXTestHost.idle(20);

        assertEquals(AudioManager.STREAM_MUSIC, ShadowTextToSpeech.getLastParams().getInt(TextToSpeech.Engine.KEY_PARAM_STREAM));
        assertEquals("[rejected text is null, Completed]", outcome.toString());
    }

    @Test
    public void eachOfTwoTasksInARowSettlesItsOwnPromise() throws Exception {
        SpeecherModule module = RNXTestHost.mainContext().getNativeModule(SpeecherModule.class);
        RNXTestHost.idle(20);
        final List<Object> first = new ArrayList<>();
        final List<Object> second = new ArrayList<>();

        module.addSpeecherTask("order 42 is ready", promise(first));
        module.addSpeecherTask("order 43 is ready", promise(second));
        RNXTestHost.idle(20);

        assertEquals("[Completed]", first.toString());
        assertEquals("[Completed]", second.toString());
    }

    private static PromiseImpl promise(List<Object> outcome) {
        return new PromiseImpl(args -> outcome.add(args[0]),
                args -> outcome.add("rejected " + ((ReadableMap) args[0]).getString("message")));
    }
}
