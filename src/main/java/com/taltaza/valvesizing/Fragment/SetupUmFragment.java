/*
 * Shows the unit-of-measure setup screen, where four child ListFragment instances list the
 * available flow, pressure, power and temperature units. onStart attaches the children to their
 * anchor views with list types 2 to 5, and onStop removes them again and empties the matching DB
 * lists. Repaints are driven by a handler registered with the application in onAttach. Each
 * message that still reaches the fragment calls Refresh, which rebuilds the titles and the four DB
 * lists in CompileUmList only when every child is added and mRefresh is set, and then asks each
 * child to redraw. The selection methods only raise mRefresh, so the rebuild waits for the next
 * handler message.
 */
package com.taltaza.valvesizing.Fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.taltaza.valvesizing.Application.KSBValvesizingApplication;
import com.taltaza.valvesizing.Model.DBModel;
import com.taltaza.valvesizing.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class SetupUmFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Static, so it is shared by every instance of this fragment class; onCreateView and Refresh
     * treat a null value as having no activity and skip their work.
     */
    private static Activity mActivity=null;
    /**
     * Static root view that CompileUmList searches for the title views; each onCreateView
     * overwrites it with the newest inflated layout.
     */
    private static View mFragView=null;
    private KSBValvesizingApplication app;

    /**
     * Static dirty flag: true means the titles and DB lists must be rebuilt by the next Refresh
     * that finds all children added. onStart, onStop and the selection callbacks set it, and only
     * a completed rebuild clears it.
     */
    private static boolean mRefresh=true;

    /**
     * The four children are final and reused across start/stop cycles, which is why onStop must
     * remove them before the next onStart adds them again; FragmentManager throws when asked to
     * add a fragment that is already added.
     */
    final ListFragment  mFragmentList1 = new ListFragment();
    final ListFragment  mFragmentList2 = new ListFragment();
    final ListFragment  mFragmentList3 = new ListFragment();
    final ListFragment  mFragmentList4 = new ListFragment();

    private OnFragmentInteractionListener mListener;

    public SetupUmFragment() {
    }

    /**
     * Stores both strings in the argument bundle so that onCreate can read them back; param1 later
     * becomes the action bar title in onStart.
     */
    public static SetupUmFragment newInstance(String param1, String param2) {
        SetupUmFragment fragment = new SetupUmFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup_um, container, false);
        mFragView=view;

        // Without an activity the layout is returned with no back-button listener attached.
        if (mActivity==null) return view;

        ImageButton btnBack = view.findViewById(R.id.BBack);
        btnBack.setOnClickListener((v) -> BackPress());

        return mFragView;
    }


    @Override
    public void onStart() {
        super.onStart();

        // Keeps an activity that is already stored; onAttach normally sets it before this point.
        if (mActivity == null) mActivity = getActivity();

        ((AppCompatActivity) mActivity).getSupportActionBar().setTitle(mParam1);

        // Each child gets its own argument bundle and its own transaction; listtype values 2, 3, 4
        // and 5 match the getTwoElementList indices that CompileUmList fills for flow, pressure,
        // power and temperature.
        Bundle args = new Bundle();
        args.putInt("listtype", 2);
        mFragmentList1.setArguments(args);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add( R.id.SetupUmPortataAnchPoint, mFragmentList1 ).commit();

        args = new Bundle();
        args.putInt("listtype", 3);
        mFragmentList2.setArguments(args);
        transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.SetupUmPressioneAnchPoint, mFragmentList2 ).commit();

        args = new Bundle();
        args.putInt("listtype", 4);
        mFragmentList3.setArguments(args);
        transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.SetupUmPotenzaAnchPoint, mFragmentList3 ).commit();

        args = new Bundle();
        args.putInt("listtype", 5);
        mFragmentList4.setArguments(args);
        transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.SetupUmTemperaturaAnchPoint, mFragmentList4 ).commit();

        // commit() only schedules the transactions, so the children may not be added yet; in that
        // case Refresh returns early with mRefresh still true, and a later handler message
        // performs the rebuild.
        mRefresh=true;
        Refresh();
    }


    @Override
    public void onStop() {
        super.onStop();

        // commitAllowingStateLoss is used because onStop can run after the activity has saved its
        // state, when a plain commit would throw; removing the children lets the next onStart add
        // the same instances again.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.remove( mFragmentList1 ).commitAllowingStateLoss();
        transaction = getFragmentManager().beginTransaction();
        transaction.remove(mFragmentList2).commitAllowingStateLoss();
        transaction = getFragmentManager().beginTransaction();
        transaction.remove( mFragmentList3 ).commitAllowingStateLoss();
        transaction = getFragmentManager().beginTransaction();
        transaction.remove(mFragmentList4).commitAllowingStateLoss();

        // Empties the four shared lists the children display, so no old entries remain between
        // visits; mRefresh is raised so the next start rebuilds them.
        if (app.DB!=null) {
            app.DB.getTwoElementList(2).clear();
            app.DB.getTwoElementList(3).clear();
            app.DB.getTwoElementList(4).clear();
            app.DB.getTwoElementList(5).clear();
        }

        mRefresh=true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Reports action 255 to the host, while BackPress reports 0.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.SetupUmFragmentInteraction(255);
        }
    }

    /**
     * A host that does not implement the listener fails here with a ClassCastException that names
     * the activity. After the cast, the activity and application are stored, and the handler is
     * registered so its messages start driving Refresh.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        mActivity=activity;

        app = (KSBValvesizingApplication) activity.getApplication();
        app.RegisterTimeVarHandler(mElapsedTimeVarHandler);

    }

    /**
     * Unregisters the same handler instance that onAttach registered; from here on mListener is
     * null.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

        app.UnRegisterTimeVarHandler(mElapsedTimeVarHandler);
    }

    /**
     * Guard order: no activity, any child not yet added, or nothing marked dirty each return
     * without work. Only when all checks pass are the lists rebuilt and the flag cleared, and each
     * child is then told to redraw from the new list contents.
     */
    public void Refresh() {
        if (mActivity==null) return;
        if (mFragmentList1.isAdded()==false) return;
        if (mFragmentList2.isAdded()==false) return;
        if (mFragmentList3.isAdded()==false) return;
        if (mFragmentList4.isAdded()==false) return;
        if (!mRefresh) return;

        CompileUmList();

        mRefresh=false;

        mFragmentList1.Refresh();
        mFragmentList2.Refresh();
        mFragmentList3.Refresh();
        mFragmentList4.Refresh();
    }


    /**
     * Each selection callback only marks the data dirty; the lists are rebuilt on the next
     * Refresh, not immediately.
     */
    public void umportataSelection() {
        mRefresh = true;
    }

    public void umpressioneSelection() {
        mRefresh = true;
    }

    public void umpotenzaSelection() { mRefresh = true;  }

    public void umtemperaturaSelection() {  mRefresh = true;   }


    /**
     * Receives the application's timed messages through RegisterTimeVarHandler. It holds the
     * fragment only weakly, so the handler alone does not keep a discarded fragment reachable, and
     * a cleared reference turns the message into a no-op.
     */
    private static class ElapsedTimeVarHandler extends Handler
    {
        private WeakReference<SetupUmFragment> mFragmentRef;

        public ElapsedTimeVarHandler(SetupUmFragment fragment) {
            mFragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            SetupUmFragment fragment = mFragmentRef.get();
            if (fragment != null) {
                fragment.Refresh();
            }
        }
    }

    /**
     * Created during construction, before onAttach registers it, and kept as a single instance so
     * onDetach can unregister exactly the same object.
     */
    private final ElapsedTimeVarHandler mElapsedTimeVarHandler = new ElapsedTimeVarHandler(this);

    /**
     * Each title embeds the description of the currently selected unit, read as a string resource
     * id from the DB and resolved with getString.
     */
    private void CompileUmList()
    {
        TextView TVSetupUmPortataTitle=mFragView.findViewById(R.id.TVSetupUmPortataTitle);
        String S=getString(R.string.setup_um_portata_title, getString(app.DB.getFlowUnitDescr()));
        TVSetupUmPortataTitle.setText(S);

        TextView TVSetupUmPressioneTitle=mFragView.findViewById(R.id.TVSetupUmPressioneTitle);
        S=getString(R.string.setup_um_pressione_title, getString(app.DB.getPressUnitDescr()));
        TVSetupUmPressioneTitle.setText(S);

        TextView TVSetupUmPotenzaTitle=mFragView.findViewById(R.id.TVSetupUmPotenzaTitle);
        S=getString(R.string.setup_um_potenza_title, getString(app.DB.getPowerUnitDescr()));
        TVSetupUmPotenzaTitle.setText(S);

        TextView TVSetupUmTemperaturaTitle=mFragView.findViewById(R.id.TVSetupUmTemperaturaTitle);
        S=getString(R.string.setup_um_temperatura_title, getString(app.DB.getTempUnitDescr()));
        TVSetupUmTemperaturaTitle.setText(S);

        // These lists belong to the DB and are shared with the child fragments; they are cleared
        // and refilled in place, not replaced.
        List<DBModel.TwoElementList> celemlist=app.DB.getTwoElementList(2);
        List<DBModel.TwoElementList>  spelemlist=app.DB.getTwoElementList(3);
        List<DBModel.TwoElementList>  rpelemlist=app.DB.getTwoElementList(4);
        List<DBModel.TwoElementList>  tedelemlist=app.DB.getTwoElementList(5);


        if (app.DB==null) return;

        String v;

        // Each entry's index is the list size before it is added, so flow indices run from 0 to 8
        // in display order, and only the entry matching the stored flow unit carries "unitam".
        // Example: with getMUFlow() equal to MU_FLOW_M3S, the fifth entry (index 4) is marked and
        // the other eight get an empty string.
        celemlist.clear();
        v="";   if (app.DB.getMUFlow()==DBModel.MU_FLOW_KGS) v="unitam";
        S=getString(R.string.setup_um_portata_kgs);
        celemlist.add(DBModel.TwoElementList.create(celemlist.size(), v, S, null));

        v="";   if (app.DB.getMUFlow()==DBModel.MU_FLOW_LS) v="unitam";
        S=getString(R.string.setup_um_portata_ls);
        celemlist.add(DBModel.TwoElementList.create(celemlist.size(), v, S, null));

        v="";   if (app.DB.getMUFlow()==DBModel.MU_FLOW_LM) v="unitam";
        S=getString(R.string.setup_um_portata_lmin);
        celemlist.add(DBModel.TwoElementList.create(celemlist.size(), v, S, null));

        v="";   if (app.DB.getMUFlow()==DBModel.MU_FLOW_LH) v="unitam";
        S=getString(R.string.setup_um_portata_lh);
        celemlist.add(DBModel.TwoElementList.create(celemlist.size(), v, S, null));

        v="";   if (app.DB.getMUFlow()==DBModel.MU_FLOW_M3S) v="unitam";
        S=getString(R.string.setup_um_portata_m3s);
        celemlist.add(DBModel.TwoElementList.create(celemlist.size(), v, S, null));

        v="";   if (app.DB.getMUFlow()==DBModel.MU_FLOW_M3H) v="unitam";
        S=getString(R.string.setup_um_portata_m3h);
        celemlist.add(DBModel.TwoElementList.create(celemlist.size(), v, S, null));

        v="";   if (app.DB.getMUFlow()==DBModel.MU_FLOW_GPM) v="unitam";
        S=getString(R.string.setup_um_portata_gpm);
        celemlist.add(DBModel.TwoElementList.create(celemlist.size(), v, S, null));

        v="";   if (app.DB.getMUFlow()==DBModel.MU_FLOW_IN3M) v="unitam";
        S=getString(R.string.setup_um_portata_in3min);
        celemlist.add(DBModel.TwoElementList.create(celemlist.size(), v, S, null));

        v="";   if (app.DB.getMUFlow()==DBModel.MU_FLOW_FT3M) v="unitam";
        S=getString(R.string.setup_um_portata_ft3min);
        celemlist.add(DBModel.TwoElementList.create(celemlist.size(), v, S, null));

        // ----------------------------------------------------------
        spelemlist.clear();
        // Pressure follows the same pattern with eight entries, indices 0 to 7; a stored unit that
        // matches none of these constants leaves every entry unmarked.
        v="";   if (app.DB.getMUPress()==DBModel.MU_PRESS_KPA) v="unitam";
        S=getString(R.string.setup_um_pressione_kpa);
        spelemlist.add(DBModel.TwoElementList.create(spelemlist.size(), v, S, null));

        v="";   if (app.DB.getMUPress()==DBModel.MU_PRESS_DAPA) v="unitam";
        S=getString(R.string.setup_um_pressione_dapa);
        spelemlist.add(DBModel.TwoElementList.create(spelemlist.size(), v, S, null));

        v="";   if (app.DB.getMUPress()==DBModel.MU_PRESS_BAR) v="unitam";
        S=getString(R.string.setup_um_pressione_bar);
        spelemlist.add(DBModel.TwoElementList.create(spelemlist.size(), v, S, null));

        v="";   if (app.DB.getMUPress()==DBModel.MU_PRESS_MH2O) v="unitam";
        S=getString(R.string.setup_um_pressione_mH2O);
        spelemlist.add(DBModel.TwoElementList.create(spelemlist.size(), v, S, null));

        v="";   if (app.DB.getMUPress()==DBModel.MU_PRESS_ATM) v="unitam";
        S=getString(R.string.setup_um_pressione_atm);
        spelemlist.add(DBModel.TwoElementList.create(spelemlist.size(), v, S, null));

        v="";   if (app.DB.getMUPress()==DBModel.MU_PRESS_KGCM2) v="unitam";
        S=getString(R.string.setup_um_pressione_kgcm2);
        spelemlist.add(DBModel.TwoElementList.create(spelemlist.size(), v, S, null));

        v="";   if (app.DB.getMUPress()==DBModel.MU_PRESS_PSI) v="unitam";
        S=getString(R.string.setup_um_pressione_psi);
        spelemlist.add(DBModel.TwoElementList.create(spelemlist.size(), v, S, null));

        v="";   if (app.DB.getMUPress()==DBModel.MU_PRESS_FTH2O) v="unitam";
        S=getString(R.string.setup_um_pressione_fth2o);
        spelemlist.add(DBModel.TwoElementList.create(spelemlist.size(), v, S, null));


        // ----------------------------------------------------------
        rpelemlist.clear();
        // Power has four entries, indices 0 to 3, marked the same way.
        v="";   if (app.DB.getMUPower()==DBModel.MU_POWER_KW) v="unitam";
        S=getString(R.string.setup_um_potenza_kw);
        rpelemlist.add(DBModel.TwoElementList.create(rpelemlist.size(), v, S, null));

        v="";   if (app.DB.getMUPower()==DBModel.MU_POWER_W) v="unitam";
        S=getString(R.string.setup_um_potenza_w);
        rpelemlist.add(DBModel.TwoElementList.create(rpelemlist.size(), v, S, null));

        v="";   if (app.DB.getMUPower()==DBModel.MU_POWER_KCALH) v="unitam";
        S=getString(R.string.setup_um_potenza_kcalh);
        rpelemlist.add(DBModel.TwoElementList.create(rpelemlist.size(), v, S, null));

        v="";   if (app.DB.getMUPower()==DBModel.MU_POWER_BTUH) v="unitam";
        S=getString(R.string.setup_um_potenza_btuh);
        rpelemlist.add(DBModel.TwoElementList.create(rpelemlist.size(), v, S, null));

        // ----------------------------------------------------------
        tedelemlist.clear();
        // Temperature has two entries: index 0 for MU_TEMP_C and index 1 for MU_TEMP_F.
        v="";   if (app.DB.getMUTemp()==DBModel.MU_TEMP_C) v="unitam";
        S=getString(R.string.setup_um_temperatura_c);
        tedelemlist.add(DBModel.TwoElementList.create(tedelemlist.size(), v, S, null));

        v="";   if (app.DB.getMUTemp()==DBModel.MU_TEMP_F) v="unitam";
        S=getString(R.string.setup_um_temperatura_f);
        tedelemlist.add(DBModel.TwoElementList.create(tedelemlist.size(), v, S, null));

    }

    // POINT OF COMMUNICATION TOWARDS THE MAIN ACTIVITY __________________________________________________

    public void BackPress() {
        // Wired to the BBack button in onCreateView; reports action 0 to the host.
        mListener.SetupUmFragmentInteraction(0);
    }

    //
    // Main Activity or hosting activity must implement this interface
    //
    public interface OnFragmentInteractionListener
    {
        /**
         * Hosts receive 0 from BackPress and 255 from onButtonPressed.
         */
        void SetupUmFragmentInteraction(int action);
    }
}
