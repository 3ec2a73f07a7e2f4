/*
 * Checks the main screen as the launcher starts it, and its about menu. Each test begins from
 * singletons dropped by TestSupport.reset, so no earlier test's database carries over. launch
 * builds the activity from the package's launch intent, so the manifest's launcher entry is what
 * gets exercised, and the other test classes reuse it.
 */
package net.calrazo.android.ltcminingpoolmonitor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    @Before
    public void setUp() throws Exception {
        // DataStore and AccountDownloader keep static instances that outlive Robolectric's
        // per-test application. Clearing them makes each test open a fresh database holding the
        // shipped pools and tickers.
        TestSupport.reset();
    }

    /** The manifest's launcher activity, started as the launcher starts it. */
    static ActivityMain launch() {
        Intent intent = TestSupport.context().getPackageManager()
                .getLaunchIntentForPackage(TestSupport.context().getPackageName());
        // setup() takes the activity through create, start and resume, so its first-run work is
        // already queued when it returns.
        return Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
    }

    @Test
    public void startShowsDefaultTickerAndEmptyAccountList() {
        ActivityMain main = launch();
        // Runs work queued on the main looper during start, such as list loading, before the views
        // are read.
        TestSupport.idle();

        assertEquals(3, main.tickerId);
        assertTrue(TestSupport.texts(main.tickersList).contains("Binance LTC/BTC"));
        assertEquals(View.VISIBLE, main.accountsList.getEmptyView().getVisibility());
        assertEquals(View.GONE, main.adView.getVisibility());
        // the first run asks the service for all tickers
        assertEquals("net.calrazo.android.ltcminingpoolmonitor.app.action.TICKERS",
                shadowOf(main.getApplication()).getNextStartedService().getAction());
    }

    @Test
    public void aboutMenuOpensAbout() {
        ActivityMain main = launch();
        // The menu choice only records the started intent in the shadow; nothing is actually
        // launched.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_about));

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityAbout.class.getName(), started.getComponent().getClassName());
        // The about activity is built by hand from the recorded intent so that its window can be
        // read.
        ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class, started).setup().get();
        String shown = TestSupport.texts(about.getWindow().getDecorView());
        // The message argument prints all collected text when the check fails.
        assertTrue(shown, shown.contains("LTC Pool Monitor") && shown.contains("1.0"));
    }
}
