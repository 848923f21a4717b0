/*
 * Drives the dynamic valve screens and the power calculator as a user would. Host.open taps a
 * main-menu button and then a screen button, type fills a field and sends Done, and waitText lets
 * the timer service run until the result appears. Expected figures are built with f42 and kgs so
 * they match the screens' comma format and their kg/s unit. Two tests insert catalogue rows and
 * call the model directly to reach an error case that no shipped valve produces.
 */
package com.taltaza.valvesizing;

import static com.taltaza.valvesizing.Host.f42;
import static com.taltaza.valvesizing.Host.kgs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.taltaza.valvesizing.Model.DBModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The dynamic valve screens and the power calculator on the catalogue asset, through the started
 * app. Flows are in the app's default unit, kg/s; pressures in kPa; power in kW.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicValvesTest {

    @Test
    public void picvSizingGivesModelPresetAndFlow() {
        Host host = Host.open(R.id.BDinamiche, R.id.BPICV);
        // The field is in kg/s, so 1 means 1.002 l/s of water. The flow shown is the valve's own
        // 1.0 l/s at the chosen position, back in kg/s as kgs(1.0) = 0.998, which f42 prints as
        // "1,00".
        host.type(R.id.TFPicvSizPortata, "1");
        // PIC-LF DN32 gives 0.4..2.2 l/s over positions 1..5.5 in steps of 0.5: 1.0 l/s at 2.5.
        host.waitText(R.id.TVPicvSizNomeValvola, host.string(R.string.selvmodello, "BOA-Control PIC-LF"));
        assertEquals(host.string(R.string.selvcodicetecnico, "PICLF-32") + host.string(R.string.selvdiametro, "DN32"), host.text(R.id.TVPicvSizDatiValvola));
        assertEquals(f42(2.5), host.text(R.id.TVPicvSizOut1));
        assertEquals(f42(kgs(1.0)), host.text(R.id.TVPicvSizOut2));
    }

    @Test
    public void picvCommissioningTellsWhetherTheDifferentialPressureIsEnough() {
        Host host = Host.open(R.id.BDinamiche, R.id.BPICV);
        host.click(R.id.BCommissioning);
        assertEquals(host.string(R.string.din_picv_commissioning_title), host.title());
        host.type(R.id.TFPicvComDeltap, "30");
        // The field takes a decimal comma, as typed on a keyboard in the German locale.
        host.type(R.id.TFPicvComPreset, "2,5");
        host.click(R.id.BPicvComModello);
        // The model list fills in later; waiting for its four rows keeps pick from reading an
        // empty adapter.
        Host.until(() -> host.list(R.id.ValvoleAnchPoint).getAdapter().getCount() == 4);
        host.pick(R.id.ValvoleAnchPoint, 1);
        // PIC-LF DN32 at preset 2.5 (position 3) starts at 10 + 3 * 1.5 = 14.5 kPa.
        host.waitText(R.id.TVPicvComOut1, host.string(R.string.ok));
        // 14 kPa is just below the 14.5 kPa start-up pressure, so the verdict turns to not
        // sufficient.
        host.type(R.id.TFPicvComDeltap, "14");
        host.waitText(R.id.TVPicvComOut1, host.string(R.string.pdiff_no_suff));

        // With preset 0,5 no calculation is possible: the screen drops the chosen model and shows
        // an error toast.
        host.type(R.id.TFPicvComPreset, "0,5");
        host.waitText(R.id.TVPicvComNomeValvola, host.string(R.string.selvmodellonessunoselezionato));
        assertEquals(host.string(R.string.error_calcolo_non_possibile), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cfrSizingGivesCartridgeCountAndFlow() {
        Host host = Host.open(R.id.BDinamiche, R.id.BCFR);
        assertEquals(host.string(R.string.din_cfr_sizing_title), host.title());
        // 0,8 kg/s is 0.8016 l/s. The flow shown is that of the two cartridges, 2 × 0.4 = 0.8 l/s,
        // back in kg/s as 0.798, which prints as "0,80".
        host.type(R.id.TFCfrSizPortata, "0,8");
        // 790 DN25 holds two type-1 cartridges; 0.4 l/s each is position 7, cartridge C1-040.
        host.waitText(R.id.TVCfrSizNomeValvola, host.string(R.string.selvmodello, "790"));
        assertEquals("C1-040", host.text(R.id.TVCfrSizOut1));
        assertEquals("2", host.text(R.id.TVCfrSizOut2));
        assertEquals(f42(kgs(0.8)), host.text(R.id.TVCfrSizOut3));
        assertTrue(host.showsPicture(R.id.IVCfrSizFotoValvola));
    }

    @Test
    public void cfrWithFewerCartridgesThanTheChosenPositionReportsAnError() {
        // A fixture regulator whose cartridge type 9 lists two cartridges, while 5.5 l/s through
        // its one cartridge is nearest position 4 of its table.
        try (SQLiteDatabase db = Host.catalogue()) {
            // The values follow the cfr column order; the last one, 9, is the cartridge type that
            // the cartucce rows below are listed under.
            db.execSQL("INSERT INTO cfr VALUES (?,?,?,?,?,?,?)", new Object[]{"X", 5, 6, 1, "DN50", "CFRX-50", 9});
            db.execSQL("INSERT INTO preset VALUES (?,?,?,?,?,?,?,?,?,?,?)", new Object[]{"CFRX-50", 1, 2, 3, 4, 5.4, 6, 7, 8, 9, 10});
            db.execSQL("INSERT INTO cartucce (codice, l_s, tipo) VALUES (?,?,?), (?,?,?)", new Object[]{"C9-1", 1, 9, "C9-2", 2, 9});
        }
        DBModel.DinCfrProjectDataSet result = Host.app().DB.getCurrentCfrSizProjectdataSet();
        // Called on the model directly, with no screen; until waits for the search to mark the
        // shared result complete.
        Host.app().DB.dincfrsizingSelectValve(5.5f, null);
        Host.until(() -> result.mComplete);
        assertEquals("CFRX-50", result.mValve.getCodicetecnico());
        // The valve is still reported, but with the error set the cartridge code is empty and the
        // flow is 0.
        assertTrue(result.mError);
        assertEquals("", result.mOutCartuccia);
        assertEquals(0f, result.mOutPortata, 0f);
    }

    @Test
    public void dpcvSizingPicksTheModelForFlowAndPressure() {
        Host host = Host.open(R.id.BDinamiche, R.id.BDPCV);
        host.type(R.id.TFDpcvSizPortata, "1");
        host.waitText(R.id.TVDpcvSizDatiValvola, host.string(R.string.selvcodicetecnico, "DPRLP-25") + host.string(R.string.selvdiametro, "DN25"));
        assertEquals(host.string(R.string.selvmodello, "BOA-Control DPR-LP"), host.text(R.id.TVDpcvSizNomeValvola));
        // Raising the differential pressure to 50 kPa changes the model picked at the same flow;
        // waitText waits for the new search to finish.
        host.type(R.id.TFDpcvSizDeltap, "50");
        host.waitText(R.id.TVDpcvSizNomeValvola, host.string(R.string.selvmodello, "BOA-Control DPR-HP"));
    }

    @Test
    public void powerCalculatorHandsItsFlowToTheSizingScreen() {
        Host host = Host.open(R.id.BStatiche, R.id.BOrFisso);
        // Opens the power calculator from the fixed-orifice sizing screen, so its result can come
        // back there.
        host.click(R.id.BFixSizPortataCalcolo);
        assertEquals(host.string(R.string.calc_power_title), host.title());
        // 21 kW over 20 - 15 °C of water: 21000 / 5 / 4186 = 1.003 kg/s.
        host.type(R.id.TFPowerPotenza, "21");
        assertEquals(f42(21000.0 / 5 / 4186), host.text(R.id.TVPowerOut1));
        // With 20 in TFPowerTr the expected flow is 0,00, not a division by zero; typing 15 brings
        // back the 5-degree difference of the first figure.
        host.type(R.id.TFPowerTr, "20");
        assertEquals(f42(0), host.text(R.id.TVPowerOut1));
        host.type(R.id.TFPowerTr, "15");

        // Back returns to the sizing screen, which takes the calculator's 1.003 kg/s as its flow
        // and sizes a valve for it.
        host.click(R.id.BBack);
        assertEquals(host.string(R.string.sta_fix_sizing_title), host.title());
        host.waitText(R.id.TVFixSizNomeValvola, host.string(R.string.selvmodello, "BOA-Control SBV"));
        assertEquals(f42(21000.0 / 5 / 4186), host.text(R.id.TFFixSizPortata));
        assertEquals(f42(6), host.text(R.id.TVFixSizOut1));
    }
}
