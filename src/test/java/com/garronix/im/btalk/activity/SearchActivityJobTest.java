package com.garronix.im.btalk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.sdkjni.BJniUtil;
import com.garronix.im.base.sdkjni.ShadowBJniUtil;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.modules.ImModulesJobTest;
import com.obdetro.react.init.RNXTestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The search screen finds a message by a word, over the IM engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityJobTest {

    /** Opens the search screen with the word typed in and waits for its message rows. */
    private static List<String> search(Intent intent) throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ListView results = activity.findViewById(R.id.atom_search_result_list_view);
        List<String> bodies = new ArrayList<>();
        long end = System.currentTimeMillis() + 5000;
        while (bodies.isEmpty() && System.currentTimeMillis() < end) {
            RNXTestHost.idle(50);
            for (int i = 0; i < results.getAdapter().getCount(); i++) {
                Object item = results.getAdapter().getItem(i);
                if (item instanceof IMMessage) {
                    bodies.add(((IMMessage) item).getBody());
                }
            }
        }
        return bodies;
    }

    @Test
    public void searchScreenFindsTheMessagesWithTheWord_inTheWholeAccountOrOneConversation() throws Exception {
        ShadowBJniUtil.reset();
        ImModulesJobTest.signIn("alice");
        ImModulesJobTest.sendText("m-1", "bob", "lunch at noon");
        ImModulesJobTest.sendText("m-2", "bob", "bring the slides");
        ImModulesJobTest.sendText("m-3", "carol", "noon works for me");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra(SearchActivity.SEARCH_TERM, "noon");

        List<String> everywhere = search(intent);
        assertEquals(2, everywhere.size());
        assertTrue(everywhere.contains("lunch at noon") && everywhere.contains("noon works for me"));

        List<String> inBobsChat = search(new Intent(intent)
                .putExtra(SearchActivity.SEARCH_SCOPE, SearchActivity.SEARCH_SCOPE_MSG)
                .putExtra(SearchActivity.CONVERSATION_ID, "bob"));
        assertEquals(Collections.singletonList("lunch at noon"), inBobsChat);
    }
}
