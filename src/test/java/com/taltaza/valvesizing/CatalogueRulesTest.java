/*
 * Checks the catalogue rules directly on the running app's DBModel, with no screens involved.
 * Query tests build a QueryDBResultList and run it through DBLoad, which has filled the list by
 * the time it returns. Sizing tests start a search, then let Host run the timer until the shared
 * result object reports mComplete. Fixture rows go straight into the app's catalogue file through
 * Host.catalogue before the search reads it.
 */
package com.taltaza.valvesizing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.taltaza.valvesizing.Model.DBFobv;
import com.taltaza.valvesizing.Model.DBModel;
import com.taltaza.valvesizing.Model.DBPreset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules the valve screens rest on, run on the app's own DBModel and its copy of the catalogue
 * (units here are the model's own defaults, l/s and kPa).
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueRulesTest {

    /**
     * The first argument of create is 0 in every call here. The mode picks the filter, cols names
     * the columns compared, and args gives their values as text.
     */
    private static List<Object> load(int mode, String table, String[] cols, String[] args, String orderedBy) {
        DBModel.QueryDBResultList list = DBModel.QueryDBResultList.create(0, mode, table, cols, args, orderedBy);
        Host.app().DB.DBLoad(list);
        return list.getResult();
    }

    private static List<String> codes(List<Object> rows) {
        List<String> out = new ArrayList<>();
        // Works only on fobv results: each row is cast to DBFobv, so a load from another table
        // would throw ClassCastException.
        for (Object row : rows) out.add(((DBFobv) row).getCodicetecnico());
        return out;
    }

    @Test
    public void dbLoadModesFilterTheCatalogue() {
        // Mode 0 takes no columns or values and returns every row, here the six fobv rows.
        assertEquals(6, load(0, "fobv", null, null, "codice_tecnico").size());
        // Mode 1 matches one column exactly; the preset row of the Kvs 20 valve holds 20 in column
        // "9", its last position.
        DBPreset preset = (DBPreset) load(1, "preset", new String[]{"codice_tecnico"}, new String[]{"SBV-32"}, "").get(0);
        assertEquals(20f, preset.getN()[9], 1e-6);
        // Mode 2 needs both columns to match: the same code with another model name gives no row.
        assertEquals(1, load(2, "startup", new String[]{"codice_tecnico", "modello"}, new String[]{"PICLF-32", "BOA-Control PIC-LF"}, "").size());
        assertEquals(0, load(2, "startup", new String[]{"codice_tecnico", "modello"}, new String[]{"PICLF-32", "BOA-Control PIC-HF"}, "").size());
        // Kv window of 1 l/s at 10 kPa: only the Kvs 20 valve.
        assertEquals(List.of("SBV-32"), codes(load(3, "fobv", new String[]{"kv_min", "kv_max", "kvs"}, new String[]{"11.38", "14.7", "36.0"}, "")));
        // Mode 4 takes two columns and a single value; for 1.0, three picv rows pass.
        assertEquals(3, load(4, "picv", new String[]{"q_min", "q_max"}, new String[]{"1.0"}, "").size());
        // Mode 5 takes four columns and two values; for 1.0 and 10.0, two dpcv rows pass.
        assertEquals(2, load(5, "dpcv", new String[]{"q_min", "q_max", "dp_min", "dp_max"}, new String[]{"1.0", "10.0"}, "").size());
        // Arguments are text: the columns' numeric affinity compares them as numbers, exponent form included.
        assertEquals(2, load(6, "ms", new String[]{"kvs"}, new String[]{"14.7", "36.0"}, "").size());
        assertEquals(1, load(6, "ms", new String[]{"kvs"}, new String[]{"1.0E-4", "3.0"}, "").size());
        // Mode 7 returns the five of the six fobv rows other than the Kvs 20 valve, that is, every
        // row whose kvs differs from the value, ordered by codice_tecnico.
        assertEquals(List.of("SBV-15", "SBV-20", "SBV-25", "SBV-40", "SBV-50"),
                codes(load(7, "fobv", new String[]{"kvs"}, new String[]{"20"}, "codice_tecnico")));
        // Too few values for the mode, or an unknown mode, give no rows.
        assertTrue(load(3, "fobv", new String[]{"kv_min", "kv_max", "kvs"}, new String[]{"11.38", "14.7"}, "").isEmpty());
        assertTrue(load(9, "fobv", new String[]{"kvs"}, new String[]{"20"}, "").isEmpty());
        // Every cursor a load opened is closed again.
        for (Throwable open : ShadowCloseGuard.getErrors())
            assertFalse(java.util.Arrays.toString(open.getStackTrace()).contains("DBLoad"));
    }

    @Test
    public void sizingPrefersFirstThenSecondModelThenTheFirstRow() {
        DBModel db = Host.app().DB;
        // The model fills this same DataSet on every search, so the one reference is read after
        // each round.
        DBModel.StaVarProjectDataSet result = db.getCurrentVarSizProjectdataSet();
        // Each pair is a first and a second choice, and "none" names no model. With both set, the
        // first choice is picked; with only the second set, the second is picked; with neither,
        // the first catalogue row is picked.
        String[][] prefs = {{"BOA-Control EKB", "BOA-Control IMS"}, {"none", "BOA-Control IMS"}, {"none", "none"}};
        String[] picked = {"BOA-Control EKB", "BOA-Control IMS", "BOA-Control"};
        for (int i = 0; i < prefs.length; i++) {
            db.setStaVarModelloFirst(prefs[i][0]);
            db.setStaVarModelloSecond(prefs[i][1]);
            db.stavarsizingSelectValve(1f, 10f, null);
            Host.until(() -> result.mComplete);
            // mComplete stays true once set, so it is cleared by hand before the next round waits
            // on it.
            result.mComplete = false;
            assertEquals(picked[i], result.mValve.getModello());
        }
        // No valve in the catalogue fits 100 l/s at 10 kPa; the search still completes but marks
        // its result as not valid.
        db.stavarsizingSelectValve(100f, 10f, null);
        Host.until(() -> result.mComplete);
        assertFalse(result.mValid);
    }

    @Test
    public void nearestPresetSearchKeepsTheLowerPositionOnATie() {
        // A fixture valve whose Kv table has 10 and 12 on either side of Kv 11.
        try (SQLiteDatabase db = Host.catalogue()) {
            // The row is inserted in table column order, so its ten values must follow the fobv
            // columns as the catalogue defines them; the try block closes this connection before
            // the app queries.
            db.execSQL("INSERT INTO fobv VALUES (?,?,?,?,?,?,?,?,?,?)", new Object[]{"TIE", 1, 200, 1, 10, 1, "DN80", "TIE-80", 200, "Foto_SBV"});
            // Kv runs from 2 to 20 in steps of 2 over columns "0" to "9": 10 sits in column "4"
            // and 12 in column "5".
            db.execSQL("INSERT INTO preset VALUES (?,?,?,?,?,?,?,?,?,?,?)", new Object[]{"TIE-80", 2, 4, 6, 8, 10, 12, 14, 16, 18, 20});
        }
        DBModel.StaFixProjectDataSet result = Host.app().DB.getCurrentFixSizProjectdataSet();
        // 11 l/s at 1296 kPa needs exactly Kv 36 * 11 / 36 = 11.
        Host.app().DB.stafixsizingSelectValve(11f, 1296f, null);
        Host.until(() -> result.mComplete);
        assertEquals("TIE-80", result.mValve.getCodicetecnico());
        // Kv 11 lies 1 away from both 10 and 12; the lower one, 10, is kept, and the position
        // expected with it is 5.
        assertEquals(10f, result.mOutKv, 0f);
        assertEquals(5f, result.mOutPreset, 0f);
    }
}
