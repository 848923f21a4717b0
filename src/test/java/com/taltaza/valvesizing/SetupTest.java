/*
 * Tests the setup tabs through the screens and the unit conversions directly on DBModel. Each tab
 * is opened with openTab, which waits for its first list to fill, and a choice is checked with
 * marked, which looks for the marker picture a selected row shows. Language choices restart the
 * activity, so those tests call follow to land on the new one. Several tests end by sizing a
 * valve, since that is where a changed unit, fluid or preference shows up.
 */
package com.taltaza.valvesizing;

import static com.taltaza.valvesizing.Host.f42;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.ListView;

import com.taltaza.valvesizing.Model.DBModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The setup tabs (language, units, preferences) and what they keep across restarts. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    /** Whether row `position` of the list in the container carries its marker picture. */
    private static boolean marked(Host host, int containerId, int position) {
        ListView list = host.list(containerId);
        // Child 0 of a row view is taken as the marker image. getView builds the row afresh from
        // the adapter, so the check reads the adapter's current state.
        return Host.showsPicture((ImageView) ((android.view.ViewGroup) list.getAdapter().getView(position, null, list)).getChildAt(0));
    }

    private static void openTab(Host host, int tab, int firstList) {
        host.click(tab);
        // Tabs load their lists later; waiting here keeps pick and marked from reading an empty
        // adapter.
        Host.until(() -> host.list(firstList).getAdapter().getCount() > 0);
    }

    @Test
    public void languagePickRestartsTheActivityInThatLanguage() {
        Host host = Host.start();
        // The first start applies the saved language, German by default.
        assertEquals("Ventilauslegung", host.title());
        openTab(host, R.id.BLingua, R.id.SetupLinguaAnchPoint);
        // Seven languages are listed, and row 3 is marked because it is the saved default.
        assertEquals(7, host.list(R.id.SetupLinguaAnchPoint).getAdapter().getCount());
        assertTrue(marked(host, R.id.SetupLinguaAnchPoint, 3));

        host.pick(R.id.SetupLinguaAnchPoint, 1);
        // Picking a language finishes the activity at once; follow then starts the replacement it
        // asked for.
        assertTrue(host.activity().isFinishing());
        host.follow();
        Host.until(() -> host.list(R.id.SetupLinguaAnchPoint).getAdapter().getCount() > 0);
        assertEquals("Language", host.title());
        assertTrue(host.texts().contains("English"));
        // The mark has moved from row 3 to row 1 after the restart, so the choice was saved, not
        // just shown.
        assertTrue(marked(host, R.id.SetupLinguaAnchPoint, 1));
        assertFalse(marked(host, R.id.SetupLinguaAnchPoint, 3));
        host.click(R.id.BBack);
        assertEquals("Valve sizing", host.title());
    }

    @Test
    public void unitPickChangesTheSizingResultIntoThatUnit() {
        Host host = Host.open(R.id.BDinamiche, R.id.BPICV);
        host.type(R.id.TFPicvSizPortata, "1");
        openTab(host, R.id.BUnitam, R.id.SetupUmPortataAnchPoint);
        // MU_FLOW_M3H serves both as the unit code and as its row position, so the list's order
        // must match the constants.
        host.pick(R.id.SetupUmPortataAnchPoint, DBModel.MU_FLOW_M3H);
        String m3h = host.string(R.string.setup_um_portata_m3h);
        host.waitText(R.id.TVSetupUmPortataTitle, host.string(R.string.setup_um_portata_title, m3h));
        assertTrue(marked(host, R.id.SetupUmPortataAnchPoint, DBModel.MU_FLOW_M3H));

        // Closing the tab sizes again: 1 m3/h is 0.278 l/s, PIC-LF DN20 at 2.5 gives 0.2667 l/s.
        host.click(R.id.BBack);
        // The unit label has changed as soon as the tab closed, before the new sizing result
        // arrives.
        assertEquals(host.string(R.string.inportata, m3h), host.text(R.id.TVPicvSizPortataUM));
        host.waitText(R.id.TVPicvSizDatiValvola, host.string(R.string.selvcodicetecnico, "PICLF-20") + host.string(R.string.selvdiametro, "DN20"));
        // 0.2667 l/s × 3.6 = 0.96 m3/h, shown as "0,96".
        assertEquals(f42(0.2667 * 3.6), host.text(R.id.TVPicvSizOut2));
    }

    @Test
    public void backClosesTheSetupTabSoTheNextTabOpensOverTheSamePage() {
        Host host = Host.open(R.id.BStatiche, R.id.BOrFisso);
        openTab(host, R.id.BLingua, R.id.SetupLinguaAnchPoint);
        // Both the system back key here and the BBack button below are checked to return to the
        // sizing title.
        host.back();
        assertEquals(host.string(R.string.sta_fix_sizing_title), host.title());
        openTab(host, R.id.BUnitam, R.id.SetupUmPortataAnchPoint);
        host.click(R.id.BBack);
        assertEquals(host.string(R.string.sta_fix_sizing_title), host.title());
    }

    /** In Preferences, picks the category row, then the first-choice row. */
    private static void preferFirst(Host host, int category, int model) {
        openTab(host, R.id.BPreferenze, R.id.SetupPrefsAnchPoint);
        host.pick(R.id.SetupPrefsAnchPoint, category);
        // The second list appears for the picked category; row 2 there becomes the first choice.
        host.pick(R.id.SetupPrefs1AnchPoint, model);
    }

    private static void sizeVariableOrifice(Host host, String model) {
        host.click(R.id.BStatiche);
        host.click(R.id.BOrVariabile);
        // Flow 1 in the current unit; waitText waits for the search to name the expected model.
        host.type(R.id.TFVarSizPortata, "1");
        host.waitText(R.id.TVVarSizNomeValvola, host.string(R.string.selvmodello, model));
    }

    @Test
    public void preferredModelIsPickedOverTheFirstRow() {
        Host host = Host.start();
        preferFirst(host, 1, 2);
        assertTrue(marked(host, R.id.SetupPrefs1AnchPoint, 2));
        host.click(R.id.BBack);
        // The first choice set in Preferences decides the variable-orifice pick over the first
        // catalogue row.
        sizeVariableOrifice(host, "BOA-Control EKB");
    }

    @Test
    public void fluidChangesTheKv() {
        Host host = Host.open(R.id.BStatiche, R.id.BOrFisso);
        // 0.98 kg/s of water at 10 kPa needs Kv 11.18, nearest 12; of 50 % glycol (1065 kg/m3,
        // relative density 1.067) Kv 10.82, nearest 10.
        host.type(R.id.TFFixSizPortata, "0,98");
        host.waitText(R.id.TVFixSizOut2, f42(12));
        openTab(host, R.id.BPreferenze, R.id.SetupFluidoAnchPoint);
        // The fluid constant doubles as its row position.
        host.pick(R.id.SetupFluidoAnchPoint, DBModel.FLUID_H2O_GLICOLE50);
        assertTrue(marked(host, R.id.SetupFluidoAnchPoint, DBModel.FLUID_H2O_GLICOLE50));
        host.click(R.id.BBack);
        // The flow is typed again after the tab closes, so the screen sizes again with the new
        // density.
        host.type(R.id.TFFixSizPortata, "0,98");
        host.waitText(R.id.TVFixSizOut2, f42(10));
    }

    @Test
    public void preferencesSurviveTheRestartOfALanguageChange() {
        Host host = Host.start();
        preferFirst(host, 1, 2);
        host.pick(R.id.SetupPrefsAnchPoint, 0);
        host.type(R.id.TFSetupPrefsDpmin, "2");
        host.click(R.id.BBack);
        openTab(host, R.id.BLingua, R.id.SetupLinguaAnchPoint);
        // Language row 0 restarts the activity, with Italian titles afterwards.
        host.pick(R.id.SetupLinguaAnchPoint, 0);
        host.follow();
        host.click(R.id.BBack);
        assertEquals("Dimensionamento valvole", host.title());

        openTab(host, R.id.BPreferenze, R.id.SetupPrefsAnchPoint);
        // The value reads back as "2.0", with a dot rather than the screens' decimal comma.
        assertEquals("2.0", host.text(R.id.TFSetupPrefsDpmin));
        host.click(R.id.BBack);
        // The first choice made before the restart still drives the sizing.
        sizeVariableOrifice(host, "BOA-Control EKB");
    }

    @Test
    public void unitFactorsConvertToKilopascalWattAndLitresPerSecond() {
        DBModel db = Host.app().DB;
        // kPa per unit, in unit order 0 to 7: for example, unit 1 is 0.01 kPa and unit 2 is 100
        // kPa.
        float[] kPa = {1f, 0.01f, 100f, 9.80665f, 101.325f, 98.0665f, 6.89465f, 2.98898f};
        for (int unit = 0; unit < kPa.length; unit++) {
            db.setMuPress(unit);
            assertEquals(kPa[unit], db.convertPressToBaseUnit(1f), kPa[unit] * 1e-4);
            // Converting back to the working unit must give 3 again for every unit.
            assertEquals(3f, db.convertPressToWorkingUnit(db.convertPressToBaseUnit(3f)), 1e-4);
        }
        float[] watt = {1000f, 1f, 1.163f, 0.29307f};
        for (int unit = 0; unit < watt.length; unit++) {
            // Watts per unit: unit 0 is 1000 W, and unit 1 is 1 W, the base unit.
            db.setMuPower(unit);
            assertEquals(watt[unit], db.convertPowerToBaseUnit(1f), watt[unit] * 1e-4);
        }
        // Mass flow goes through the fluid's density; volume units are plain factors.
        db.setMuFlow(DBModel.MU_FLOW_KGS);
        // With water's 998 kg/m3, 1 kg/s is 1000 / 998 = 1.002 l/s.
        assertEquals(1000f / 998f, db.convertFlowToBaseUnit(1f), 1e-5);
        db.setFluid(DBModel.FLUID_H2O_GLICOLE50);
        // The same 1 kg/s of the denser 1065 kg/m3 mix is fewer litres: 0.939 l/s.
        assertEquals(1000f / 1065f, db.convertFlowToBaseUnit(1f), 1e-5);
        db.setMuFlow(DBModel.MU_FLOW_M3H);
        // 1 m3/h is 1000 l over 3600 s, or 0.2778 l/s, whatever the fluid.
        assertEquals(1000f / 3600f, db.convertFlowToBaseUnit(1f), 1e-6);
        // Temperatures are differences here: a scale with no offset.
        db.setMuTemp(DBModel.MU_TEMP_F);
        // A difference of 9 °F is 9 × 5 / 9 = 5 K.
        assertEquals(5f, db.convertTempToBaseUnit(9f), 1e-5);
    }
}
