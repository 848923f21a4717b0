/*
 * Shows a searchable list of valve models for one valve family, picked by the title passed as the
 * first argument. On start it attaches a child list fragment and rebuilds the shared list at index
 * 0 of app.DB's two-element lists from the current project's valve list. When that list is null,
 * it loads the valves through DBLoad. While the fragment is attached, a handler registered with
 * the application calls Refresh on each message, but Refresh rebuilds only while a static flag is
 * set. Search text is passed to the child list, and the back button reports action 0 to the host
 * activity through the listener interface.
 */
package com.taltaza.valvesizing.Fragment;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SearchView;

import androidx.appcompat.app.AppCompatActivity;

import com.taltaza.valvesizing.Application.KSBValvesizingApplication;
import com.taltaza.valvesizing.Model.DBCfr;
import com.taltaza.valvesizing.Model.DBDpcv;
import com.taltaza.valvesizing.Model.DBFobv;
import com.taltaza.valvesizing.Model.DBModel;
import com.taltaza.valvesizing.Model.DBMs;
import com.taltaza.valvesizing.Model.DBPicv;
import com.taltaza.valvesizing.Model.DBVobv;
import com.taltaza.valvesizing.R;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The host activity must implement OnFragmentInteractionListener, otherwise onAttach throws a
 * ClassCastException.
 */
public class ValvoleFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Static, so shared by every instance and kept across fragment recreation; each onCreateView
     * overwrites it with the newly inflated layout.
     */
    private static View mFragView = null;
    /**
     * Set in onAttach, and in onStart only if still null; onCreateView skips all listener wiring
     * while it is null.
     */
    private static Activity mActivity = null;
    /**
     * When true, the next Refresh rebuilds the list and then clears it; onStart and onStop set it
     * back to true.
     */
    private static boolean mRefresh = true;
    /**
     * True until the first Refresh that finds app.DB set; that Refresh forces a rebuild and clears
     * it, and onStop sets it again.
     */
    static private boolean mDisplayValvole = true;

    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;

    /**
     * Taken from the activity in onAttach; gives access to the shared DB and the handler registry.
     */
    private KSBValvesizingApplication app = null;

    /**
     * Created once per instance; the same object is added in onStart and removed in onStop, so it
     * is re-added on every start.
     */
    final ListFragment mFragmentList = new ListFragment();

    // search
    private SearchView mSearchView = null;

    /**
     * Holds the fragment only through a WeakReference, so the handler kept by the application does
     * not keep a discarded fragment reachable; once the fragment is collected, messages are
     * ignored.
     */
    private final ElapsedTimeVarHandler mElapsedTimeVarHandler = new ElapsedTimeVarHandler(this);
    private static class ElapsedTimeVarHandler extends Handler
    {
        private WeakReference<ValvoleFragment> mFragmentRef;

        public ElapsedTimeVarHandler(ValvoleFragment ValvoleFragment)
        {
            mFragmentRef = new WeakReference<>(ValvoleFragment);
        }

        /**
         * Any message, whatever its contents, triggers a Refresh of the still-reachable fragment.
         */
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            ValvoleFragment fragment = mFragmentRef.get();
            if (fragment != null)
            {
                fragment.Refresh();
            }
        }
    }

    public ValvoleFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ValvoleFragment.
     */
    public static ValvoleFragment newInstance(String param1, String param2) {
        ValvoleFragment fragment = new ValvoleFragment();
        // Arguments go into a Bundle so the framework restores them with the fragment; onCreate
        // reads them back under the same keys.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, both parameters stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mFragView = inflater.inflate(R.layout.fragment_valvole, container, false);

        // Returns the bare layout, with no search or back-button listeners, while no activity has
        // been recorded.
        if( mActivity == null ) return mFragView;

        ImageButton Button = null;

        mSearchView = mFragView.findViewById(R.id.SBValvole);
        mSearchView.setIconifiedByDefault(false);
        // Submitting clears focus and filters; each text change also filters but returns false, so
        // the SearchView's default handling still runs.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                mSearchView.clearFocus();
                return SearchInValveList(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                SearchInValveList(newText);
                return false;
            }
        });
        // Returning false lets the SearchView apply its default close behaviour.
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                return false;
            }
        });

        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchView.clearFocus();
            }
        });

        // The back button goes through BackPress, which reports action 0 to the listener.
        Button = mFragView.findViewById(R.id.BBack);
        Button.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackPress();
            }
        });

        return mFragView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The cast to AppCompatActivity requires the host to be one, because only that type
        // exposes getSupportActionBar.
        if( mActivity == null ) mActivity = getActivity();
        ((AppCompatActivity) mActivity).getSupportActionBar().setTitle(mParam1);

        // Open the list of Valves
        Bundle args = new Bundle();
        // The child list reads "listtype" from its arguments; 0 here is the same index this
        // fragment uses for app.DB.getTwoElementList.
        args.putInt("listtype", 0);
        mFragmentList.setArguments(args);
        // commit only schedules the add, so the child may not be added yet when Refresh runs
        // below.
        getFragmentManager().beginTransaction().add(R.id.ValvoleAnchPoint, mFragmentList).commit();

        // force refresh of the list
        mRefresh = true;
        // If the child is not yet added, Refresh returns early with mRefresh still true, so the
        // next handler message does the rebuild.
        Refresh();
    }

    @Override
    public void onStop() {
        super.onStop();

        // commitAllowingStateLoss is used because onStop can run after the activity state is
        // saved, and a plain commit would then throw.
        getFragmentManager().beginTransaction().remove( mFragmentList ).commitAllowingStateLoss();

        // Empties the shared list so no entries are left from this screen; together with the two
        // flags below, this makes the next start rebuild from scratch.
        if( app.DB != null) {
            app.DB.getTwoElementList(0).clear();
        }
        mDisplayValvole = true;
        mRefresh = true;
        }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends 0xFF to the listener whatever the uri; nothing is sent when no listener is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.ValvoleFragmentInteraction( 0xFF );
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface is rejected with a message naming it.
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        mActivity = activity;

        app = (KSBValvesizingApplication) activity.getApplication();
        // Registration is paired with UnRegisterTimeVarHandler in onDetach, so messages reach this
        // fragment only while it is attached.
        app.RegisterTimeVarHandler(mElapsedTimeVarHandler);

        }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        app.UnRegisterTimeVarHandler(mElapsedTimeVarHandler);
        }

    /**
     * Rebuilds the valve rows and tells the child list to redraw, but only when a rebuild is
     * pending; otherwise repeated handler messages do nothing.
     */
    public void Refresh()
    {
        if( mActivity == null ) return;
        // Rows are built only once the child list is added, so a pending rebuild waits for a later
        // call.
        if( !mFragmentList.isAdded() ) return;

        // The first call that sees a database turns a pending display into a forced rebuild; later
        // calls rely on mRefresh alone.
        if( app.DB != null ) {
            if (mDisplayValvole) {
                mRefresh = true;
                mDisplayValvole = false;
            }
        }

        if( !mRefresh ) return;

        CompileValvoleList();
        mRefresh = false;

        // The child list redraws only after the shared list has been refilled.
        mFragmentList.Refresh();
    }

    // Fills the shared view list with the valves of the current project, loading them on first use
    private void CompileValvoleList(){

        // With no database, the shared list is left untouched.
        if( app.DB == null ) return;

        // This list object belongs to app.DB; each branch clears and refills it in place, so the
        // child list sees the new rows without any list being passed to it.
        List<DBModel.TwoElementList> ViewList = app.DB.getTwoElementList(0);
        DBModel.QueryDBResultList ValveList = null;

        // The family is chosen by comparing the title with string resources; if no title matches,
        // the list keeps its previous contents.
        if( mParam1.contentEquals( getString(R.string.valve_sta_fix_title ) ) ) {

            // The project's valve list is reused when it exists; otherwise a new query is created
            // and handed to DBLoad before its results are read.
            if( app.DB.getState() == DBModel.STATE_STAFIXSIZING ) {
                ValveList = app.DB.getCurrentFixSizProjectdataSet().mValveList;
                if( ValveList == null ) {
                    ValveList = DBModel.QueryDBResultList.create(0L, 0, "fobv", null, null, "codice_tecnico" );
                    app.DB.DBLoad( ValveList );
                }
                else ValveList = app.DB.getCurrentFixSizProjectdataSet().mValveList;
            }
            else if( app.DB.getState() == DBModel.STATE_STAFIXCOMMISSIONING ) {
                ValveList = app.DB.getCurrentFixComProjectdataSet().mValveList;
                if( ValveList == null ) {
                    // The commissioning query for this family differs from the sizing one: it
                    // passes 7 and a single filter pair on the "kvs" column.
                    ValveList = DBModel.QueryDBResultList.create( 0L, 7, "fobv",  new String[]{ "kvs"},  new String[]{"999999999"}, "codice_tecnico" );
                    app.DB.DBLoad( ValveList );
                }
                else ValveList = app.DB.getCurrentFixComProjectdataSet().mValveList;
            }

            ViewList.clear();
            // The double cast through the raw List lets the result be iterated as DBFobv; it is
            // unchecked, so an element of another type fails with a ClassCastException inside the
            // loop.
            for (DBFobv item : (List<DBFobv>) (List) ValveList.getResult()) {
                // The row image name is the photo name in lower case.
                String ImageName = item.getFoto().toLowerCase(); // android need icon filename in lower letters ????!!!
                // Row text has three lines: the model, then the formatted diameter, then the
                // formatted technical code, separated by "\n".
                String Msg = ""; Msg += item.getModello() + "\n";
                Msg += getString(R.string.valve_diametro, item.getMisura()) + "\n";
                Msg += getString(R.string.valve_codicetecnico, item.getCodicetecnico());
                // ViewList.size() is read before the add, so each row gets its zero-based
                // position; the third valve gets 2.
                final DBModel.TwoElementList l = DBModel.TwoElementList.create( ViewList.size(), ImageName, Msg, item );
                ViewList.add( l );
            }
        }
        else if( mParam1.contentEquals( getString(R.string.valve_sta_var_title ) ) ) {

            // Both the sizing and commissioning states use the same query for this family, with no
            // filter.
            if( app.DB.getState() == DBModel.STATE_STAVARSIZING ) {
                ValveList = app.DB.getCurrentVarSizProjectdataSet().mValveList;
                if( ValveList == null ) {
                    ValveList = DBModel.QueryDBResultList.create( 0L, 0, "vobv",  null, null, "codice_tecnico" );
                    app.DB.DBLoad( ValveList );
                }
                else ValveList = app.DB.getCurrentVarSizProjectdataSet().mValveList;
            }
            else if( app.DB.getState() == DBModel.STATE_STAVARCOMMISSIONING ) {
                ValveList = app.DB.getCurrentVarComProjectdataSet().mValveList;
                if( ValveList == null ) {
                    ValveList = DBModel.QueryDBResultList.create( 0L, 0, "vobv",  null, null, "codice_tecnico" );
                    app.DB.DBLoad( ValveList );
                }
                else ValveList = app.DB.getCurrentVarComProjectdataSet().mValveList;
            }

            ViewList.clear();
            for (DBVobv item : (List<DBVobv>) (List) ValveList.getResult()) {
                String ImageName = item.getFoto().toLowerCase(); // android need icon filename in lower letters ????!!!
                String Msg = ""; Msg += item.getModello() + "\n";
                Msg += getString(R.string.valve_diametro, item.getMisura()) + "\n";
                Msg += getString(R.string.valve_codicetecnico, item.getCodicetecnico());
                final DBModel.TwoElementList l = DBModel.TwoElementList.create( ViewList.size(), ImageName, Msg, item );
                ViewList.add( l );
            }
        }
        else if( mParam1.contentEquals( getString(R.string.valve_sta_ms_title ) ) ) {

            if( app.DB.getState() == DBModel.STATE_STAMSSIZING ) {
                ValveList = app.DB.getCurrentMsSizProjectdataSet().mValveList;
                if( ValveList == null ) {
                    ValveList = DBModel.QueryDBResultList.create( 0L, 0, "ms",  null, null, "codice_tecnico" );
                    app.DB.DBLoad( ValveList );
                }
                else ValveList = app.DB.getCurrentMsSizProjectdataSet().mValveList;
            }
            else if( app.DB.getState() == DBModel.STATE_STAMSCOMMISSIONING ) {
                ValveList = app.DB.getCurrentMsComProjectdataSet().mValveList;
                if( ValveList == null ) {
                    ValveList = DBModel.QueryDBResultList.create( 0L, 0, "ms",  null, null, "codice_tecnico" );
                    app.DB.DBLoad( ValveList );
                }
                else ValveList = app.DB.getCurrentMsComProjectdataSet().mValveList;
            }

            ViewList.clear();
            for (DBMs item : (List<DBMs>) (List) ValveList.getResult()) {
                // For this family the image name is "m" plus the lower-cased model instead of a
                // photo name; model "AB" gives "mab".
                String ImageName = "m" + item.getModello().toLowerCase(); // android need icon filename in lower letters ????!!!
                // The text's first line here is "CIM:" followed by the model.
                String Msg = ""; Msg += "CIM:" + item.getModello() + "\n";
                Msg += getString(R.string.valve_diametro, item.getMisura()) + "\n";
                Msg += getString(R.string.valve_codicetecnico, item.getCodicetecnico());
                final DBModel.TwoElementList l = DBModel.TwoElementList.create( ViewList.size(), ImageName, Msg, item );
                ViewList.add( l );
            }
        }
        else if( mParam1.contentEquals( getString(R.string.valve_din_picv_title ) ) ) {

            if( app.DB.getState() == DBModel.STATE_DINPICVSIZING ) {
                ValveList = app.DB.getCurrentPicvSizProjectdataSet().mValveList;
                if( ValveList == null ) {
                    ValveList = DBModel.QueryDBResultList.create( 0L, 0, "picv",  null, null, "codice_tecnico" );
                    app.DB.DBLoad( ValveList );
                }
                else ValveList = app.DB.getCurrentPicvSizProjectdataSet().mValveList;
            }
            else if( app.DB.getState() == DBModel.STATE_DINPICVCOMMISSIONING ) {
                ValveList = app.DB.getCurrentPicvComProjectdataSet().mValveList;
                if( ValveList == null ) {
                    ValveList = DBModel.QueryDBResultList.create( 0L, 0, "picv",  null, null, "codice_tecnico" );
                    app.DB.DBLoad( ValveList );
                }
                else ValveList = app.DB.getCurrentPicvComProjectdataSet().mValveList;
            }

            ViewList.clear();
            for (DBPicv item : (List<DBPicv>) (List) ValveList.getResult()) {
                String ImageName = item.getFoto().toLowerCase(); // android need icon filename in lower letters ????!!!
                String Msg = ""; Msg += item.getModello() + "\n";
                Msg += getString(R.string.valve_diametro, item.getMisura()) + "\n";
                Msg += getString(R.string.valve_codicetecnico, item.getCodicetecnico());
                final DBModel.TwoElementList l = DBModel.TwoElementList.create( ViewList.size(), ImageName, Msg, item );
                ViewList.add( l );
            }
        }
        else if( mParam1.contentEquals( getString(R.string.valve_din_cfr_title ) ) ) {

            // Only the sizing state is handled for this family; in any other state ValveList is
            // null when results are read.
            if( app.DB.getState() == DBModel.STATE_DINCFRSIZING ) {
                ValveList = app.DB.getCurrentCfrSizProjectdataSet().mValveList;
                if( ValveList == null ) {
                    ValveList = DBModel.QueryDBResultList.create( 0L, 0, "cfr",  null, null, "codice_tecnico" );
                    app.DB.DBLoad( ValveList );
                }
                else ValveList = app.DB.getCurrentCfrSizProjectdataSet().mValveList;
            }

            ViewList.clear();
            for (DBCfr item : (List<DBCfr>) (List) ValveList.getResult()) {
                // As in the "ms" branch, the image name is built from the model with an "m" prefix
                // and the text starts with "CIM:".
                String ImageName = "m" + item.getModello().toLowerCase(); // android need icon filename in lower letters ????!!!
                String Msg = ""; Msg += "CIM:" + item.getModello() + "\n";
                Msg += getString(R.string.valve_diametro, item.getMisura()) + "\n";
                Msg += getString(R.string.valve_codicetecnico, item.getCodicetecnico());
                final DBModel.TwoElementList l = DBModel.TwoElementList.create( ViewList.size(), ImageName, Msg, item );
                ViewList.add( l );
            }
        }
        else if( mParam1.contentEquals( getString(R.string.valve_din_dpcv_title ) ) ) {

            // As in the "cfr" branch, only the sizing state loads valves for this family.
            if( app.DB.getState() == DBModel.STATE_DINDPCVSIZING ) {
                ValveList = app.DB.getCurrentDpcvSizProjectdataSet().mValveList;
                if( ValveList == null ) {
                    ValveList = DBModel.QueryDBResultList.create( 0L, 0, "dpcv",  null, null, "codice_tecnico" );
                    app.DB.DBLoad( ValveList );
                }
                else ValveList = app.DB.getCurrentDpcvSizProjectdataSet().mValveList;
            }

            ViewList.clear();
            for (DBDpcv item : (List<DBDpcv>) (List) ValveList.getResult()) {
                String ImageName = item.getFoto().toLowerCase(); // android need icon filename in lower letters ????!!!
                String Msg = ""; Msg += item.getModello() + "\n";
                Msg += getString(R.string.valve_diametro, item.getMisura()) + "\n";
                Msg += getString(R.string.valve_codicetecnico, item.getCodicetecnico());
                final DBModel.TwoElementList l = DBModel.TwoElementList.create( ViewList.size(), ImageName, Msg, item );
                ViewList.add( l );
            }
        }

    }

    /**
     * Passes the query unchanged to the child list and always returns true, so a submit counts as
     * handled.
     */
    private boolean SearchInValveList(String query) {
        mFragmentList.SearchInList( query );
        return true;
    }

    public void BackPress()
    {
        // Reports action 0; it relies on mListener being set, which holds only between onAttach
        // and onDetach.
        mListener.ValvoleFragmentInteraction( 0 );
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the action codes sent by this fragment: 0 from the back button and 0xFF from
         * onButtonPressed.
         */
        void ValvoleFragmentInteraction(int action);
    }
}
