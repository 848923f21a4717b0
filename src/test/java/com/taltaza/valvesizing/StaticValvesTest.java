/*
 * Tests the static valve screens end to end. Sizing screens pick a valve from a typed flow and
 * show its preset, Kv and travel percent. Commissioning screens take a pressure drop, an optional
 * preset and a valve picked from a searchable list, and show the resulting flow. Expected flows
 * are built as Kv times the square root of the drop over 36, then passed through kgs and f42 so
 * they match the screen's output. Results and list rows are polled for with waitText and until
 * rather than read straight after typing.
 */
package com.taltaza.valvesizing;

import static com.taltaza.valvesizing.Host.f42;
import static com.taltaza.valvesizing.Host.kgs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The static valve screens on the catalogue asset, through the started app. Flows are typed and
 * shown in the app's default unit, kg/s; pressures in kPa.
 */
@RunWith(RobolectricTestRunner.class)
public class StaticValvesTest {

    /** Opens the list with the model button and waits for its rows. */
    private static void openList(Host host, int modelButton) {
        host.click(modelButton);
        // Rows are polled for rather than read at once after the click, because the count and pick
        // calls that follow rely on a non-empty adapter.
        Host.until(() -> host.list(R.id.ValvoleAnchPoint).getAdapter().getCount() > 0);
    }

    @Test
    public void fixedOrificeSizingGivesModelPresetKvAndPercent() {
        Host host = Host.open(R.id.BStatiche, R.id.BOrFisso);
        host.type(R.id.TFFixSizPortata, "1");
        // 1 kg/s (1.002 l/s) at 10 kPa needs Kv 11.4; the DN32 valve (Kvs 20, Kv 2..20 over
        // positions 1..10) is nearest at position 6, Kv 12, 60 % of its travel.
        host.waitText(R.id.TVFixSizNomeValvola, host.string(R.string.selvmodello, "BOA-Control SBV"));
        assertEquals(host.string(R.string.selvcodicetecnico, "SBV-32") + host.string(R.string.selvdiametro, "DN32"), host.text(R.id.TVFixSizDatiValvola));
        // Out1 is the preset position, Out2 the Kv at that position and Out3 the whole-number
        // travel percent.
        assertEquals(f42(6), host.text(R.id.TVFixSizOut1));
        assertEquals(f42(12), host.text(R.id.TVFixSizOut2));
        assertEquals("60", host.text(R.id.TVFixSizOut3));
        assertTrue(host.showsPicture(R.id.IVFixSizFotoValvola));

        // 100 kg/s is beyond every catalogue valve, so the name line says none is available, the
        // outputs are emptied and the picture is hidden.
        host.type(R.id.TFFixSizPortata, "100");
        host.waitText(R.id.TVFixSizNomeValvola, host.string(R.string.selvmodellonessunodisponibile));
        assertEquals("", host.text(R.id.TVFixSizOut1));
        assertFalse(host.showsPicture(R.id.IVFixSizFotoValvola));
    }

    @Test
    public void fixedOrificeCommissioningGivesTheFlowOfTheListedValve() {
        Host host = Host.open(R.id.BStatiche, R.id.BOrFisso);
        host.click(R.id.BCommissioning);
        assertEquals(host.string(R.string.sta_fix_commissioning_title), host.title());
        host.type(R.id.TFFixComDeltap, "10");
        openList(host, R.id.BFixComModello);
        assertEquals(6, host.list(R.id.ValvoleAnchPoint).getAdapter().getCount());

        // The search filters the list; the picked row still maps to its own valve.
        ((SearchView) host.view(R.id.SBValvole)).setQuery("DN32", false);
        Host.until(() -> host.list(R.id.ValvoleAnchPoint).getAdapter().getCount() == 1);
        // Row 0 of the filtered list must resolve to SBV-32, not to the first valve of the
        // unfiltered list.
        host.pick(R.id.ValvoleAnchPoint, 0);
        assertEquals(host.string(R.string.sta_fix_commissioning_title), host.title());
        host.waitText(R.id.TVFixComDatiValvola, host.string(R.string.selvcodicetecnico, "SBV-32") + host.string(R.string.selvdiametro, "DN32"));
        // Worked: 20 * sqrt(10) / 36 = 20 * 3.1623 / 36 ≈ 1.757 before kgs converts it.
        assertEquals(f42(kgs(20 * Math.sqrt(10) / 36)), host.text(R.id.TVFixComOut1));
    }

    @Test
    public void variableOrificeSizingGivesModelPresetKvAndPercent() {
        Host host = Host.open(R.id.BStatiche, R.id.BOrVariabile);
        host.type(R.id.TFVarSizPortata, "1");
        host.waitText(R.id.TVVarSizNomeValvola, host.string(R.string.selvmodello, "BOA-Control"));
        // The variable model lands on preset 3 but, like the fixed one, on Kv 12 and 60 %.
        assertEquals(f42(3), host.text(R.id.TVVarSizOut1));
        assertEquals(f42(12), host.text(R.id.TVVarSizOut2));
        assertEquals("60", host.text(R.id.TVVarSizOut3));
    }

    @Test
    public void variableOrificeCommissioningGivesTheFlowOrTheRangeError() {
        Host host = Host.open(R.id.BStatiche, R.id.BOrVariabile);
        host.click(R.id.BCommissioning);
        assertEquals(host.string(R.string.sta_var_commissioning_title), host.title());
        host.type(R.id.TFVarComDeltap, "10");
        host.type(R.id.TFVarComPreset, "3");
        openList(host, R.id.BVarComModello);
        assertEquals(12, host.list(R.id.ValvoleAnchPoint).getAdapter().getCount());
        // Row 1 of the twelve is VAR-32; its expected flow is 12 * 3.1623 / 36 ≈ 1.054 before kgs.
        host.pick(R.id.ValvoleAnchPoint, 1);
        // VAR-32 at preset 3 is position 5 of its table, Kv 12.
        host.waitText(R.id.TVVarComOut1, f42(kgs(12 * Math.sqrt(10) / 36)));
        assertTrue(host.text(R.id.TVVarComDatiValvola).contains("VAR-32"));

        // Preset 6 lies outside VAR-32's table, so no valve stays selected and the calculation
        // error is shown as a toast instead of a flow.
        host.type(R.id.TFVarComPreset, "6");
        host.waitText(R.id.TVVarComNomeValvola, host.string(R.string.selvmodellonessunoselezionato));
        assertEquals(host.string(R.string.error_calcolo_non_possibile), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void measuringStationSizingAndCommissioning() {
        Host host = Host.open(R.id.BStatiche, R.id.BMisPortata);
        assertEquals(host.string(R.string.sta_ms_sizing_title), host.title());
        // The comma the field displays is accepted: 1.5 kg/s needs Kvs 22.1..54.1, so Kvs 28.
        host.type(R.id.TFMsSizPortata, "1,5");
        host.waitText(R.id.TVMsSizNomeValvola, host.string(R.string.selvmodello, "721"));
        assertEquals(host.string(R.string.selvcodicetecnico, "MS721-32") + host.string(R.string.selvdiametro, "DN32"), host.text(R.id.TVMsSizDatiValvola));
        assertTrue(host.showsPicture(R.id.IVMsSizFotoValvola));

        host.click(R.id.BCommissioning);
        // The drop is typed with a decimal comma, as the sizing flow was.
        host.type(R.id.TFMsComDeltap, "12,5");
        openList(host, R.id.BMsComModello);
        host.pick(R.id.ValvoleAnchPoint, 2);
        // Row 2 is MS721-25 with Kv 12: 12 * sqrt(12.5) / 36 = 12 * 3.5355 / 36 ≈ 1.179 before
        // kgs.
        host.waitText(R.id.TVMsComOut1, f42(kgs(12 * Math.sqrt(12.5) / 36)));
        assertTrue(host.text(R.id.TVMsComDatiValvola).contains("MS721-25"));
    }

    @Test
    public void sizingListShowsTheSearchCandidatesAndThePickComesBack() {
        Host host = Host.open(R.id.BStatiche, R.id.BOrVariabile);
        host.type(R.id.TFVarSizPortata, "1");
        // Waiting for the preset first makes sure the sizing has run, since the list then offers
        // that search's candidates.
        host.waitText(R.id.TVVarSizOut1, f42(3));
        openList(host, R.id.BVarSizModello);
        // The four models' DN32 valves cover 1 kg/s at 10 kPa.
        assertEquals(4, host.list(R.id.ValvoleAnchPoint).getAdapter().getCount());
        // Row 2 replaces the automatically chosen BOA-Control with BOA-Control EKB, and the pick
        // returns to the sizing screen.
        host.pick(R.id.ValvoleAnchPoint, 2);
        assertEquals(host.string(R.string.sta_var_sizing_title), host.title());
        host.waitText(R.id.TVVarSizNomeValvola, host.string(R.string.selvmodello, "BOA-Control EKB"));
    }
}
