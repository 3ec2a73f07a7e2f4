/*
 * Robolectric tests that drive the add-account screen as a user would, with the TestSupport.Server
 * rule in place, whose request count the first test reads. Each test opens the screen from
 * ActivityMain's menu, then verifies keys through the real buttons and checks the result dialog,
 * the OK button's state and what DataStore holds afterwards. The scan test registers a fake
 * scanner app so the zxing intent resolves, then feeds a scan result back to the screen.
 */
package net.calrazo.android.ltcminingpoolmonitor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityAccountAddTest {

    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    /** The add screen as the main menu opens it. */
    private static ActivityAccountAdd open() {
        // Opening through the main menu also checks that ActivityMain builds the intent that
        // starts this screen.
        ActivityMain main = ActivityMainTest.launch();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_account_add));
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityAccountAdd add = Robolectric.buildActivity(ActivityAccountAdd.class, started).setup().get();
        TestSupport.idle();
        return add;
    }

    /** Picks the pool, enters the key, presses Verify and returns the result dialog. */
    private static AlertDialog verify(ActivityAccountAdd add, int pool, String key) throws InterruptedException {
        // Positions follow DataStore's pool order, so 0 is Litecoinpool.org.
        add.poolSpinner.setSelection(pool);
        TestSupport.idle();
        add.apiKeyInput.setText(key);
        add.findViewById(R.id.button_verify).performClick();
        // Verification shows a ProgressDialog first; waiting until the latest dialog is no longer
        // one yields the result dialog.
        TestSupport.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void verifySaveAndRefuseTheSameKeyAgain() throws Exception {
        ActivityAccountAdd add = open();
        AlertDialog dialog = verify(add, 0, "k1");
        assertEquals("Verified: alice at Litecoinpool.org", shadowOf(dialog).getMessage().toString());
        // OK becomes enabled only once the result dialog's button is pressed.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(add.okButton.isEnabled());

        add.okButton.performClick();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        Account stored = TestSupport.store().getAccounts(true).get(0);
        assertEquals("alice", stored.userName);
        assertEquals(2, stored.workers.size());

        // Counting requests before the second verify shows that the duplicate is refused from the
        // store, without a call to the pool.
        int requests = server.requests.get();
        // A fresh screen, opened after the first account was saved.
        AlertDialog again = verify(open(), 0, "k1");
        assertEquals("This account is already stored.", shadowOf(again).getMessage().toString());
        assertEquals(requests, server.requests.get());
    }

    @Test
    public void refusedKeyFailsAndDisablesOk() throws Exception {
        ActivityAccountAdd add = open();
        // OK is made usable first, so the later failure can be seen to turn it off.
        verify(add, 0, "k1").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(add.okButton.isEnabled());

        AlertDialog dialog = verify(add, 0, "wrong");
        assertEquals("The pool did not accept this API key.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertFalse(add.okButton.isEnabled());
        // Verifying alone saves nothing; only OK stores an account.
        assertTrue(TestSupport.store().getAccounts(false).isEmpty());
    }

    @Test
    public void scanFillsTheKey() {
        // IntentIntegrator starts the scan only if some app handles its SCAN intent, so a fake one
        // is registered before the screen opens.
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "CaptureActivity";
        shadowOf(TestSupport.context().getPackageManager()).addResolveInfoForIntent(
                new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
        ActivityAccountAdd add = open();

        add.findViewById(R.id.button_scan).performClick();
        Intent scan = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());

        // The reply carries the extras the zxing integrator reads; onActivityResult must copy
        // SCAN_RESULT into the key field.
        shadowOf(add).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "scanned-key").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        assertEquals("scanned-key", add.apiKeyInput.getText().toString());
    }
}
