/*
 * Robolectric tests that start the app at its home menu and check the menu labels, navigation
 * between screens and back, the guide's hand-off to the intro and back home, the snackbar, and
 * that enabling location twice subscribes once per provider. Two tests depend on a background
 * timer. The fixed-orifice screen's name line is only ever filled by a refresh tick, so a
 * successful waitText proves the timer is bound and still firing. Each test starts its own host,
 * while the application object reached through Host.app() is shared by the location test and the
 * intent checks.
 */
package com.taltaza.valvesizing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.taltaza.valvesizing.Activity.HomeActivity;
import com.taltaza.valvesizing.Activity.IntroActivity;
import com.taltaza.valvesizing.Service.VLTimeVarServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsOnTheMainMenuAndTheTimerServiceDrivesRefresh() {
        Host host = Host.start();
        assertEquals(host.string(R.string.home_menu), host.title());
        // containsAll ignores order and extra texts, so only the presence of the five labels is
        // checked.
        assertTrue(host.texts().containsAll(java.util.Arrays.asList(host.string(R.string.home_menu_sta),
                host.string(R.string.home_menu_din), host.string(R.string.setup_lingua_title),
                host.string(R.string.setup_um_title), host.string(R.string.setup_prefs_title))));

        host.click(R.id.BStatiche);
        host.click(R.id.BOrFisso);
        // The layout leaves this line empty; only the screen's Refresh fills it, and only a tick of
        // the timer service, bound and re-armed through the app's own calls, runs Refresh.
        host.waitText(R.id.TVFixSizNomeValvola, host.string(R.string.selvmodellonessunodisponibile));
    }

    @Test
    public void timerKeepsTickingWhileAClientAddsAndDeletesVariables() throws Exception {
        Host host = Host.start();
        VLTimeVarServiceImpl client = new VLTimeVarServiceImpl();
        // Registers 300 ids, 100 to 399, each with a null second argument, to give the timer
        // thread a long list to walk.
        for (int id = 100; id < 400; id++) client.addTimeVar(id, null);
        // For 300 ms, while the service's thread walks the list every millisecond.
        for (long i = 0, end = System.nanoTime() + 300_000_000L; System.nanoTime() < end; i++) {
            // i % 300 cycles through the same ids (for example, i = 305 deletes and re-adds 105),
            // so the list keeps shrinking and growing under the timer thread.
            client.delTimeVar((int) (100 + i % 300));
            client.addTimeVar((int) (100 + i % 300), null);
        }
        // Removes every id again before checking that the refresh still arrives; that check fails
        // if the churn stopped the timer thread.
        for (int id = 100; id < 400; id++) client.delTimeVar(id);
        host.click(R.id.BStatiche);
        host.click(R.id.BOrFisso);
        host.waitText(R.id.TVFixSizNomeValvola, host.string(R.string.selvmodellonessunodisponibile));
    }

    @Test
    public void locationEnableKeepsOneSubscriptionPerProvider() {
        LocationManager locations = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Host.app().LocationEnable();
        Host.app().LocationEnable();
        // Two enabled providers give two listeners; a second LocationEnable that subscribed again
        // would leave four.
        assertEquals(2, shadowOf(locations).getLocationUpdateListeners().size());
    }

    @Test
    public void menusOpenTheirScreensAndBackReturns() {
        Host host = Host.start();
        host.click(R.id.BStatiche);
        assertEquals(host.string(R.string.home_menu_sta), host.title());
        host.click(R.id.BOrFisso);
        assertEquals(host.string(R.string.sta_fix_sizing_title), host.title());
        host.click(R.id.BBack);
        assertEquals(host.string(R.string.home_menu_sta), host.title());
        host.back();
        assertEquals(host.string(R.string.home_menu), host.title());
        // The root stays: Back at the main menu neither pops nor closes the activity.
        host.back();
        assertEquals(host.string(R.string.home_menu), host.title());
        assertTrue(!host.activity().isFinishing());
    }

    @Test
    public void guideOpensIntroWhichLeadsBackHome() {
        Host host = Host.start();
        ((HomeActivity) host.activity()).GuidaActivity();
        assertTrue(host.activity().isFinishing());
        Intent intro = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());

        // setup() drives create, start and resume; the intro finishes itself straight away and
        // starts HomeActivity.
        IntroActivity introActivity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        assertTrue(introActivity.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fabShowsItsSnackbar() {
        Host host = Host.start();
        host.click(R.id.fab);
        assertTrue(host.texts().contains("Replace with your own action"));
    }
}
