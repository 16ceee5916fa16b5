/*
 * Checks the two buttons of the screen that follows code entry for a user signed in through
 * AuthRun with argument 2. setUp enters the code against the shared BackendServer and builds the
 * activity that code entry started. Each test then clicks one button and checks where the app goes
 * next.
 */
package com.landavex.heehaw.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.landavex.heehaw.auth.AuthRun;
import com.landavex.hmp.release.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J7: the first-time screen after registration. */
@RunWith(RobolectricTestRunner.class)
public class FirstTimeTest {

    private Activity firstTime;

    @Before
    public void setUp() throws Exception {
        AuthRun.signedIn(AuthRun.fresh(), 2);
        // AuthRun.next builds the activity that the code-entry screen started; that activity is
        // the one under test.
        firstTime = AuthRun.next(AuthRun.enterCode(standin.BackendServer.get()));
    }

    @Test
    public void j7PickYourNumberOpensThePurchaseFlow() throws Exception {
        firstTime.findViewById(R.id.fragment_first_time_pick_your_number).performClick();
        // Picking a number starts an activity, which is built here so its class can be checked.
        Activity purchase = AuthRun.next(firstTime);
        assertEquals(PurchaseFlowActivity.class, purchase.getClass());
    }

    @Test
    public void j7SkipOpensTheDialer() throws Exception {
        firstTime.findViewById(R.id.fragment_first_time_skip).performClick();
        // Skip must finish this screen and start the dialer, so back does not return to it.
        assertTrue(firstTime.isFinishing());
        assertEquals(DialerActivity.class.getName(),
                shadowOf(firstTime).getNextStartedActivity().getComponent().getClassName());
    }
}
