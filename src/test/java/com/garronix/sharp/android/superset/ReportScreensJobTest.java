package com.garronix.sharp.android.superset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.garronix.sharp.android.DispatchSchemeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The report screen a "x1web" link opens (DispatchSchemeActivity, ReportActivity2) and the
 * SuperSet screen: the page of the link's url is loaded with the link's cookies.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportScreensJobTest {

    @Test
    public void x1webLink_opensTheReportWithItsTokenCookie_fullScreenInLandscape() {
        String url = "https://report.example/daily";
        Uri link = Uri.parse("sharp://x1web?url=" + Uri.encode(url) + "&token=tk-9&title=" + Uri.encode("日报")
                + "&show_titlebar=true");
        Intent view = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(DispatchSchemeActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);
        DispatchSchemeActivity dispatch = Robolectric.buildActivity(DispatchSchemeActivity.class, view).create().get();
        assertTrue(dispatch.isFinishing());
        Intent opened = shadowOf(dispatch).getNextStartedActivity();
        assertEquals(ReportActivity2.class.getName(), opened.getComponent().getClassName());

        ReportActivity2 report = Robolectric.buildActivity(ReportActivity2.class, opened).setup().get();
        assertEquals(url, shadowOf((WebView) report.findViewById(com.garronix.report.R.id.web_view)).getLastLoadedUrl());
        assertEquals("日报", ((TextView) report.findViewById(com.garronix.report.R.id.title_view)).getText().toString());
        assertEquals(View.VISIBLE, report.findViewById(com.garronix.report.R.id.lv_bar).getVisibility());
        String cookies = CookieManager.getInstance().getCookie(url);
        assertTrue(cookies, cookies.contains("token=tk-9") && cookies.contains("appkey=report"));

        Configuration landscape = new Configuration(report.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        report.onConfigurationChanged(landscape);
        assertTrue((report.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void superSet_loadsTheUrlWithTheLinksCookies_andBackWithoutHistoryCloses() {
        String url = "https://bi.example/dash";
        Uri link = Uri.parse("garronix://superset?url=" + Uri.encode(url) + "&cookie=" + Uri.encode("sid=s-1;lang=zh")
                + "&title=" + Uri.encode("看板"));
        SuperSetActivity screen = Robolectric.buildActivity(SuperSetActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();

        assertEquals(url, shadowOf((WebView) screen.findViewById(com.garronix.sharp.android.R.id.web_view)).getLastLoadedUrl());
        assertEquals("看板", ((TextView) screen.findViewById(com.garronix.sharp.android.R.id.textView)).getText().toString());
        String cookies = CookieManager.getInstance().getCookie(url);
        assertTrue(cookies, cookies.contains("sid=s-1") && cookies.contains("lang=zh"));

        screen.findViewById(com.garronix.sharp.android.R.id.btn_back).performClick();
        assertTrue(screen.isFinishing());
    }
}
