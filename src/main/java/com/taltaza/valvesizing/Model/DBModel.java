/*
 * Stores the app's settings and runs valve-sizing and commissioning calculations against a local
 * database. Setters record the working units, the fluid, the preferred valve models and the
 * fixed-valve dp limits. Each SelectValve method reads these on a background task, converts inputs
 * to l/s and kPa, fetches rows through DBLoad, and writes its outcome into one ProjectDataSet held
 * by this object. Callers wait for that data set's volatile mComplete flag and then read its other
 * fields. DBLoad builds a WHERE clause from a QueryDBResultList's mode, runs it on mDAO, and turns
 * each row into a DB* record chosen by table name.
 */
package com.taltaza.valvesizing.Model;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;

import com.taltaza.valvesizing.R;

import java.util.LinkedList;
import java.util.List;

/**
 * Built only through the private constructor called by create(). Each instance owns its settings,
 * its ten result data sets and its own opened DAO, and every calculation method writes into those
 * instance fields rather than returning a value.
 */
public class DBModel {


    /// def globali /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static final int    STATE_NONE                           = 0x0000;
    /**
     * STATE_UNK has the same value as STATE_NONE, so once stored with setState the two cannot be
     * told apart through getState.
     */
    public static final int    STATE_UNK                            = 0x0000;

    public static final int    STATE_MAINMENU                       = 0x0001;

    /**
     * The STA screen codes run 0x000a to 0x0010 and the DIN codes 0x0014 to 0x0018. This class
     * only stores the code through setState and returns it through getState and never branches on
     * it, so a new code only has to differ from the existing ones.
     */
    public static final int    STATE_STAMENU                        = 0x000a;
    public static final int    STATE_STAFIXSIZING                   = 0x000b;
    public static final int    STATE_STAFIXCOMMISSIONING            = 0x000c;
    public static final int    STATE_STAVARSIZING                   = 0x000d;
    public static final int    STATE_STAVARCOMMISSIONING            = 0x000e;
    public static final int    STATE_STAMSSIZING                    = 0x000f;
    public static final int    STATE_STAMSCOMMISSIONING             = 0x0010;

    public static final int    STATE_DINMENU                        = 0x0014;
    public static final int    STATE_DINPICVSIZING                  = 0x0015;
    public static final int    STATE_DINPICVCOMMISSIONING           = 0x0016;
    public static final int    STATE_DINCFRSIZING                   = 0x0017;
    public static final int    STATE_DINDPCVSIZING                  = 0x0018;


    /**
     * Stored in mLang through setLang and returned by getLang. The constructor starts at LANG_DE,
     * and nothing in this class reads the value for its own work.
     */
    public static final int    LANG_IT                              = 0x0000;
    public static final int    LANG_EN                              = 0x0001;
    public static final int    LANG_ES                              = 0x0002;
    public static final int    LANG_DE                              = 0x0003;
    public static final int    LANG_FR                              = 0x0004;
    public static final int    LANG_SV                              = 0x0005;
    public static final int    LANG_RU                              = 0x0006;


    /**
     * Each MU_* group is a zero-based index into its matching MU_FLOW, MU_PRESS, MU_POWER or
     * MU_TEMP array and into the switch of the matching *UnitDescr method. That is why every group
     * restarts at 0, and why the order here, the array order and the switch cases must all agree.
     * Example: MU_FLOW_M3H is 5, and MU_FLOW[5] is the m3/h entry with factor 1000/3600.
     */
    public static final int    MU_FLOW_KGS                          = 0x0000;
    public static final int    MU_FLOW_LS                           = 0x0001;
    public static final int    MU_FLOW_LM                           = 0x0002;
    public static final int    MU_FLOW_LH                           = 0x0003;
    public static final int    MU_FLOW_M3S                          = 0x0004;
    public static final int    MU_FLOW_M3H                          = 0x0005;
    public static final int    MU_FLOW_GPM                          = 0x0006;
    public static final int    MU_FLOW_IN3M                         = 0x0007;
    public static final int    MU_FLOW_FT3M                         = 0x0008;
    public static final int    MU_PRESS_KPA                         = 0x0000;
    public static final int    MU_PRESS_DAPA                        = 0x0001;
    public static final int    MU_PRESS_BAR                         = 0x0002;
    public static final int    MU_PRESS_MH2O                        = 0x0003;
    public static final int    MU_PRESS_ATM                         = 0x0004;
    public static final int    MU_PRESS_KGCM2                       = 0x0005;
    public static final int    MU_PRESS_PSI                         = 0x0006;
    public static final int    MU_PRESS_FTH2O                       = 0x0007;
    public static final int    MU_POWER_KW                          = 0x0000;
    public static final int    MU_POWER_W                           = 0x0001;
    public static final int    MU_POWER_KCALH                       = 0x0002;
    public static final int    MU_POWER_BTUH                        = 0x0003;
    public static final int    MU_TEMP_C                            = 0x0000;
    public static final int    MU_TEMP_F                            = 0x0001;


    /**
     * mFluidId holds one of these values and is used directly as an index into Fluids by the kg/s
     * flow conversion and by every Kv and flow formula. A value above 5 set through setFluid
     * therefore throws ArrayIndexOutOfBoundsException the next time any of them runs.
     */
    public static final int    FLUID_H2O                            = 0x0000;
    public static final int    FLUID_H2O_GLICOLE10                  = 0x0001;
    public static final int    FLUID_H2O_GLICOLE20                  = 0x0002;
    public static final int    FLUID_H2O_GLICOLE30                  = 0x0003;
    public static final int    FLUID_H2O_GLICOLE40                  = 0x0004;
    public static final int    FLUID_H2O_GLICOLE50                  = 0x0005;


    public static final String StaFixModelloPreList1                = "BOA-Control SBV";

    /**
     * The constructor copies these defaults into StaFixModelloFirst and StaFixModelloSecond.
     * Fixed-valve sizing looks for the first name in the query result, then the second, then takes
     * the first row. Because both defaults hold the same string, the second pass finds nothing the
     * first missed unless a setter changes one of them.
     */
    public static final String StaFixModelloFirstDef                = "BOA-Control SBV";
    public static final String StaFixModelloSecondDef               = "BOA-Control SBV";
    public static final String StaFixCommissioningKvsExcluded       = "999999999";

    public static final String StaVarModelloPreList1               = "BOA-Control";
    public static final String StaVarModelloPreList2               = "BOA-Control IMS";
    public static final String StaVarModelloPreList3               = "BOA-Control EKB";
    public static final String StaVarModelloPreList4               = "BOA-Control IMS EKB";

    public static final String StaVarModelloFirstDef               = "BOA-Control";
    public static final String StaVarModelloSecondDef              = "BOA-Control IMS";

    /**
     * Compared with getModello() through String.contentEquals, which is an exact, case-sensitive
     * match. A database model string that differs only in spacing or case is therefore never
     * preferred and can be chosen only by the fall-back to the first row.
     */
    public static final String StaMsModelloFirstDef                = "721";
    public static final String StaMsModelloSecondDef               = "722";

    public static final String DinPICVModelloPrefList1             = "BOA-Control PIC-LF";
    public static final String DinPICVModelloPrefList2             = "BOA-Control PIC-HF";

    public static final String DinPICVModelloFirstDef              = "BOA-Control PIC-LF";
    public static final String DinPICVModelloSecondDef             = "BOA-Control PIC-HF";

    public static final String DinCFRModelloFirstDef               = "790";
    public static final String DinCFRModelloSecondDef              = "3790";

    public static final String DinDPCVModelloPrefList1             = "BOA-Control DPR-LP";
    public static final String DinDPCVModelloPrefList2             = "BOA-Control DPR-HP";

    public static final String DinDPCVModelloFirstDef              = "BOA-Control DPR-LP";
    public static final String DinDPCVModelloSecondDef             = "BOA-Control DPR-HP";


    public static final float TempRDef                             = 15.0f;
    public static final float TempMDef                             = 20.0f;

    /**
     * StaFixDpMinDef and StaFixDpMaxDef seed the settable StaFixDpMin and StaFixDpMax fields,
     * which fixed-valve sizing uses in kPa to bound the Kvs search. With 1 l/s of water the
     * defaults give a Kvs window of 36 / sqrt(6) = 14.70 up to 36 / sqrt(1) = 36.0.
     */
    public static final float StaFixDpDef                          = 10.0f;
    public static final float StaFixDpMinDef                       = 1.0f;
    public static final float StaFixDpMaxDef                       = 6.0f;

    public static final float StaVarDpDef                          = 10.0f;

    public static final float StaMsDpDef                           = 10.0f;
    public static final float StaMsDpMinDef                        = 1.0f;
    public static final float StaMsDpMaxDef                        = 6.0f;

    public static final float DinPicvDpDef                         = 10.0f;

    public static final float DinCfrDpDef                          = 10.0f;

    public static final float DinDpcvDpDef                         = 10.0f;

    /**
     * Indexed by the FLUID_* constants, so the order here must match them. mR is the density
     * relative to water (MV / 998; 30% glycol gives 1038 / 998 = 1.040) and sits under the root in
     * every Kv formula. mMV is the density in kg/m3 used for kg/s flows. mCP is not read in this
     * class.
     */
    public static final Fluid[] Fluids = {
                                            new Fluid("Acqua", 1.000f, 4186.0f, 998.0f),
                                            new Fluid("Acqua+Glicole 10%", 1.012f, 3953.0f, 1010.0f),
                                            new Fluid("Acqua+Glicole 20%", 1.028f, 3800.0f, 1026.0f),
                                            new Fluid("Acqua+Glicole 30%", 1.040f, 3650.0f, 1038.0f),
                                            new Fluid("Acqua+Glicole 40%", 1.054f, 3430.0f, 1052.0f),
                                            new Fluid("Acqua+Glicole 50%", 1.067f, 3260.0f, 1065.0f)
                                         };

    /**
     * Multiplying a value in the chosen unit by Factor gives l/s, the base unit whose factor is 1.
     * Examples: 120 l/min × 1/60 = 2 l/s, 3.6 m3/h × 1000/3600 = 1 l/s, and 10 GPM × 0.06309 =
     * 0.6309 l/s. The kg/s entry is handled apart, because convertFlowToBaseUnit divides its
     * factor of 1000 by the fluid density mMV, turning mass flow into volume flow.
     */
    public static final MU[] MU_FLOW  = {
                                            new MU("kg/s", 1000.0f),
                                            new MU("l/s", 1.0f),
                                            new MU("l/min", 1.0f/60.0f),
                                            new MU("l/h", 1.0f/3600.0f),
                                            new MU("m3/s", 1000.0f),
                                            new MU("m3/h", 1000.0f/3600.0f),
                                            new MU("GPM", 6.309e-2f),
                                            new MU("In3/min", 273.118e-6f),
                                            new MU("Ft3/min", 471.9e-3f)
                                        };

    /**
     * kPa is the base unit (factor 1). Multiplying by Factor converts to kPa: 1 bar × 100 = 100
     * kPa, 3 mH2O × 9.80665 = 29.42 kPa, and 50 daPa × 1/100 = 0.5 kPa. Every Kv and flow formula
     * in this class takes the dp in kPa after this conversion.
     */
    public static final MU[] MU_PRESS = {
                                            new MU("kPa", 1.0f),
                                            new MU("daPa", 1.0f/100.0f),
                                            new MU("bar", 100.0f),
                                            new MU("mH2O", 9.80665f),
                                            new MU("atm", 101.32501f),
                                            new MU("kg/cm2", 98.066505f),
                                            new MU("PSI", 6.8946495f),
                                            new MU("ftH2O", 2.98898f)
                                        };

    /**
     * W is the base unit here (factor 1), so 1 kW becomes 1000 W and 100 kCal/h becomes 116.3 W
     * through convertPowerToBaseUnit. This class has no power-to-working-unit method and does not
     * use power in any calculation.
     */
    public static final MU[] MU_POWER = {
                                            new MU("kW", 1000.0f),
                                            new MU("W", 1.0f),
                                            new MU("kCal/h", 1.163f),
                                            new MU("Btu/h", 0.29307f)
                                        };

    /**
     * convertTempToBaseUnit multiplies by Factor and convertTempToWorkingUnit divides by it, with
     * °C as the factor-1 entry.
     */
    public static final MU[] MU_TEMP  = {
                                            new MU("°C", 1.0f),
                                            new MU("°F", 5.0f/9.0f),
                                        };


    /// def database ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public List<DBCartucce>           mDBCartucce         = new LinkedList<>();
    /**
     * These public record lists and mParams start empty, and no method in this class fills them.
     * DBLoad puts its rows into the QueryDBResultList it receives, not into these lists.
     */
    public List<DBCfr>                mDBCfr              = new LinkedList<>();
    public List<DBDpcv>               mDBDpcv             = new LinkedList<>();
    public List<DBFluidi>             mDBFluidi           = new LinkedList<>();
    public List<DBFobv>               mDBFobv             = new LinkedList<>();
    public List<DBMs>                 mDBMs               = new LinkedList<>();
    public List<DBPicv>               mDBPicv             = new LinkedList<>();
    public List<DBPreset>             mDBPreset           = new LinkedList<>();
    public List<DBStartup>            mDBStartup          = new LinkedList<>();
    public List<DBValvole>            mDBValvole          = new LinkedList<>();
    public List<DBVobv>               mDBVobv             = new LinkedList<>();
    public List<byte[]>               mParams             = new LinkedList<>();


    /// def oggetti ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private Context                                                      mContext;

    /**
     * The WiFi fields and mStateConnection are plain stored values with getters and setters.
     * Nothing in this class reads them for its own logic.
     */
    private boolean                                                      mWiFiState;
    private String                                                       mWiFiSSID;

    private boolean                                                      mStateConnection;

    private int                                                          mLang;
    private int                                                          mState;
    /**
     * Index into MU_FLOW. Like the other unit ids and mFluidId, it is read when a background
     * SelectValve task runs, not when the method is called. A setter called in between therefore
     * changes the units that calculation uses.
     */
    private int                                                          mMUFlowId;
    private int                                                          mMUPressId;
    private int                                                          mMUPowerId;
    private int                                                          mMUTempId;
    private int                                                          mFluidId;


    /**
     * Preferred model names for each valve family. A sizing task compares each with getModello()
     * through contentEquals, so none may be null when a sizing query runs, because
     * contentEquals(null) throws NullPointerException.
     */
    private String                                                      StaFixModelloFirst;
    private String                                                      StaFixModelloSecond;
    private String                                                      StaVarModelloFirst;
    private String                                                      StaVarModelloSecond;
    private String                                                      StaMsModelloFirst;
    private String                                                      StaMsModelloSecond;
    private String                                                      DinPICVModelloFirst;
    private String                                                      DinPICVModelloSecond;
    private String                                                      DinCFRModelloFirst;
    private String                                                      DinCFRModelloSecond;
    private String                                                      DinDPCVModelloFirst;
    private String                                                      DinDPCVModelloSecond;
    /**
     * Used in kPa directly by fixed-valve sizing, with no unit conversion. StaFixDpMax sets the
     * lower Kvs bound and StaFixDpMin the upper one, because a larger dp needs a smaller Kv for
     * the same flow.
     */
    private float                                                       StaFixDpMin;
    private float                                                       StaFixDpMax;



    /**
     * One data set per calculation screen, created once and overwritten in place by each
     * SelectValve call. A reference kept by a caller therefore shows the newest results. Sizing
     * and commissioning use separate objects, so running one does not overwrite the other's
     * output. CFR and DPCV have only a sizing data set.
     */
    private StaFixProjectDataSet                                         mStaFixSizProjectDataSet;
    private StaFixProjectDataSet                                         mStaFixComProjectDataSet;
    private StaVarProjectDataSet                                         mStaVarSizProjectDataSet;
    private StaVarProjectDataSet                                         mStaVarComProjectDataSet;
    private StaMsProjectDataSet                                          mStaMsSizProjectDataSet;
    private StaMsProjectDataSet                                          mStaMsComProjectDataSet;
    private DinPicvProjectDataSet                                        mDinPicvSizProjectDataSet;
    private DinPicvProjectDataSet                                        mDinPicvComProjectDataSet;
    private DinCfrProjectDataSet                                         mDinCfrSizProjectDataSet;
    private DinDpcvProjectDataSet                                        mDinDpcvSizProjectDataSet;

    /**
     * The location fields are stored values exposed through the GPS getters and setters and are
     * not used by any calculation here.
     */
    private boolean                                                      mLocationEnabled;
    private Location                                                     mLocation;

    /**
     * The image request list and the ten pair lists are created once and handed out through
     * getters as the live objects, so callers add and remove entries directly.
     */
    private List<ImageToLoad>                                            mImageToLoadList;
    private List<TwoElementList>                                         mTwoElementList1;
    private List<TwoElementList>                                         mTwoElementList2;
    private List<TwoElementList>                                         mTwoElementList3;
    private List<TwoElementList>                                         mTwoElementList4;
    private List<TwoElementList>                                         mTwoElementList5;
    private List<TwoElementList>                                         mTwoElementList6;
    private List<TwoElementList>                                         mTwoElementList7;
    private List<TwoElementList>                                         mTwoElementList8;
    private List<TwoElementList>                                         mTwoElementList9;
    private List<TwoElementList>                                         mTwoElementList10;
    /**
     * A raw List array, because Java does not allow creating an array of a generic type. Each of
     * its ten slots is filled with the same object as mTwoElementList1 to mTwoElementList10, so a
     * change through either name shows through the other.
     */
    private List[]                                                       mTwoElementList;

    /**
     * Every DBLoad query goes through this instance, so it must be set before any SelectValve task
     * runs. The constructor does that before create() returns.
     */
    public  DAO                                                          mDAO;


    /**
     * Private, so instances come only from create(). The constructor sets the defaults, allocates
     * every data set and list so that no getter returns null, and then opens the database
     * connection on the calling thread.
     */
    private DBModel(final Context context){

        mContext         = context;

        mWiFiState       = false;
        mWiFiSSID        = "";

        mStateConnection = false;

        // Starting settings: German, l/s, kPa, kW, °C and plain water. All of them can be changed
        // later through the setters.
        mLang            = LANG_DE;
        mState           = STATE_NONE;
        mMUFlowId        = MU_FLOW_LS;
        mMUPressId       = MU_PRESS_KPA;
        mMUPowerId       = MU_POWER_KW;
        mMUTempId        = MU_TEMP_C;
        mFluidId         = FLUID_H2O;

        // The defaults are copied into per-instance fields so that the setters can change the
        // preferred models and dp limits without touching the shared static constants.
        StaFixModelloFirst                   = StaFixModelloFirstDef;
        StaFixModelloSecond                  = StaFixModelloSecondDef;
        StaVarModelloFirst                   = StaVarModelloFirstDef;
        StaVarModelloSecond                  = StaVarModelloSecondDef;
        StaMsModelloFirst                    = StaMsModelloFirstDef;
        StaMsModelloSecond                   = StaMsModelloSecondDef;
        DinPICVModelloFirst                  = DinPICVModelloFirstDef;
        DinPICVModelloSecond                 = DinPICVModelloSecondDef;
        DinCFRModelloFirst                   = DinCFRModelloFirstDef;
        DinCFRModelloSecond                  = DinCFRModelloSecondDef;
        DinDPCVModelloFirst                  = DinDPCVModelloFirstDef;
        DinDPCVModelloSecond                 = DinDPCVModelloSecondDef;
        StaFixDpMin                          = StaFixDpMinDef;
        StaFixDpMax                          = StaFixDpMaxDef;
        mStaFixSizProjectDataSet             = new StaFixProjectDataSet();
        mStaFixComProjectDataSet             = new StaFixProjectDataSet();
        mStaVarSizProjectDataSet             = new StaVarProjectDataSet();
        mStaVarComProjectDataSet             = new StaVarProjectDataSet();
        mStaMsSizProjectDataSet              = new StaMsProjectDataSet();
        mStaMsComProjectDataSet              = new StaMsProjectDataSet();
        mDinPicvSizProjectDataSet            = new DinPicvProjectDataSet();
        mDinPicvComProjectDataSet            = new DinPicvProjectDataSet();
        mDinCfrSizProjectDataSet             = new DinCfrProjectDataSet();
        mDinDpcvSizProjectDataSet            = new DinDpcvProjectDataSet();

        mState           = STATE_NONE;

        mImageToLoadList                     = new LinkedList<>();

        mTwoElementList1                     = new LinkedList<>();
        mTwoElementList2                     = new LinkedList<>();
        mTwoElementList3                     = new LinkedList<>();
        mTwoElementList4                     = new LinkedList<>();
        mTwoElementList5                     = new LinkedList<>();
        mTwoElementList6                     = new LinkedList<>();
        mTwoElementList7                     = new LinkedList<>();
        mTwoElementList8                     = new LinkedList<>();
        mTwoElementList9                     = new LinkedList<>();
        mTwoElementList10                    = new LinkedList<>();

        // Ten slots. getTwoElementList accepts indexes 0 to 9 only.
        mTwoElementList                      = new List[10];

        mLocationEnabled                     = false;

        mImageToLoadList.clear();

        mTwoElementList1.clear();
        mTwoElementList2.clear();
        mTwoElementList3.clear();
        mTwoElementList4.clear();
        mTwoElementList5.clear();
        mTwoElementList6.clear();
        mTwoElementList7.clear();
        mTwoElementList8.clear();
        mTwoElementList9.clear();
        mTwoElementList10.clear();

        // Slot n holds mTwoElementList(n+1), so getTwoElementList(0) returns mTwoElementList1.
        mTwoElementList[0] = mTwoElementList1;
        mTwoElementList[1] = mTwoElementList2;
        mTwoElementList[2] = mTwoElementList3;
        mTwoElementList[3] = mTwoElementList4;
        mTwoElementList[4] = mTwoElementList5;
        mTwoElementList[5] = mTwoElementList6;
        mTwoElementList[6] = mTwoElementList7;
        mTwoElementList[7] = mTwoElementList8;
        mTwoElementList[8] = mTwoElementList9;
        mTwoElementList[9] = mTwoElementList10;

        // The DAO is obtained for the context given here and opened immediately. Later setContext
        // calls do not replace it, so queries keep using this connection for the life of the
        // object.
        mDAO             = DAO.get(mContext);
        mDAO.open();

        mDBCartucce.clear();

    }


    /**
     * Each call builds a new instance with its own opened DAO. No shared instance is kept here, so
     * callers that need one model must keep the reference themselves.
     */
    public static DBModel create(final Context context){
        return new DBModel(context);
    }




    /**
     * Replaces only mContext. mDAO was obtained with the constructor's context and is not rebuilt.
     */
    public void     setContext(final Context context){          mContext = context; }


    public String   getWiFiSSID(){                                                  return mWiFiSSID; }
    public void     setWiFiSSID(final String wifissid){                             mWiFiSSID = wifissid;}

    public boolean  getWiFiState(){                                                 return mWiFiState; }
    public void     setWiFiState(final boolean wifistate){                          mWiFiState = wifistate; }

    public boolean  getStateConnection(){                                           return mStateConnection; }
    public void     setStateConnection(final boolean stateconnection){              mStateConnection = stateconnection; }

    /**
     * The setters store their argument without range checks. An out-of-range unit or fluid id
     * shows up later as an ArrayIndexOutOfBoundsException in a conversion, or as 0 from the
     * matching *UnitDescr method.
     */
    public int      getLang(){                                                      return mLang; }
    public void     setLang(final int lang){                                        mLang = lang; }

    public int      getMUFlow(){                                                    return mMUFlowId; }
    public void     setMuFlow(final int muflow){                                    mMUFlowId = muflow; }

    public int      getMUPress(){                                                   return mMUPressId; }
    public void     setMuPress(final int mupress){                                  mMUPressId = mupress; }

    public int      getMUPower(){                                                   return mMUPowerId; }
    public void     setMuPower(final int mupower){                                  mMUPowerId = mupower; }

    public int      getMUTemp(){                                                    return mMUTempId; }
    public void     setMuTemp(final int mutemp){                                    mMUTempId = mutemp; }

    public int      getFluid(){                                                     return mFluidId; }
    public void     setFluid(final int fluid){                                      mFluidId = fluid; }


    /**
     * The preferred-model setters take effect at the next sizing task. The selection loops read
     * the fields each time they run.
     */
    public String   getStaFixModelloFirst(){                                        return StaFixModelloFirst; }
    public void     setStaFixModelloFirst(final String modello){                    StaFixModelloFirst = modello; }

    public String   getStaFixModelloSecond(){                                       return StaFixModelloSecond; }
    public void     setStaFixModelloSecond(final String modello){                   StaFixModelloSecond = modello; }

    public String   getStaVarModelloFirst(){                                        return StaVarModelloFirst; }
    public void     setStaVarModelloFirst(final String modello){                    StaVarModelloFirst = modello; }

    public String   getStaVarModelloSecond(){                                       return StaVarModelloSecond; }
    public void     setStaVarModelloSecond(final String modello){                   StaVarModelloSecond = modello; }

    public String   getStaMsModelloFirst(){                                         return StaMsModelloFirst; }
    public void     setStaMsModelloFirst(final String modello){                     StaMsModelloFirst = modello; }

    public String   getStaMsModelloSecond(){                                        return StaMsModelloSecond; }
    public void     setStaMsModelloSecond(final String modello){                    StaMsModelloSecond = modello; }

    public String   getDinPICVModelloFirst(){                                       return DinPICVModelloFirst; }
    public void     setDinPICVModelloFirst(final String modello){                   DinPICVModelloFirst = modello; }

    public String   getDinPICVModelloSecond(){                                      return DinPICVModelloSecond; }
    public void     setDinPICVModelloSecond(final String modello){                  DinPICVModelloSecond = modello; }

    public String   getDinCFRModelloFirst(){                                        return DinCFRModelloFirst; }
    public void     setDinCFRModelloFirst(final String modello){                    DinCFRModelloFirst = modello; }

    public String   getDinCFRModelloSecond(){                                       return DinCFRModelloSecond; }
    public void     setDinCFRModelloSecond(final String modello){                   DinCFRModelloSecond = modello; }

    public String   getDinDPCVModelloFirst(){                                       return DinDPCVModelloFirst; }
    public void     setDinDPCVModelloFirst(final String modello){                   DinDPCVModelloFirst = modello; }

    public String   getDinDPCVModelloSecond(){                                      return DinDPCVModelloSecond; }
    public void     setDinDPCVModelloSecond(final String modello){                  DinDPCVModelloSecond = modello; }

    /**
     * Values are kPa, not the working pressure unit: fixed-valve sizing takes their square root
     * without calling convertPressToBaseUnit. A UI showing them in bar must convert before calling
     * these setters.
     */
    public float    getStaFixDpMin(){                                               return StaFixDpMin; }
    public void     setStaFixDpMin(final float dp){                                 StaFixDpMin = dp; }

    public float    getStaFixDpMax(){                                               return StaFixDpMax; }
    public void     setStaFixDpMax(final float dp){                                 StaFixDpMax = dp; }

    public int      getState(){                                                     return mState; }
    public void     setState(final int state){                                      mState = state; }


    /**
     * Each getter returns the live data set that background tasks write into. Read its fields only
     * after mComplete is true, since they are filled in pieces during the task.
     */
    public StaFixProjectDataSet    getCurrentFixSizProjectdataSet(){                               return mStaFixSizProjectDataSet; }
    public StaFixProjectDataSet    getCurrentFixComProjectdataSet(){                               return mStaFixComProjectDataSet; }
    public StaVarProjectDataSet    getCurrentVarSizProjectdataSet(){                               return mStaVarSizProjectDataSet; }
    public StaVarProjectDataSet    getCurrentVarComProjectdataSet(){                               return mStaVarComProjectDataSet; }
    public StaMsProjectDataSet     getCurrentMsSizProjectdataSet(){                                return mStaMsSizProjectDataSet; }
    public StaMsProjectDataSet     getCurrentMsComProjectdataSet(){                                return mStaMsComProjectDataSet; }
    public DinPicvProjectDataSet   getCurrentPicvSizProjectdataSet(){                              return mDinPicvSizProjectDataSet; }
    public DinPicvProjectDataSet   getCurrentPicvComProjectdataSet(){                              return mDinPicvComProjectDataSet; }
    public DinCfrProjectDataSet    getCurrentCfrSizProjectdataSet(){                               return mDinCfrSizProjectDataSet; }
    public DinDpcvProjectDataSet   getCurrentDpcvSizProjectdataSet(){                              return mDinDpcvSizProjectDataSet; }



    public boolean   getGPSLocationState(){                                  return mLocationEnabled; }
    public void      setGPSLocationState(final boolean state){               mLocationEnabled = state; }

    public Location  getGPSLocation(){                                       return mLocation; }
    public void      setGPSLocation(final Location location){                mLocation = location; }

    /**
     * Returns the live list, not a copy. Changes made by the caller are seen by every other holder
     * of this model.
     */
    public List<ImageToLoad> getImageLoadList(){                             return mImageToLoadList; }
    /**
     * n must be 0 to 9. Any other value throws ArrayIndexOutOfBoundsException from the array
     * access.
     */
    public List<TwoElementList> getTwoElementList(final int n){              return mTwoElementList[n]; }

    /**
     * Converts a flow from the current working unit to l/s. Example: 2 kg/s of water gives 2 ×
     * (1000 / 998) = 2.004 l/s, while 2 m3/h gives 2 × 0.2778 = 0.5556 l/s.
     */
    public float    convertFlowToBaseUnit(final float in)      {
                                                                            float out = in;
                                                                            if(mMUFlowId == MU_FLOW_KGS){
                                                                                // Only kg/s is a mass flow, so its factor of 1000 is
                                                                                // divided by the density mMV of the selected fluid.
                                                                                // The result depends on mFluidId as well as the
                                                                                // unit, which means a fluid change alters the l/s
                                                                                // value of the same kg/s input.
                                                                                out = out * (MU_FLOW[mMUFlowId].Factor / Fluids[mFluidId].mMV);
                                                                            }else{
                                                                                out = out * MU_FLOW[mMUFlowId].Factor;
                                                                            }
                                                                            return out;
                                                                        }
    /**
     * Exact inverse of convertFlowToBaseUnit. It takes l/s and returns the working unit, so 2.004
     * l/s of water in kg/s mode becomes 2.0. Every commissioning and sizing result flow passes
     * through here before it is stored.
     */
    public float    convertFlowToWorkingUnit(final float in)   {
                                                                            float out = in;
                                                                            if(mMUFlowId == MU_FLOW_KGS){
                                                                                out = out / (MU_FLOW[mMUFlowId].Factor / Fluids[mFluidId].mMV);
                                                                            }else{
                                                                                out = out / MU_FLOW[mMUFlowId].Factor;
                                                                            }
                                                                            return out;
                                                                        }
    /**
     * Returns the string resource id naming the current flow unit, for display. If mMUFlowId
     * matches no case, the method returns 0 because there is no default branch.
     */
    public int      getFlowUnitDescr()                  {
                                                                            int out = 0;
                                                                            switch(mMUFlowId){
                                                                                case MU_FLOW_KGS:                         { out = R.string.setup_um_portata_kgs;                       break; }
                                                                                case MU_FLOW_LS:                          { out = R.string.setup_um_portata_ls;                        break; }
                                                                                case MU_FLOW_LM:                          { out = R.string.setup_um_portata_lmin;                      break; }
                                                                                case MU_FLOW_LH:                          { out = R.string.setup_um_portata_lh;                        break; }
                                                                                case MU_FLOW_M3S:                         { out = R.string.setup_um_portata_m3s;                       break; }
                                                                                case MU_FLOW_M3H:                         { out = R.string.setup_um_portata_m3h;                       break; }
                                                                                case MU_FLOW_GPM:                         { out = R.string.setup_um_portata_gpm;                       break; }
                                                                                case MU_FLOW_IN3M:                        { out = R.string.setup_um_portata_in3min;                    break; }
                                                                                case MU_FLOW_FT3M:                        { out = R.string.setup_um_portata_ft3min;                    break; }
                                                                            }
                                                                            return out;
                                                                        }
    /**
     * Converts a pressure from the working unit to kPa. For example, 0.1 bar × 100 = 10 kPa, the
     * value the Kv formulas expect.
     */
    public float    convertPressToBaseUnit(final float in)     {
                                                                            float out = in;
                                                                            out = out * MU_PRESS[mMUPressId].Factor;
                                                                            return out;
                                                                        }
    /**
     * Inverse of convertPressToBaseUnit: divides kPa by the factor, so 10 kPa in bar mode gives
     * 0.1. No calculation in this class calls it.
     */
    public float    convertPressToWorkingUnit(final float in)  {
                                                                            float out = in;
                                                                            out = out / MU_PRESS[mMUPressId].Factor;
                                                                            return out;
                                                                        }
    /**
     * Returns the resource id of the current pressure unit label, or 0 when mMUPressId has no
     * case.
     */
    public int      getPressUnitDescr()                 {
                                                                            int out = 0;
                                                                            switch(mMUPressId){
                                                                                case MU_PRESS_KPA:                        { out = R.string.setup_um_pressione_kpa;                     break; }
                                                                                case MU_PRESS_DAPA:                       { out = R.string.setup_um_pressione_dapa;                    break; }
                                                                                case MU_PRESS_BAR:                        { out = R.string.setup_um_pressione_bar;                     break; }
                                                                                case MU_PRESS_MH2O:                       { out = R.string.setup_um_pressione_mH2O;                    break; }
                                                                                case MU_PRESS_ATM:                        { out = R.string.setup_um_pressione_atm;                     break; }
                                                                                case MU_PRESS_KGCM2:                      { out = R.string.setup_um_pressione_kgcm2;                   break; }
                                                                                case MU_PRESS_PSI:                        { out = R.string.setup_um_pressione_psi;                     break; }
                                                                                case MU_PRESS_FTH2O:                      { out = R.string.setup_um_pressione_fth2o;                   break; }
                                                                            }
                                                                            return out;
                                                                        }
    /**
     * Multiplies by the power factor, giving W. For example, 2 kW becomes 2000 W.
     */
    public float    convertPowerToBaseUnit(final float in)     {
                                                                            float out = in;
                                                                            out = out * MU_POWER[mMUPowerId].Factor;
                                                                            return out;
                                                                        }
    /**
     * Returns the resource id of the current power unit label, or 0 when mMUPowerId has no case.
     */
    public int      getPowerUnitDescr()                 {
                                                                            int out = 0;
                                                                            switch(mMUPowerId){
                                                                                case MU_POWER_KW:                         { out = R.string.setup_um_potenza_kw;                        break; }
                                                                                case MU_POWER_W:                          { out = R.string.setup_um_potenza_w;                         break; }
                                                                                case MU_POWER_KCALH:                      { out = R.string.setup_um_potenza_kcalh;                     break; }
                                                                                case MU_POWER_BTUH:                       { out = R.string.setup_um_potenza_btuh;                      break; }
                                                                            }
                                                                            return out;
                                                                        }
    /**
     * Scales the entered temperature by MU_TEMP[mMUTempId].Factor. In °C mode the value passes
     * through unchanged.
     */
    public float    convertTempToBaseUnit(final float in)      {
                                                                            float out = in;
                                                                            out = out * MU_TEMP[mMUTempId].Factor;
                                                                            return out;
                                                                        }
    /**
     * Divides by the same factor convertTempToBaseUnit multiplies by, so applying the two in turn
     * returns the original value.
     */
    public float    convertTempToWorkingUnit(final float in)      {
                                                                            float out = in;
                                                                            out = out / MU_TEMP[mMUTempId].Factor;
                                                                            return out;
                                                                        }
    /**
     * Returns the resource id of the current temperature unit label, or 0 when mMUTempId has no
     * case.
     */
    public int      getTempUnitDescr()                 {
                                                                            int out = 0;
                                                                            switch(mMUTempId){
                                                                                case MU_TEMP_C:                       { out = R.string.setup_um_temperatura_c;                     break; }
                                                                                case MU_TEMP_F:                           { out = R.string.setup_um_temperatura_f;                     break; }
                                                                            }
                                                                            return out;
                                                                        }

    /**
     * Sizes a fixed-setting valve for flow q and dp in working units. If fobv is given it is used
     * as is. Otherwise a database search picks one, after which its preset table supplies the
     * setting whose Kv is nearest to the required Kv. Results land in mStaFixSizProjectDataSet,
     * and mComplete turns true at the end of the task.
     */
    public void stafixsizingSelectValve(final float q, final float dp, final DBFobv fobv)
                                                                        {

                                                                            // The work runs on AsyncTask's default executor, so
                                                                            // this method returns before any result exists.
                                                                            // Callers must poll mComplete on the data set, not
                                                                            // read the outputs right after the call.
                                                                            AsyncTask.execute(new Runnable() {
                                                                                @Override
                                                                                public void run() {

                                                                                        QueryDBResultList list = null;

                                                                                        float out_kv_min = 0.0f;
                                                                                        float out_kv_max = 0.0f;
                                                                                        float out_kvs = 0.0f;
                                                                                        float out_preset = 0.0f;
                                                                                        float out_presetperc = 0.0f;
                                                                                        float out_kv = 0.0f;

                                                                                        // Cleared first so a reader polling the shared data
                                                                                        // set sees the run as in progress. mValid stays
                                                                                        // false if no valve is found.
                                                                                        mStaFixSizProjectDataSet.mComplete = false;
                                                                                        mStaFixSizProjectDataSet.mValid = false;


                                                                                        float q_baseunit           = convertFlowToBaseUnit(q);
                                                                                        float dp_baseunit          = convertPressToBaseUnit(dp);

                                                                                        // With q1 = 36 × q (q in l/s), each bound is q1 ×
                                                                                        // sqrt(mR) / sqrt(dp in kPa). Example, 1 l/s water
                                                                                        // at 10 kPa: out_kv_min = 36 / 3.162 = 11.38,
                                                                                        // out_kv_max = 36 / sqrt(6) = 14.70 with the default
                                                                                        // StaFixDpMax, and out_kvs = 36 / sqrt(1) = 36.0. A
                                                                                        // 30% glycol mix multiplies each by sqrt(1.040) =
                                                                                        // 1.0198.
                                                                                        float q1                   = 36.0f * q_baseunit;

                                                                                        out_kv_min                 = q1 * (float)Math.sqrt(Fluids[mFluidId].mR) / (float)Math.sqrt(dp_baseunit);
                                                                                        out_kv_max                 = q1 * (float)Math.sqrt(Fluids[mFluidId].mR) / (float)Math.sqrt(StaFixDpMax);
                                                                                        out_kvs                    = q1 * (float)Math.sqrt(Fluids[mFluidId].mR) / (float)Math.sqrt(StaFixDpMin);

                                                                                        DBFobv f = null;
                                                                                        if(fobv==null) {
                                                                                            // Mode 3 builds "kv_min <= a AND kv_max >= a AND kvs
                                                                                            // >= b AND kvs <= c" with a = out_kv_min, b =
                                                                                            // out_kv_max and c = out_kvs. A valve qualifies if
                                                                                            // its Kv range covers the required Kv and its Kvs
                                                                                            // lies in the dp-limit window, which in the example
                                                                                            // above means 11.38 inside its range and Kvs from
                                                                                            // 14.70 to 36.0.
                                                                                            list = QueryDBResultList.create(0, 3, "fobv", new String[]{"kv_min", "kv_max", "kvs"}, new String[]{Float.toString(out_kv_min), Float.toString(out_kv_max), Float.toString(out_kvs)}, "");
                                                                                            DBLoad(list);

                                                                                            // Three passes over the candidates: first the
                                                                                            // earliest row whose model equals
                                                                                            // StaFixModelloFirst, then one matching
                                                                                            // StaFixModelloSecond, and otherwise the first row
                                                                                            // of the result. If the result is empty, mValid
                                                                                            // stays false and no preset step runs.
                                                                                            for (Object param : list.getResult()) {
                                                                                                f = (DBFobv) param;
                                                                                                if (f.getModello().contentEquals(StaFixModelloFirst)) {
                                                                                                    mStaFixSizProjectDataSet.mValid = true;
                                                                                                    mStaFixSizProjectDataSet.mValve = f;
                                                                                                    break;
                                                                                                }
                                                                                            }
                                                                                            if (!mStaFixSizProjectDataSet.mValid) {
                                                                                                for (Object param : list.getResult()) {
                                                                                                    f = (DBFobv) param;
                                                                                                    if (f.getModello().contentEquals(StaFixModelloSecond)) {
                                                                                                        mStaFixSizProjectDataSet.mValid = true;
                                                                                                        mStaFixSizProjectDataSet.mValve = f;
                                                                                                        break;
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                            if (!mStaFixSizProjectDataSet.mValid) {
                                                                                                if (list.getResult().size() > 0) {
                                                                                                    f = (DBFobv) list.getResult().get(0);
                                                                                                    mStaFixSizProjectDataSet.mValid = true;
                                                                                                    mStaFixSizProjectDataSet.mValve = f;
                                                                                                }
                                                                                            }
                                                                                            // The whole candidate list is kept, so the UI can
                                                                                            // offer the other matches and pass one back as fobv
                                                                                            // on a later call.
                                                                                            mStaFixSizProjectDataSet.mValveList = list;
                                                                                        }else{
                                                                                            // A valve supplied by the caller skips the search,
                                                                                            // and mValveList is left as the previous run set it.
                                                                                            // f must point to the same valve, because the preset
                                                                                            // step below reads its presetmin, step and
                                                                                            // presetmax.
                                                                                            mStaFixSizProjectDataSet.mValid = true;
                                                                                            mStaFixSizProjectDataSet.mValve = fobv;
                                                                                            f = fobv;
                                                                                        }

                                                                                        if(mStaFixSizProjectDataSet.mValid) {
                                                                                            // Mode 1 fetches preset rows whose codice_tecnico
                                                                                            // equals the chosen valve's, and only the first row
                                                                                            // is used. If none exists, the preset outputs keep
                                                                                            // the values from the previous run while mComplete
                                                                                            // is still set true.
                                                                                            list = QueryDBResultList.create(0, 1, "preset", new String[]{"codice_tecnico"}, new String[]{mStaFixSizProjectDataSet.mValve.getCodicetecnico()}, "");
                                                                                            DBLoad(list);

                                                                                            if (list.getResult().size() > 0) {
                                                                                                DBPreset p = null;

                                                                                                // The search starts far above any realistic gap, so
                                                                                                // the first index always replaces it. Because the
                                                                                                // test is a strict <, a tie keeps the lower index.
                                                                                                float diff = 1000000000.0f;
                                                                                                int bestfound = 0;

                                                                                                p = (DBPreset) list.getResult().get(0);
                                                                                                // Picks the column of the preset row whose Kv is
                                                                                                // nearest to out_kv_min, scanning
                                                                                                // DBPreset.DB_TABLE_PRESET_N.length entries of
                                                                                                // getN(). Example: a required Kv of 11.38 against
                                                                                                // neighbouring columns 10.5 and 12.0 gives gaps 0.88
                                                                                                // and 0.62, so the 12.0 column wins.
                                                                                                for (int i = 0; i < DBPreset.DB_TABLE_PRESET_N.length; i++) {
                                                                                                    if (Math.abs(out_kv_min - p.getN()[i]) < diff) {
                                                                                                        bestfound = i;
                                                                                                        diff = Math.abs(out_kv_min - p.getN()[i]);
                                                                                                    }
                                                                                                }

                                                                                                // The setting is linear in the column index. With
                                                                                                // presetmin 0.5, step 0.25 and winning index 4,
                                                                                                // out_preset = 0.5 + 4 × 0.25 = 1.5, and out_kv is
                                                                                                // that column's Kv.
                                                                                                out_preset = f.getPresetmin() + bestfound * f.getStep();
                                                                                                out_kv = p.getN()[bestfound];
                                                                                                // A fraction, not a percentage: 1.5 over a presetmax
                                                                                                // of 4 stores 0.375.
                                                                                                out_presetperc = out_preset / f.getPresetmax();

                                                                                                mStaFixSizProjectDataSet.mOutPreset = out_preset;
                                                                                                mStaFixSizProjectDataSet.mOutKv = out_kv;
                                                                                                mStaFixSizProjectDataSet.mOutPresetPerc = out_presetperc;
                                                                                            }
                                                                                        }
                                                                                    // Set last. Because mComplete is volatile, a thread
                                                                                    // that reads it as true also sees every field
                                                                                    // written before this line.
                                                                                    mStaFixSizProjectDataSet.mComplete = true;
                                                                                }
                                                                            });

                                                                        }


    /**
     * Computes the flow through a given fixed valve at a measured dp. The valve's Kvs is used
     * directly, with no database access, and the result goes to mStaFixComProjectDataSet in the
     * working flow unit.
     */
    public void stafixcommissioningSelectValve(final float dp, final DBFobv fobv)
                                                                        {

                                                                            AsyncTask.execute(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    float out_portata = 0.0f;

                                                                                    mStaFixComProjectDataSet.mComplete = false;
                                                                                    mStaFixComProjectDataSet.mValid = false;

                                                                                    float dp_baseunit = convertPressToBaseUnit(dp);

                                                                                    // With a null valve the task ends here after
                                                                                    // clearing mComplete and mValid, so neither is set
                                                                                    // true by this call.
                                                                                    if (fobv == null) return;



                                                                                    // Flow in l/s = Kvs × sqrt(dp in kPa) / (36 ×
                                                                                    // sqrt(mR)), the Kv formula solved for flow.
                                                                                    // Example: Kvs 5 at 20 kPa with water gives 5 ×
                                                                                    // 4.472 / 36 = 0.621 l/s before conversion to the
                                                                                    // working unit.
                                                                                    out_portata = fobv.getKvs() * (float) Math.sqrt(dp_baseunit) / (36.0f * (float) Math.sqrt(Fluids[mFluidId].mR));
                                                                                    out_portata = convertFlowToWorkingUnit(out_portata);

                                                                                    mStaFixComProjectDataSet.mValid = true;
                                                                                    mStaFixComProjectDataSet.mValve = fobv;
                                                                                    mStaFixComProjectDataSet.mValveList = null;
                                                                                    mStaFixComProjectDataSet.mOutPortata = out_portata;

                                                                                    mStaFixComProjectDataSet.mComplete = true;
                                                                                }
                                                                            });


                                                                        }


    /**
     * Variable-valve counterpart of stafixsizingSelectValve. The search filters on both the Kv
     * range and the flow range, and no dp window is involved. It uses the same three-pass model
     * choice and nearest-Kv preset match, and writes into mStaVarSizProjectDataSet.
     */
    public void stavarsizingSelectValve(final float q, final float dp, final DBVobv vobv)
                                                                        {

                                                                            AsyncTask.execute(new Runnable() {
                                                                                @Override
                                                                                public void run() {

                                                                                    QueryDBResultList list = null;

                                                                                    float out_kv_min = 0.0f;
                                                                                    float out_q_min = 0.0f;
                                                                                    float out_preset = 0.0f;
                                                                                    float out_presetperc = 0.0f;
                                                                                    float out_kv = 0.0f;

                                                                                    mStaVarSizProjectDataSet.mComplete = false;
                                                                                    mStaVarSizProjectDataSet.mValid = false;


                                                                                    float q_baseunit = convertFlowToBaseUnit(q);
                                                                                    float dp_baseunit = convertPressToBaseUnit(dp);

                                                                                    // Same Kv formula as fixed sizing, using the entered
                                                                                    // dp: 1 l/s water at 10 kPa needs Kv 11.38.
                                                                                    // out_q_min is simply the flow in l/s.
                                                                                    out_kv_min = ((q_baseunit * 36.0f) * (float) Math.sqrt(Fluids[mFluidId].mR)) / ((float) Math.sqrt(dp_baseunit));
                                                                                    out_q_min = q_baseunit;

                                                                                    DBVobv v = null;
                                                                                    if(vobv == null) {

                                                                                        // Mode 5 builds "kv_min <= a AND kv_max >= a AND
                                                                                        // q_min <= b AND q_max >= b" with a = the required
                                                                                        // Kv and b = the flow. Both the valve's Kv range and
                                                                                        // its flow range must contain the request.
                                                                                        list = QueryDBResultList.create(0, 5, "vobv", new String[]{"kv_min", "kv_max", "q_min", "q_max"}, new String[]{Float.toString(out_kv_min), Float.toString(out_q_min)}, "");
                                                                                        DBLoad(list);

                                                                                        for (Object param : list.getResult()) {
                                                                                            v = (DBVobv) param;
                                                                                            if (v.getModello().contentEquals(StaVarModelloFirst)) {
                                                                                                mStaVarSizProjectDataSet.mValid = true;
                                                                                                mStaVarSizProjectDataSet.mValve = v;
                                                                                                break;
                                                                                            }
                                                                                        }
                                                                                        if (!mStaVarSizProjectDataSet.mValid) {
                                                                                            for (Object param : list.getResult()) {
                                                                                                v = (DBVobv) param;
                                                                                                if (v.getModello().contentEquals(StaVarModelloSecond)) {
                                                                                                    mStaVarSizProjectDataSet.mValid = true;
                                                                                                    mStaVarSizProjectDataSet.mValve = v;
                                                                                                    break;
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                        if (!mStaVarSizProjectDataSet.mValid) {
                                                                                            if (list.getResult().size() > 0) {
                                                                                                v = (DBVobv) list.getResult().get(0);
                                                                                                mStaVarSizProjectDataSet.mValid = true;
                                                                                                mStaVarSizProjectDataSet.mValve = v;
                                                                                            }
                                                                                        }
                                                                                        mStaVarSizProjectDataSet.mValveList = list;
                                                                                    }else{
                                                                                        mStaVarSizProjectDataSet.mValid = true;
                                                                                        mStaVarSizProjectDataSet.mValve = vobv;
                                                                                        v = vobv;
                                                                                    }

                                                                                    // Preset lookup as in fixed sizing. v holds the
                                                                                    // chosen valve on every path where mValid is true,
                                                                                    // because each pass assigns v before breaking and
                                                                                    // the fall-back assigns the first row.
                                                                                    if (mStaVarSizProjectDataSet.mValid) {
                                                                                        list = QueryDBResultList.create(0, 1, "preset", new String[]{"codice_tecnico"}, new String[]{mStaVarSizProjectDataSet.mValve.getCodicetecnico()}, "");
                                                                                        DBLoad(list);

                                                                                        if (list.getResult().size() > 0) {
                                                                                            DBPreset p = null;

                                                                                            float diff = 1000000000.0f;
                                                                                            int bestfound = 0;

                                                                                            p = (DBPreset) list.getResult().get(0);
                                                                                            for (int i = 0; i < DBPreset.DB_TABLE_PRESET_N.length; i++) {
                                                                                                if (Math.abs(out_kv_min - p.getN()[i]) < diff) {
                                                                                                    bestfound = i;
                                                                                                    diff = Math.abs(out_kv_min - p.getN()[i]);
                                                                                                }
                                                                                            }

                                                                                            out_preset = v.getPresetmin() + bestfound * v.getStep();
                                                                                            out_kv = p.getN()[bestfound];
                                                                                            out_presetperc = out_preset / v.getPresetmax();

                                                                                            mStaVarSizProjectDataSet.mOutPreset = out_preset;
                                                                                            mStaVarSizProjectDataSet.mOutKv = out_kv;
                                                                                            mStaVarSizProjectDataSet.mOutPresetPerc = out_presetperc;
                                                                                        }
                                                                                    }
                                                                                    mStaVarSizProjectDataSet.mComplete = true;
                                                                                }
                                                                            });
                                                                        }


    /**
     * Works out the flow a variable valve passes at a given preset and dp. The preset is turned
     * into a column index, that column's Kv is read from the valve's preset row, and the Kv
     * formula is solved for flow. Results go to mStaVarComProjectDataSet, with mError marking an
     * unusable preset.
     */
    public void stavarcommissioningSelectValve(final float dp, final float preset, final DBVobv vobv)
                                                                        {

                                                                            AsyncTask.execute(new Runnable() {
                                                                                @Override
                                                                                public void run() {

                                                                                    int preset_position = 0;

                                                                                    float out_portata = 0.0f;

                                                                                    mStaVarComProjectDataSet.mComplete = false;
                                                                                    mStaVarComProjectDataSet.mValid = false;


                                                                                    float dp_baseunit = convertPressToBaseUnit(dp);

                                                                                    // A null valve ends the task after the flags are
                                                                                    // cleared, leaving mComplete false for this call.
                                                                                    if (vobv == null) return;



                                                                                    // The cast truncates toward zero. Preset 1.6 with
                                                                                    // presetmin 0.5 and step 0.25 gives 4.4, so column
                                                                                    // 4. A slightly low preset such as 0.4 gives -0.4,
                                                                                    // which truncates to 0 rather than going negative.
                                                                                    preset_position = (int)((preset - vobv.getPresetmin()) / vobv.getStep());

                                                                                    QueryDBResultList list = QueryDBResultList.create(0, 1, "preset", new String[]{"codice_tecnico"}, new String[]{vobv.getCodicetecnico()}, "");
                                                                                    DBLoad(list);

                                                                                    DBPreset p = null;
                                                                                    if(list.getResult().size()>0) {
                                                                                        p = (DBPreset) list.getResult().get(0);
                                                                                    }

                                                                                    // A missing preset row or an index outside getN()
                                                                                    // still counts as a finished, valid run. mError is
                                                                                    // set and the flow is 0, so the UI can tell a bad
                                                                                    // preset from a search that did not run.
                                                                                    if(p==null || preset_position < 0 || preset_position >= p.getN().length){
                                                                                        mStaVarComProjectDataSet.mValid         = true;
                                                                                        mStaVarComProjectDataSet.mError         = true;
                                                                                        mStaVarComProjectDataSet.mValve         = vobv;
                                                                                        mStaVarComProjectDataSet.mValveList     = null;
                                                                                        mStaVarComProjectDataSet.mOutPortata    = 0.0f;
                                                                                    }else{
                                                                                        // Example: column Kv 12 at 10 kPa with water gives
                                                                                        // 12 × 3.162 / 36 = 1.054 l/s. In m3/h mode it is
                                                                                        // stored as 1.054 / 0.2778 = 3.79.
                                                                                        out_portata = p.getN()[preset_position] * (float) Math.sqrt(dp_baseunit) / (36.0f * (float) Math.sqrt(Fluids[mFluidId].mR));
                                                                                        out_portata = convertFlowToWorkingUnit(out_portata);

                                                                                        mStaVarComProjectDataSet.mValid = true;
                                                                                        mStaVarComProjectDataSet.mError = false;
                                                                                        mStaVarComProjectDataSet.mValve = vobv;
                                                                                        mStaVarComProjectDataSet.mValveList = null;
                                                                                        mStaVarComProjectDataSet.mOutPortata = out_portata;
                                                                                    }

                                                                                    mStaVarComProjectDataSet.mComplete = true;
                                                                                }
                                                                            });
                                                                        }


    /**
     * Picks a valve of this family whose Kvs falls in a window set by the flow alone. It uses the
     * same three-pass model preference and does no preset step, so only mValid, mValve and
     * mValveList of mStaMsSizProjectDataSet change.
     */
    public void stamssizingSelectValve(final float q, final float dp, final DBMs ms)
                                                                        {

                                                                            AsyncTask.execute(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    QueryDBResultList list = null;

                                                                                    float out_kvs_min = 0.0f;
                                                                                    float out_kvs_max = 0.0f;

                                                                                    mStaMsSizProjectDataSet.mComplete = false;
                                                                                    mStaMsSizProjectDataSet.mValid = false;

                                                                                    float q_baseunit = convertFlowToBaseUnit(q);

                                                                                    float q1 = 36.0f * q_baseunit;

                                                                                    // For this valve family the Kvs window comes from
                                                                                    // the fixed StaMsDpMaxDef/StaMsDpMinDef constants,
                                                                                    // not from any settable field. The dp argument
                                                                                    // does not enter the window.
                                                                                    // With 1 l/s of water the window is 36 / sqrt(6) =
                                                                                    // 14.70 to 36 / sqrt(1) = 36.0.
                                                                                    out_kvs_min = q1 * (float) Math.sqrt(Fluids[mFluidId].mR) / (float) Math.sqrt(StaMsDpMaxDef);
                                                                                    out_kvs_max = q1 * (float) Math.sqrt(Fluids[mFluidId].mR) / (float) Math.sqrt(StaMsDpMinDef);

                                                                                    if (ms == null) {

                                                                                        // Mode 6 builds "kvs >= min AND kvs <= max" from the
                                                                                        // two window bounds, for example 14.70 to 36.0 for 1
                                                                                        // l/s of water.
                                                                                        list = QueryDBResultList.create(0, 6, "ms", new String[]{"kvs"}, new String[]{Float.toString(out_kvs_min), Float.toString(out_kvs_max)}, "");
                                                                                        DBLoad(list);

                                                                                        DBMs m = null;
                                                                                        for (Object param : list.getResult()) {
                                                                                            m = (DBMs) param;
                                                                                            if (m.getModello().contentEquals(StaMsModelloFirst)) {
                                                                                                mStaMsSizProjectDataSet.mValid = true;
                                                                                                mStaMsSizProjectDataSet.mValve = m;
                                                                                                break;
                                                                                            }
                                                                                        }
                                                                                        if (!mStaMsSizProjectDataSet.mValid) {
                                                                                            for (Object param : list.getResult()) {
                                                                                                m = (DBMs) param;
                                                                                                if (m.getModello().contentEquals(StaMsModelloSecond)) {
                                                                                                    mStaMsSizProjectDataSet.mValid = true;
                                                                                                    mStaMsSizProjectDataSet.mValve = m;
                                                                                                    break;
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                        if (!mStaMsSizProjectDataSet.mValid) {
                                                                                            if (list.getResult().size() > 0) {
                                                                                                m = (DBMs) list.getResult().get(0);
                                                                                                mStaMsSizProjectDataSet.mValid = true;
                                                                                                mStaMsSizProjectDataSet.mValve = m;
                                                                                            }
                                                                                        }
                                                                                        mStaMsSizProjectDataSet.mValveList = list;
                                                                                    } else {
                                                                                        // A caller-supplied valve is accepted without
                                                                                        // checking it against the window, and mValveList is
                                                                                        // left unchanged.
                                                                                        mStaMsSizProjectDataSet.mValid = true;
                                                                                        mStaMsSizProjectDataSet.mValve = ms;
                                                                                    }


                                                                                    mStaMsSizProjectDataSet.mComplete = true;
                                                                                }
                                                                            });
                                                                        }


    /**
     * Flow through a given valve of this family at a measured dp, from its Kvs, stored in
     * mStaMsComProjectDataSet in the working flow unit. A null valve ends the task with mComplete
     * still false.
     */
    public void stamscommissioningSelectValve(final float dp, final DBMs ms)
                                                                        {

                                                                            AsyncTask.execute(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    float out_portata = 0.0f;

                                                                                    mStaMsComProjectDataSet.mComplete = false;
                                                                                    mStaMsComProjectDataSet.mValid = false;


                                                                                    float dp_baseunit = convertPressToBaseUnit(dp);

                                                                                    if (ms == null) return;



                                                                                    // Same flow formula as the fixed-valve case: Kvs 10
                                                                                    // at 25 kPa with water gives 10 × 5 / 36 = 1.389
                                                                                    // l/s.
                                                                                    out_portata = ms.getKvs() * (float) Math.sqrt(dp_baseunit) / (36.0f * (float) Math.sqrt(Fluids[mFluidId].mR));
                                                                                    out_portata = convertFlowToWorkingUnit(out_portata);

                                                                                    mStaMsComProjectDataSet.mValid = true;
                                                                                    mStaMsComProjectDataSet.mValve = ms;
                                                                                    mStaMsComProjectDataSet.mValveList = null;
                                                                                    mStaMsComProjectDataSet.mOutPortata = out_portata;

                                                                                    mStaMsComProjectDataSet.mComplete = true;
                                                                                }
                                                                            });
                                                                        }


    /**
     * Sizes a pressure-independent valve from the flow alone. It searches valves whose flow range
     * covers q, then picks the preset column whose stored value is nearest to q in l/s. The
     * setting and that column's flow go to mDinPicvSizProjectDataSet.
     */
    public void dinpicvsizingSelectValve(final float q, final DBPicv picv)
                                                                        {

                                                                            AsyncTask.execute(new Runnable() {
                                                                                @Override
                                                                                public void run() {

                                                                                    QueryDBResultList list = null;
                                                                                    DBPicv p = null;

                                                                                    float out_q_min = 0.0f;
                                                                                    float out_preset = 0.0f;
                                                                                    float out_kv = 0.0f;
                                                                                    float out_portata = 0.0f;

                                                                                    mDinPicvSizProjectDataSet.mComplete = false;
                                                                                    mDinPicvSizProjectDataSet.mValid = false;


                                                                                    float q_baseunit  = convertFlowToBaseUnit(q);

                                                                                    out_q_min =  q_baseunit;

                                                                                    if (picv == null) {

                                                                                        // Mode 4 builds "q_min <= a AND q_max >= a" with a =
                                                                                        // the flow in l/s, so the valve's flow range must
                                                                                        // contain it.
                                                                                        list = QueryDBResultList.create(0, 4, "picv", new String[]{"q_min", "q_max"}, new String[]{Float.toString(out_q_min)}, "");
                                                                                        DBLoad(list);

                                                                                        DBPicv v = null;
                                                                                        for (Object param : list.getResult()) {
                                                                                            v = (DBPicv) param;
                                                                                            if (v.getModello().contentEquals(DinPICVModelloFirst)) {
                                                                                                mDinPicvSizProjectDataSet.mValid = true;
                                                                                                mDinPicvSizProjectDataSet.mValve = v;
                                                                                                break;
                                                                                            }
                                                                                        }
                                                                                        if (!mDinPicvSizProjectDataSet.mValid) {
                                                                                            for (Object param : list.getResult()) {
                                                                                                v = (DBPicv) param;
                                                                                                if (v.getModello().contentEquals(DinPICVModelloSecond)) {
                                                                                                    mDinPicvSizProjectDataSet.mValid = true;
                                                                                                    mDinPicvSizProjectDataSet.mValve = v;
                                                                                                    break;
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                        if (!mDinPicvSizProjectDataSet.mValid) {
                                                                                            if (list.getResult().size() > 0) {
                                                                                                v = (DBPicv) list.getResult().get(0);
                                                                                                mDinPicvSizProjectDataSet.mValid = true;
                                                                                                mDinPicvSizProjectDataSet.mValve = v;
                                                                                            }
                                                                                        }
                                                                                        // After the three passes v is the chosen valve
                                                                                        // whenever mValid is true, and null or an unused
                                                                                        // value otherwise. p is read only inside the mValid
                                                                                        // branch below.
                                                                                        p = v;
                                                                                        mDinPicvSizProjectDataSet.mValveList = list;
                                                                                    } else {
                                                                                        mDinPicvSizProjectDataSet.mValid = true;
                                                                                        mDinPicvSizProjectDataSet.mValve = picv;
                                                                                        p = picv;
                                                                                    }

                                                                                    if (mDinPicvSizProjectDataSet.mValid) {
                                                                                        list = QueryDBResultList.create(0, 1, "preset", new String[]{"codice_tecnico"}, new String[]{mDinPicvSizProjectDataSet.mValve.getCodicetecnico()}, "");
                                                                                        DBLoad(list);

                                                                                        if (list.getResult().size() > 0) {
                                                                                            DBPreset pre = null;

                                                                                            float diff = 1000000000.0f;
                                                                                            int bestfound = 0;

                                                                                            pre = (DBPreset) list.getResult().get(0);
                                                                                            for (int i = 0; i < DBPreset.DB_TABLE_PRESET_N.length; i++) {
                                                                                                // Unlike the Kv-based families, this compares the
                                                                                                // flow itself with the preset columns, so for this
                                                                                                // valve type the preset table holds flows in l/s.
                                                                                                if (Math.abs(q_baseunit - pre.getN()[i]) < diff) {
                                                                                                    bestfound = i;
                                                                                                    diff = Math.abs(q_baseunit - pre.getN()[i]);
                                                                                                }
                                                                                            }

                                                                                            out_preset = p.getPresetmin() + bestfound * p.getStep();
                                                                                            out_kv = pre.getN()[bestfound];


                                                                                            // The nearest column's value is a flow in l/s, so
                                                                                            // converting it to the working unit gives the flow
                                                                                            // the chosen setting delivers. Example: a column of
                                                                                            // 0.30 l/s in l/h mode is stored as 1080.
                                                                                            out_portata = convertFlowToWorkingUnit(out_kv);

                                                                                            mDinPicvSizProjectDataSet.mOutPreset = out_preset;
                                                                                            mDinPicvSizProjectDataSet.mOutPortata = out_portata;
                                                                                        }
                                                                                    }
                                                                                    mDinPicvSizProjectDataSet.mComplete = true;
                                                                                }
                                                                            });

                                                                        }


    /**
     * Checks whether the measured dp reaches the startup value the valve needs at the given
     * preset. The valve's startup row supplies one value per preset column. mOutPortata in
     * mDinPicvComProjectDataSet becomes 1.0 when dp is above it and -1.0 otherwise, which acts as
     * a flag rather than a flow.
     */
    public void dinpicvcommissioningSelectValve(final float dp, final float preset, final DBPicv picv)
                                                                        {

                                                                            AsyncTask.execute(new Runnable() {
                                                                                @Override
                                                                                public void run() {

                                                                                    DBStartup s = null;

                                                                                    mDinPicvComProjectDataSet.mComplete = false;
                                                                                    mDinPicvComProjectDataSet.mValid = false;


                                                                                    float dp_baseunit = convertPressToBaseUnit(dp);

                                                                                    // A null valve ends the task after clearing the
                                                                                    // flags, so mComplete stays false.
                                                                                    if (picv == null) return;

                                                                                    // Mode 2 matches both codice_tecnico and modello, so
                                                                                    // a startup row must carry the valve's exact model
                                                                                    // string as well as its code.
                                                                                    QueryDBResultList list = QueryDBResultList.create(0, 2, "startup", new String[]{"codice_tecnico", "modello"}, new String[]{picv.getCodicetecnico(), picv.getModello()}, "");
                                                                                    DBLoad(list);

                                                                                    // With no startup row, the task still sets mComplete
                                                                                    // true but leaves mValid false and the outputs
                                                                                    // unchanged.
                                                                                    if (list.getResult().size() > 0) {
                                                                                        s = (DBStartup) list.getResult().get(0);


                                                                                        // Same truncating index as variable commissioning:
                                                                                        // (preset − presetmin) / step, cast to int.
                                                                                        int position = (int) ((preset - picv.getPresetmin()) / picv.getStep());

                                                                                        if (s == null || position < 0 || position >= s.getN().length) {
                                                                                            mDinPicvComProjectDataSet.mValid = true;
                                                                                            mDinPicvComProjectDataSet.mError = true;
                                                                                            mDinPicvComProjectDataSet.mValve = picv;
                                                                                            mDinPicvComProjectDataSet.mValveList = null;
                                                                                            mDinPicvComProjectDataSet.mOutPortata = 0.0f;
                                                                                        } else {
                                                                                            float out_dpoff = s.getN()[position];


                                                                                            mDinPicvComProjectDataSet.mValid = true;
                                                                                            mDinPicvComProjectDataSet.mError = false;
                                                                                            mDinPicvComProjectDataSet.mValve = picv;
                                                                                            mDinPicvComProjectDataSet.mValveList = null;


                                                                                            // dp is in kPa here and the startup value is
                                                                                            // compared with it unconverted. For example, a value
                                                                                            // of 25 against a measured 30 kPa gives 1.0, while
                                                                                            // exactly 25 gives -1.0 because the test is strict.
                                                                                            if (dp_baseunit > out_dpoff) {
                                                                                                mDinPicvComProjectDataSet.mOutPortata = 1.0f;
                                                                                            } else {
                                                                                                mDinPicvComProjectDataSet.mOutPortata = -1.0f;
                                                                                            }
                                                                                        }
                                                                                    }

                                                                                    mDinPicvComProjectDataSet.mComplete = true;
                                                                                }
                                                                            });
                                                                        }


    /**
     * Sizes a cartridge flow regulator. It finds a body whose flow range covers q, splits the flow
     * evenly over its cartridges, and matches the per-cartridge flow to the nearest preset column.
     * The cartridge of that index is reported along with the total flow it gives, in
     * mDinCfrSizProjectDataSet.
     */
    public void dincfrsizingSelectValve(final float q, final DBCfr cfr)
                                                                        {

                                                                            AsyncTask.execute(new Runnable() {
                                                                                @Override
                                                                                public void run() {

                                                                                    QueryDBResultList list = null;
                                                                                    QueryDBResultList lcor = null;
                                                                                    DBCfr        cf = null;
                                                                                    DBCartucce   c = null;
                                                                                    DBPreset     p = null;

                                                                                    mDinCfrSizProjectDataSet.mComplete = false;
                                                                                    mDinCfrSizProjectDataSet.mValid = false;


                                                                                    float q_baseunit = convertFlowToBaseUnit(q);


                                                                                    if (cfr == null) {
                                                                                        // Mode 4 on q_min and q_max: the body's flow range
                                                                                        // must contain the total flow in l/s.
                                                                                        list = QueryDBResultList.create(0, 4, "cfr", new String[]{"q_min", "q_max"}, new String[]{Float.toString(q_baseunit)}, "");
                                                                                        DBLoad(list);

                                                                                        for (Object param : list.getResult()) {
                                                                                            cf = (DBCfr) param;
                                                                                            if (cf.getModello().contentEquals(DinCFRModelloFirst)) {
                                                                                                mDinCfrSizProjectDataSet.mValid = true;
                                                                                                mDinCfrSizProjectDataSet.mValve = cf;
                                                                                                break;
                                                                                            }
                                                                                        }
                                                                                        if (!mDinCfrSizProjectDataSet.mValid) {
                                                                                            for (Object param : list.getResult()) {
                                                                                                cf = (DBCfr) param;
                                                                                                if (cf.getModello().contentEquals(DinCFRModelloSecond)) {
                                                                                                    mDinCfrSizProjectDataSet.mValid = true;
                                                                                                    mDinCfrSizProjectDataSet.mValve = cf;
                                                                                                    break;
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                        if (!mDinCfrSizProjectDataSet.mValid) {
                                                                                            if (list.getResult().size() > 0) {
                                                                                                cf = (DBCfr) list.getResult().get(0);
                                                                                                mDinCfrSizProjectDataSet.mValid = true;
                                                                                                mDinCfrSizProjectDataSet.mValve = cf;
                                                                                            }
                                                                                        }
                                                                                        mDinCfrSizProjectDataSet.mValveList = list;
                                                                                    } else {
                                                                                        mDinCfrSizProjectDataSet.mValid = true;
                                                                                        mDinCfrSizProjectDataSet.mValve = cfr;
                                                                                        // A caller-supplied body is used unchecked. cf must
                                                                                        // be set here too, because the cartridge count and
                                                                                        // type below are read from it.
                                                                                        cf = cfr;
                                                                                    }

                                                                                    if (mDinCfrSizProjectDataSet.mValid) {
                                                                                        long ncartucce = cf.getCartucce();
                                                                                        long tipo = cf.getTipocartucce();

                                                                                        // Compound assignment divides the float flow by the
                                                                                        // long count in float arithmetic. Example: 2 l/s
                                                                                        // over 2 cartridges gives 1 l/s per cartridge, which
                                                                                        // is then matched against the preset columns.
                                                                                        q_baseunit /= ncartucce;

                                                                                        list = QueryDBResultList.create(0, 1, "preset", new String[]{"codice_tecnico"}, new String[]{mDinCfrSizProjectDataSet.mValve.getCodicetecnico()}, "");
                                                                                        DBLoad(list);

                                                                                        if (list.getResult().size() > 0) {
                                                                                            float diff = 1000000000.0f;
                                                                                            int bestfound = 0;

                                                                                            p = (DBPreset) list.getResult().get(0);
                                                                                            for (int i = 0; i < DBPreset.DB_TABLE_PRESET_N.length; i++) {
                                                                                                if (Math.abs(q_baseunit - p.getN()[i]) < diff) {
                                                                                                    bestfound = i;
                                                                                                    diff = Math.abs(q_baseunit - p.getN()[i]);
                                                                                                }
                                                                                            }

                                                                                            // Mode 1 on tipo lists every cartridge of the body's
                                                                                            // cartridge type. The i-th row returned is paired
                                                                                            // with preset column i, so this relies on the order
                                                                                            // in which the query returns rows.
                                                                                            lcor = QueryDBResultList.create(0, 1, "cartucce", new String[]{"tipo"}, new String[]{Long.toString(tipo)}, "");
                                                                                            DBLoad(lcor);


                                                                                            // If fewer cartridges are listed than the winning
                                                                                            // column index needs, the run is flagged with
                                                                                            // mError, an empty code and zero flow, rather than
                                                                                            // reading past the list.
                                                                                            if (lcor.getResult().size() > bestfound) {
                                                                                                c = (DBCartucce) lcor.getResult().get(bestfound);


                                                                                                mDinCfrSizProjectDataSet.mError = false;
                                                                                                mDinCfrSizProjectDataSet.mOutCartuccia = c.getCodice();
                                                                                                mDinCfrSizProjectDataSet.mOutNCartucce = ncartucce;
                                                                                                // Total flow is the chosen column's per-cartridge
                                                                                                // flow times the count. For example, a column of
                                                                                                // 1.05 l/s with 2 cartridges gives 2.1 l/s before
                                                                                                // conversion to the working unit.
                                                                                                mDinCfrSizProjectDataSet.mOutPortata = p.getN()[bestfound] * ncartucce;
                                                                                                mDinCfrSizProjectDataSet.mOutPortata = convertFlowToWorkingUnit(mDinCfrSizProjectDataSet.mOutPortata);
                                                                                            } else {
                                                                                                mDinCfrSizProjectDataSet.mError = true;
                                                                                                mDinCfrSizProjectDataSet.mOutCartuccia = "";
                                                                                                mDinCfrSizProjectDataSet.mOutNCartucce = 0;
                                                                                                mDinCfrSizProjectDataSet.mOutPortata = 0.0f;
                                                                                            }
                                                                                        }
                                                                                    }

                                                                                    mDinCfrSizProjectDataSet.mComplete = true;
                                                                                }
                                                                            });
                                                                        }


    /**
     * Picks a differential-pressure valve whose flow and dp ranges both contain the request, using
     * the same three-pass model preference. Only the chosen valve and the candidate list are
     * stored in mDinDpcvSizProjectDataSet, and no further calculation follows.
     */
    public void dindpcvsizingSelectValve(final float q, final float dp, final DBDpcv dpcv)
                                                                        {

                                                                            AsyncTask.execute(new Runnable() {
                                                                                @Override
                                                                                public void run() {

                                                                                    QueryDBResultList list = null;


                                                                                    mDinDpcvSizProjectDataSet.mComplete = false;
                                                                                    mDinDpcvSizProjectDataSet.mValid = false;


                                                                                    float q_baseunit = convertFlowToBaseUnit(q);
                                                                                    float dp_baseunit = convertPressToBaseUnit(dp);

                                                                                    if (dpcv == null) {

                                                                                        // Mode 5 builds "q_min <= a AND q_max >= a AND
                                                                                        // dp_min <= b AND dp_max >= b" with a = the flow in
                                                                                        // l/s and b = the dp in kPa.
                                                                                        list = QueryDBResultList.create(0, 5, "dpcv", new String[]{"q_min", "q_max", "dp_min", "dp_max"}, new String[]{Float.toString(q_baseunit), Float.toString(dp_baseunit)}, "");
                                                                                        DBLoad(list);

                                                                                        DBDpcv d = null;
                                                                                        for (Object param : list.getResult()) {
                                                                                            d = (DBDpcv) param;
                                                                                            if (d.getModello().contentEquals(DinDPCVModelloFirst)) {
                                                                                                mDinDpcvSizProjectDataSet.mValid = true;
                                                                                                mDinDpcvSizProjectDataSet.mValve = d;
                                                                                                break;
                                                                                            }
                                                                                        }
                                                                                        if (!mDinDpcvSizProjectDataSet.mValid) {
                                                                                            for (Object param : list.getResult()) {
                                                                                                d = (DBDpcv) param;
                                                                                                if (d.getModello().contentEquals(DinDPCVModelloSecond)) {
                                                                                                    mDinDpcvSizProjectDataSet.mValid = true;
                                                                                                    mDinDpcvSizProjectDataSet.mValve = d;
                                                                                                    break;
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                        if (!mDinDpcvSizProjectDataSet.mValid) {
                                                                                            if (list.getResult().size() > 0) {
                                                                                                d = (DBDpcv) list.getResult().get(0);
                                                                                                mDinDpcvSizProjectDataSet.mValid = true;
                                                                                                mDinDpcvSizProjectDataSet.mValve = d;
                                                                                            }
                                                                                        }
                                                                                        mDinDpcvSizProjectDataSet.mValveList = list;
                                                                                    } else {
                                                                                        mDinDpcvSizProjectDataSet.mValid = true;
                                                                                        mDinDpcvSizProjectDataSet.mValve = dpcv;
                                                                                    }

                                                                                    mDinDpcvSizProjectDataSet.mComplete = true;

                                                                                }
                                                                            });
                                                                        }



    /**
     * Runs one query described by clrs and fills clrs.getResult() with one typed record per row.
     * The mode picks the WHERE shape and how the column names pair with the arguments. It runs on
     * the caller's thread, which is the background task in every calling method here.
     */
    public void DBLoad(QueryDBResultList clrs)
                                                                        {
                                    Cursor cr = null;

                                    // The result list is emptied first, so reusing a
                                    // QueryDBResultList drops earlier rows. Every early return
                                    // below therefore leaves an empty result, not stale data.
                                    clrs.getResult().clear();

                                    // Mode 0 passes an empty selection and no arguments. Modes 1
                                    // to 7 each return early when too few column names or
                                    // arguments are given, and an unknown mode leaves cr null,
                                    // which also ends with an empty result.
                                    if (clrs.getMode() == 0) {
                                        cr = mDAO.query(clrs.getTable(), "", null);
                                    } else if (clrs.getMode() == 1) {
                                        if (clrs.getCols().length < 1) return;
                                        if (clrs.getColsArgs().length < 1) return;

                                        // When orderedBy is set, the ORDER BY ... ASC suffix is
                                        // appended to the selection string itself, after the bound
                                        // conditions.
                                        String where = clrs.getOrderedBy().contentEquals("") ? clrs.getCols()[0] + " = ?" : clrs.getCols()[0] + " = ?"
                                                            + " ORDER BY " + clrs.getOrderedBy() + " ASC";

                                        String[] args = new String[]{clrs.getColsArgs()[0]};
                                        cr = mDAO.query(clrs.getTable(), where, args);
                                    } else if (clrs.getMode() == 2) {
                                        if (clrs.getCols().length < 2) return;
                                        if (clrs.getColsArgs().length < 2) return;

                                        String where = clrs.getOrderedBy().contentEquals("") ? clrs.getCols()[0] + " = ?" + " AND " + clrs.getCols()[1] + " = ?"
                                                            : clrs.getCols()[0] + " = ?" + " AND " + clrs.getCols()[1] + " = ?"
                                                            + " ORDER BY " + clrs.getOrderedBy() + " ASC";
                                        String[] args = new String[]{clrs.getColsArgs()[0], clrs.getColsArgs()[1]};

                                        cr = mDAO.query(clrs.getTable(), where, args);
                                    } else if (clrs.getMode() == 3) {
                                        if (clrs.getCols().length < 3) return;
                                        if (clrs.getColsArgs().length < 3) return;

                                        // Four placeholders take three arguments: argument 0 is
                                        // bound twice, for cols[0] <= and cols[1] >=, so it must
                                        // fall in the row's range, while arguments 1 and 2 bound
                                        // cols[2] from below and above.
                                        String where = clrs.getOrderedBy().contentEquals("") ? clrs.getCols()[0] + " <= ?" + " AND " + clrs.getCols()[1] + " >= ?" + " AND " + clrs.getCols()[2] + " >= ?" + " AND " + clrs.getCols()[2] + " <= ?"
                                                            : clrs.getCols()[0] + " <= ?" + " AND " + clrs.getCols()[1] + " >= ?" + " AND " + clrs.getCols()[2] + " >= ?" + " AND " + clrs.getCols()[2] + " <= ?"
                                                            + " ORDER BY " + clrs.getOrderedBy() + " ASC";
                                        String[] args = new String[]{clrs.getColsArgs()[0], clrs.getColsArgs()[0], clrs.getColsArgs()[1], clrs.getColsArgs()[2]};

                                        cr = mDAO.query(clrs.getTable(), where, args);
                                    } else if (clrs.getMode() == 4) {
                                        if (clrs.getCols().length < 2) return;
                                        if (clrs.getColsArgs().length < 1) return;

                                        // One argument bound twice gives "cols[0] <= a AND cols[1]
                                        // >= a", a test that a lies within a range stored in two
                                        // columns.
                                        String where = clrs.getOrderedBy().contentEquals("") ? clrs.getCols()[0] + " <= ?" + " AND " + clrs.getCols()[1] + " >= ?"
                                                            : clrs.getCols()[0] + " <= ?" + " AND " + clrs.getCols()[1] + " >= ?"
                                                            + " ORDER BY " + clrs.getOrderedBy() + " ASC";
                                        String[] args = new String[]{clrs.getColsArgs()[0], clrs.getColsArgs()[0]};

                                        cr = mDAO.query(clrs.getTable(), where, args);
                                    } else if (clrs.getMode() == 5) {
                                        if (clrs.getCols().length < 4) return;
                                        if (clrs.getColsArgs().length < 2) return;

                                        // Two range tests side by side: argument 0 must lie
                                        // between cols[0] and cols[1], and argument 1 between
                                        // cols[2] and cols[3].
                                        String where = clrs.getOrderedBy().contentEquals("") ? clrs.getCols()[0] + " <= ?" + " AND " + clrs.getCols()[1] + " >= ?" + " AND " + clrs.getCols()[2] + " <= ?" + " AND " + clrs.getCols()[3] + " >= ?"
                                                            : clrs.getCols()[0] + " <= ?" + " AND " + clrs.getCols()[1] + " >= ?" + " AND " + clrs.getCols()[2] + " <= ?" + " AND " + clrs.getCols()[3] + " >= ?"
                                                            + " ORDER BY " + clrs.getOrderedBy() + " ASC";
                                        String[] args = new String[]{clrs.getColsArgs()[0], clrs.getColsArgs()[0], clrs.getColsArgs()[1], clrs.getColsArgs()[1]};

                                        cr = mDAO.query(clrs.getTable(), where, args);
                                    } else if (clrs.getMode() == 6) {
                                        if (clrs.getCols().length < 1) return;
                                        if (clrs.getColsArgs().length < 2) return;

                                        // The reverse of mode 4: a single column must lie between
                                        // two arguments, giving cols[0] >= arg0 AND cols[0] <=
                                        // arg1.
                                        String where = clrs.getOrderedBy().contentEquals("") ? clrs.getCols()[0] + " >= ?" + " AND " + clrs.getCols()[0] + " <= ?"
                                                        : clrs.getCols()[0] + " >= ?" + " AND " + clrs.getCols()[0] + " <= ?"
                                                        + " ORDER BY " + clrs.getOrderedBy() + " ASC";
                                        String[] args = new String[]{clrs.getColsArgs()[0], clrs.getColsArgs()[1]};

                                        cr = mDAO.query(clrs.getTable(), where, args);
                                    } else if (clrs.getMode() == 7) {
                                        if (clrs.getCols().length < 1) return;
                                        if (clrs.getColsArgs().length < 1) return;

                                        // Mode 7 selects rows where cols[0] is not equal to the
                                        // argument. No method in this class uses it.
                                        String where = clrs.getOrderedBy().contentEquals("") ? clrs.getCols()[0] + " != ?"
                                                            : clrs.getCols()[0] + " != ?"
                                                            + " ORDER BY " + clrs.getOrderedBy() + " ASC";
                                        String[] args = new String[]{clrs.getColsArgs()[0]};

                                        cr = mDAO.query(clrs.getTable(), where, args);
                                    }

                                    if (cr == null) return;

                                    cr.getCount();
                                    // Each row is turned into a record by the compileFromCursor of
                                    // the class matching the table name. A table name not listed
                                    // here adds nothing, so the result stays empty even though
                                    // rows were read.
                                    while (cr.moveToNext()) {
                                        if (clrs.getTable().contentEquals("cartucce")) {
                                            DBCartucce v = DBCartucce.compileFromCursor(cr);
                                            clrs.getResult().add(v);
                                        } else if(clrs.getTable().contentEquals("cfr")) {
                                            DBCfr v = DBCfr.compileFromCursor(cr);
                                            clrs.getResult().add(v);
                                        } else if(clrs.getTable().contentEquals("dpcv")) {
                                            DBDpcv v = DBDpcv.compileFromCursor(cr);
                                            clrs.getResult().add(v);
                                        } else if(clrs.getTable().contentEquals("fluidi")) {
                                            DBFluidi v = DBFluidi.compileFromCursor(cr);
                                            clrs.getResult().add(v);
                                        } else if(clrs.getTable().contentEquals("fobv")) {
                                            DBFobv v = DBFobv.compileFromCursor(cr);
                                            clrs.getResult().add(v);
                                        } else if(clrs.getTable().contentEquals("ms")) {
                                            DBMs v = DBMs.compileFromCursor(cr);
                                            clrs.getResult().add(v);
                                        } else if(clrs.getTable().contentEquals("picv")) {
                                            DBPicv v = DBPicv.compileFromCursor(cr);
                                            clrs.getResult().add(v);
                                        } else if(clrs.getTable().contentEquals("preset")) {
                                            DBPreset v = DBPreset.compileFromCursor(cr);
                                            clrs.getResult().add(v);
                                        } else if(clrs.getTable().contentEquals("startup")) {
                                            DBStartup v = DBStartup.compileFromCursor(cr);
                                            clrs.getResult().add(v);
                                        } else if(clrs.getTable().contentEquals("valvole")) {
                                            DBValvole v = DBValvole.compileFromCursor(cr);
                                            clrs.getResult().add(v);
                                        } else if(clrs.getTable().contentEquals("vobv")) {
                                            DBVobv v = DBVobv.compileFromCursor(cr);
                                            clrs.getResult().add(v);
                                        }
                                    }
                                    // Closed after the loop. The early returns above happen before
                                    // any cursor is opened, so no path leaves one open.
                                    cr.close();
                                                                        }



    /**
     * A unit's display text and its factor to the base unit: multiply to reach base and divide to
     * return. For flow, the kg/s factor is also divided by the fluid density.
     */
    public static class MU{
        public String Descr;
        public float  Factor;

        public MU(final String descr, final float factor)
                                                                        {
                                                                           Descr = descr;
                                                                           Factor = factor;
                                                                        }
    }

    /**
     * One fluid's name and properties, stored once in the static Fluids table and picked by
     * mFluidId.
     */
    public static class Fluid{
        public String Descr;
        public float  mR;
        public float  mCP;
        public float  mMV;

        public Fluid(final String descr, final float R, final float CP, final float MV)
                                                                       {
                                                                           Descr = descr;
                                                                           mR = R;
                                                                           mCP = CP;
                                                                           mMV = MV;
                                                                       }
    }

    /**
     * Result of fixed-valve sizing or commissioning. mValid means a valve was chosen or supplied.
     * Sizing fills mOutPreset, mOutKv and mOutPresetPerc (a 0 to 1 fraction), while commissioning
     * fills mOutPortata in the working flow unit.
     */
    public static class StaFixProjectDataSet{
        /**
         * Volatile so its write is the publication point. A reader that sees true also sees the
         * plain fields written before it by the background task.
         */
        public volatile boolean mComplete;
        public boolean mValid;
        public DBFobv  mValve;
        public QueryDBResultList mValveList;
        public float   mOutPreset;
        public float   mOutKv;
        public float   mOutPresetPerc;
        public float   mOutPortata;

        public StaFixProjectDataSet(){
            mComplete = false;
            mValid = false;
            mValve = null;
            mValveList = null;
            mOutPreset = 0.0f;
            mOutKv = 0.0f;
            mOutPresetPerc = 0.0f;
            mOutPortata = 0.0f;
        }
    }

    /**
     * Result of variable-valve sizing or commissioning. mError is set only by commissioning, when
     * there is no preset row or the preset gives a column outside the table; in that case mValid
     * is still true and mOutPortata is 0.
     */
    public static class StaVarProjectDataSet{
        public volatile boolean mComplete;
        public boolean mValid;
        public boolean mError;
        public DBVobv  mValve;
        public QueryDBResultList mValveList;
        public float   mOutPreset;
        public float   mOutKv;
        public float   mOutPresetPerc;
        public float   mOutPortata;

        public StaVarProjectDataSet(){
            mComplete = false;
            mValid = false;
            mError = false;
            mValve = null;
            mValveList = null;
            mOutPreset = 0.0f;
            mOutKv = 0.0f;
            mOutPresetPerc = 0.0f;
            mOutPortata = 0.0f;
        }
    }

    /**
     * Result for the family whose sizing only chooses a valve. mOutPortata is written only by
     * commissioning, as the flow from the valve's Kvs.
     */
    public static class StaMsProjectDataSet{
        public volatile boolean mComplete;
        public boolean mValid;
        public DBMs    mValve;
        public QueryDBResultList mValveList;
        public float   mOutPortata;

        public StaMsProjectDataSet(){
            mComplete = false;
            mValid = false;
            mValve = null;
            mValveList = null;
            mOutPortata = 0.0f;
        }
    }

    /**
     * Result of pressure-independent valve sizing and commissioning. Sizing sets mOutPreset and
     * mOutPortata (a flow), while commissioning sets mOutPortata to 1.0 or -1.0 as a flag, so its
     * meaning depends on which data set is read.
     */
    public static class DinPicvProjectDataSet{
        public volatile boolean mComplete;
        public boolean mValid;
        public boolean mError;
        public DBPicv    mValve;
        public QueryDBResultList mValveList;
        public float   mOutPreset;
        public float   mOutKv;
        public float   mOutPresetPerc;
        public float   mOutPortata;

        public DinPicvProjectDataSet(){
            mComplete = false;
            mValid = false;
            mError = false;
            mValve = null;
            mValveList = null;
            mOutPreset = 0.0f;
            mOutKv = 0.0f;
            mOutPresetPerc = 0.0f;
            mOutPortata = 0.0f;
        }
    }

    /**
     * Result of cartridge regulator sizing: the cartridge code, the cartridge count and the total
     * flow in the working unit, or mError with empty or zero outputs when the cartridge list is
     * too short for the chosen preset column.
     */
    public static class DinCfrProjectDataSet{
        public volatile boolean   mComplete;
        public boolean   mValid;
        public boolean   mError;
        public DBCfr     mValve;
        public QueryDBResultList mValveList;
        public String    mOutCartuccia;
        public long      mOutNCartucce;
        public float     mOutPortata;

        public DinCfrProjectDataSet(){
            mComplete = false;
            mValid = false;
            mError = false;
            mValve = null;
            mValveList = null;
            mOutCartuccia = "";
            mOutNCartucce = 0;
            mOutPortata = 0.0f;
        }
    }

    /**
     * Result of differential-pressure valve sizing. It holds only the chosen valve and the
     * candidate list, since that task does no further calculation.
     */
    public static class DinDpcvProjectDataSet{
        public volatile boolean mComplete;
        public boolean mValid;
        public DBDpcv  mValve;
        public QueryDBResultList mValveList;

        public DinDpcvProjectDataSet(){
            mComplete = false;
            mValid = false;
            mValve = null;
            mValveList = null;
        }
    }

    /**
     * Describes one DBLoad query and receives its rows. mMode picks the WHERE shape, mCol and
     * mColArgs feed it in the pairing that mode defines, and mOrderedBy, if set, adds an ascending
     * sort. The column and argument arrays are stored as passed.
     */
    public static class QueryDBResultList{
        public  long   mId;
        private int    mMode;
        private String mTable;
        private String[] mCol;
        private String[] mColArgs;
        private String mOrderedBy;
        /**
         * Filled only by DBLoad and cleared at the start of each load. Entries are typed by table
         * name, so callers cast them to the matching DB* class.
         */
        private List<Object> mRes;

        private QueryDBResultList(final long id, final int mode, final String table, final String[] col, final String[] colargs, final String orderedBy)
                                                                        {
                                                                            mRes = new LinkedList<>();

                                                                            mId = id;
                                                                            mMode = mode;
                                                                            mTable = table;
                                                                            mCol = col;
                                                                            mColArgs = colargs;
                                                                            mOrderedBy = orderedBy;
                                                                        }

        public static QueryDBResultList create(final long id, final int mode, final String table, final String[] col, final String[] colargs, final String orderedBy)
                                                                        {
                                                                            return new QueryDBResultList(id, mode, table, col, colargs, orderedBy);
                                                                        }

        public int                      getMode(){                          return mMode; }
        public String                   getTable(){                         return mTable; }
        public String[]                 getCols(){                          return mCol; }
        public String[]                 getColsArgs(){                      return mColArgs; }
        public String                   getOrderedBy(){                     return mOrderedBy; }
        public List<Object>             getResult(){                        return mRes; }
    }

    /**
     * An id, two strings and an arbitrary object kept together, created only through create(). The
     * ten lists of these are handed out by getTwoElementList.
     */
    public static class TwoElementList{
        public  long   mId;
        private String mEl1;
        private String mEl2;
        private Object mObj;

        private TwoElementList(final long id, final String el1, final String el2, final Object obj)
                                                                        {
                                                                            mId = id;
                                                                            mEl1 = el1;
                                                                            mEl2 = el2;
                                                                            mObj = obj;
                                                                        }

        public static TwoElementList create(final long id, final String el1, final String el2, final Object obj)
                                                                        {
                                                                            return new TwoElementList(id, el1, el2, obj);
                                                                        }

        public String                   getEl1(){                           return mEl1; }
        public String                   getEl2(){                           return mEl2; }
        public Object                   getObj(){                           return mObj; }

    }

    /**
     * Tracks one named image through three states: idle (both flags false), requested (mToLoad)
     * and loading (mLoading). Each setter sets both flags at once, so the two are never true
     * together.
     */
    public static class ImageToLoad{
        private String                  mName;
        private boolean                 mToLoad;
        private boolean                 mLoading;

        private ImageToLoad(final String name)
                                                                        {
                                                                            mName = name;
                                                                            mToLoad = false;
                                                                            mLoading = false;
                                                                        }

        public static ImageToLoad create(final String name)
                                                                        {
                                                                            return new ImageToLoad(name);
                                                                        }


        public String                   getName(){                          return mName; }
        /**
         * Request sets to-load and clears loading. setLoadingState moves from requested to
         * loading. abortLoad returns to idle, the only way out of the loading state.
         */
        public void                     setLoadRequest()                    { mToLoad = true; mLoading = false; }
        public boolean                  getLoadRequest()                    { return mToLoad; }
        public void                     setLoadingState()                   { mToLoad = false; mLoading = true; }
        public boolean                  getLoadingState()                   { return mLoading; }
        public void                     abortLoad()                         { mToLoad = false; mLoading = false; }
    }


}
