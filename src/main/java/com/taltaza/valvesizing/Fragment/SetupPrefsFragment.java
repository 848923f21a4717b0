/*
 * Edits the valve-sizing preferences held in the application's shared DBModel and shows them
 * through four child ListFragments and a set of labelled edit fields. onAttach stores the host
 * activity and the application and registers a handler whose messages call Refresh. onStart adds
 * the four child lists (list types 6 to 9), resets the category to 0 and asks for a rebuild;
 * onStop removes them and empties the matching DB lists. CompilePrefsList fills those four DB
 * lists from app.DB, marks the selected rows with "preferenze" and sets the edit fields. The
 * public selection methods write the user's choice into app.DB and then rebuild, and the static
 * flags mRefresh and mPrefsN coordinate them.
 */
package com.taltaza.valvesizing.Fragment;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.taltaza.valvesizing.Application.KSBValvesizingApplication;
import com.taltaza.valvesizing.Model.DBModel;
import com.taltaza.valvesizing.Model.DBModel.TwoElementList;
import com.taltaza.valvesizing.R;
import com.taltaza.valvesizing.VL.VLUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class SetupPrefsFragment extends Fragment {

    /**
     * Static, so every instance shares one root view. CompilePrefsList finds all its widgets
     * through the most recently inflated layout rather than through getView().
     */
    private static View mFragView;

    /**
     * Static host activity, set in onAttach and again in onStart if still null. It is used for
     * keyboard dismissal and the action bar title, and several methods return early while it is
     * null.
     */
    private static Activity mActivity = null;

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Host callback, set in onAttach and cleared in onDetach; BackPress and onButtonPressed report
     * through it.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Comes from newInstance's arguments; onStart uses it as the action bar title.
     */
    private String mParam1;
    private String mParam2;

    /**
     * One child list per DBModel list type: 6 holds the category rows, 7 the first-choice models,
     * 8 the second-choice models and 9 the fluids. The same four instances are added in every
     * onStart and removed in every onStop.
     */
    final ListFragment mFragmentList1 = new ListFragment();
    final ListFragment mFragmentList2 = new ListFragment();
    final ListFragment mFragmentList3 = new ListFragment();
    final ListFragment mFragmentList4 = new ListFragment();

    /**
     * Static dirty flag: true means the next Refresh must rebuild the lists. Refresh clears it
     * after rebuilding; onStart, onStop and every selection method set it again.
     */
    private static boolean mRefresh = true;

    /**
     * Static index of the selected preference category, 0 to 3, matching the four rows
     * CompilePrefsList puts in list 6. It decides which app.DB getters and setters the other
     * methods use, and onStart resets it to 0.
     */
    private static int mPrefsN = 0;

    /**
     * Application object that owns the shared DBModel. It is assigned in onAttach, so every method
     * that reaches app.DB expects the fragment to be attached already.
     */
    private KSBValvesizingApplication app;

    public SetupPrefsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SetupPrefsFragment.
     */
    public static SetupPrefsFragment newInstance(String param1, String param2) {
        SetupPrefsFragment fragment = new SetupPrefsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copies the two arguments only when an arguments bundle exists. A fragment built with the
     * bare constructor keeps both as null, and onStart then sets a null title.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Inflates the layout, keeps it in the static mFragView and wires the four edit fields and the
     * back button. If mActivity is still null, the bare view is returned with no listeners, and
     * the pressure-unit labels keep their layout text.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_setup_prefs, container, false);

        mFragView = rootView;

        if ( mActivity == null ) {
            return mFragView;
        }

        final EditText tfprimascelta = mFragView.findViewById(R.id.TFSetupPrefsPrimaScelta);

        // Fields start empty; CompilePrefsList fills them from app.DB once all four child lists
        // have been added.
        tfprimascelta.setText("");

        tfprimascelta.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_MASK_ACTION keeps only the action bits of actionId, so any explicit editor
                // action such as Done or Next enters here. Returning true consumes it, so the
                // default handling for that action does not run.
                if ((actionId & EditorInfo.IME_MASK_ACTION) != 0) {

                    try {
                        String t = v.getText().toString();
                        // Only the displayed text is upper-cased. This listener writes nothing to
                        // app.DB; the stored first choice changes only through setPrimaScelta.
                        tfprimascelta.setText(t.toUpperCase());
                        VLUtils.KbdDismiss(mActivity);
                    } catch ( NumberFormatException e ) {
                    }

                    return true;
                }
                // Return true if you have consumed the action, else false.
                return (actionId & EditorInfo.IME_ACTION_NONE) != 0;
            }
        });

        final EditText tfsecondascelta = mFragView.findViewById(R.id.TFSetupPrefsSecondaScelta);

        tfsecondascelta.setText("");

        tfsecondascelta.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId & EditorInfo.IME_MASK_ACTION) != 0) {

                    try {
                        String t = v.getText().toString();
                        // As for the first choice, only the text shown in the field is changed;
                        // setSecondaScelta is what stores a second choice.
                        tfsecondascelta.setText(t.toUpperCase());
                        VLUtils.KbdDismiss(mActivity);
                    } catch ( NumberFormatException e ) {
                    }

                    return true;
                }
                // Return true if you have consumed the action, else false.
                return (actionId & EditorInfo.IME_ACTION_NONE) != 0;
            }
        });

        final EditText tfdpmin = mFragView.findViewById(R.id.TFSetupPrefsDpmin);

        tfdpmin.setText("");

        tfdpmin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId & EditorInfo.IME_MASK_ACTION) != 0) {

                    try {
                        String t = v.getText().toString();
                        // setDpmin parses with Float.parseFloat, so text such as "abc" or ""
                        // throws NumberFormatException. The throw skips both the store and the
                        // keyboard dismissal below, keeping the old DB value and the typed text.
                        // Example: "0.25" stores 0.25f, but only while mPrefsN is 0.
                        setDpmin(t);
                        VLUtils.KbdDismiss(mActivity);
                    } catch ( NumberFormatException e ) {
                    }

                    return true;
                }
                // Return true if you have consumed the action, else false.
                return (actionId & EditorInfo.IME_ACTION_NONE) != 0;
            }
        });

        final TextView tvdpmin = mFragView.findViewById(R.id.TVSetupPrefsDpmin);
        // getString is called with the value from getPressUnitDescr, so that value is a string
        // resource id. Its text is put into the label's format string, and the maximum label below
        // is built the same way.
        tvdpmin.setText(getString(R.string.setup_prefs_dpmin_title, getString(app.DB.getPressUnitDescr())));

        final EditText tfdpmax = mFragView.findViewById(R.id.TFSetupPrefsDpmax);

        tfdpmax.setText("");

        tfdpmax.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId & EditorInfo.IME_MASK_ACTION) != 0) {

                    try {
                        String t = v.getText().toString();
                        // Same rule as the minimum field: a parse failure skips both storing and
                        // keyboard dismissal, and a value is stored only for category 0.
                        setDpmax(t);
                        VLUtils.KbdDismiss(mActivity);
                    } catch ( NumberFormatException e ) {
                    }

                    return true;
                }
                // Return true if you have consumed the action, else false.
                return (actionId & EditorInfo.IME_ACTION_NONE) != 0;
            }
        });

        final TextView tvdpmax = mFragView.findViewById(R.id.TVSetupPrefsDpmax);
        tvdpmax.setText(getString(R.string.setup_prefs_dpmax_title, getString(app.DB.getPressUnitDescr())));

        final ImageButton backBtn = mFragView.findViewById(R.id.BBack);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back reports interaction type 0 to the host through BackPress.
                BackPress();
            }
        });

        return mFragView;
    }

    /**
     * Each start adds the four child lists, passing each its DB list type under "listtype", then
     * selects category 0 and requests a rebuild. The types 6 to 9 must match the getTwoElementList
     * indices used in CompilePrefsList and onStop.
     */
    @Override
    public void onStart() {
        super.onStart();

        if ( mActivity == null ) {
            // onAttach normally sets this already; this only fills the static when it is still
            // null.
            mActivity = getActivity();
        }

        ((AppCompatActivity)mActivity).getSupportActionBar().setTitle(mParam1);

        final Bundle arguments1 = new Bundle();
        arguments1.putInt("listtype", 6);

        mFragmentList1.setArguments(arguments1);

        // commit only schedules the transaction, so this child is not yet added when Refresh runs
        // at the end of this method.
        getFragmentManager().beginTransaction()
                .add(R.id.SetupPrefsAnchPoint, mFragmentList1)
                .commit();

        final Bundle arguments2 = new Bundle();
        arguments2.putInt("listtype", 7);

        mFragmentList2.setArguments(arguments2);

        getFragmentManager().beginTransaction()
                .add(R.id.SetupPrefs1AnchPoint, mFragmentList2)
                .commit();

        final Bundle arguments3 = new Bundle();
        arguments3.putInt("listtype", 8);

        mFragmentList3.setArguments(arguments3);

        getFragmentManager().beginTransaction()
                .add(R.id.SetupPrefs2AnchPoint, mFragmentList3)
                .commit();

        final Bundle arguments4 = new Bundle();
        arguments4.putInt("listtype", 9);

        mFragmentList4.setArguments(arguments4);

        getFragmentManager().beginTransaction()
                .add(R.id.SetupFluidoAnchPoint, mFragmentList4)
                .commit();

        // Every start shows category 0, whatever category was selected before the fragment
        // stopped.
        mPrefsN = 0;

        mRefresh = true;

        // Usually returns early because the commits above have not run yet. mRefresh stays true,
        // so the first handler-driven Refresh after the children are added does the rebuild.
        Refresh();
    }

    @Override
    public void onStop() {
        super.onStop();

        // commitAllowingStateLoss is used because, by onStop, the activity state may already be
        // saved, and commit would then throw IllegalStateException.
        getFragmentManager().beginTransaction()
                .remove(mFragmentList1).commitAllowingStateLoss();

        getFragmentManager().beginTransaction()
                .remove(mFragmentList2).commitAllowingStateLoss();

        getFragmentManager().beginTransaction()
                .remove(mFragmentList3).commitAllowingStateLoss();

        getFragmentManager().beginTransaction()
                .remove(mFragmentList4).commitAllowingStateLoss();

        // Empties the same four lists CompilePrefsList fills, so a restarted fragment never shows
        // rows from the previous session before its first rebuild.
        if ( app.DB != null ) {
            app.DB.getTwoElementList(6).clear();
            app.DB.getTwoElementList(7).clear();
            app.DB.getTwoElementList(8).clear();
            app.DB.getTwoElementList(9).clear();
        }

        // Makes the first Refresh after the next start rebuild the lists, even if one had just
        // completed.
        mRefresh = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends interaction type 255 to the host, but only while a listener is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.SetupPrefsFragmentInteraction(255);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement OnFragmentInteractionListener; any other host fails
        // attachment with a ClassCastException that names the activity.
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        mActivity = activity;

        app = (KSBValvesizingApplication) activity.getApplication();

        // Paired with UnRegisterTimeVarHandler in onDetach, using the same handler instance, so
        // the app is given the handler only between attach and detach.
        app.RegisterTimeVarHandler(mElapsedTimeVarHandler);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mListener = null;

        app.UnRegisterTimeVarHandler(mElapsedTimeVarHandler);
    }

    /**
     * Rebuilds only when three conditions hold: an activity is set, all four children are added
     * and a rebuild is pending. For example, the call at the end of onStart runs before the
     * commits execute and returns at the second guard. A later handler message finds the children
     * added, rebuilds and clears mRefresh, and messages after that return at the third guard.
     */
    public void Refresh() {
        if ( mActivity == null ) {
            return;
        }

        // The child lists must be attached before their Refresh can show new data. Because
        // onStart's adds are committed asynchronously, early calls return here with mRefresh still
        // true.
        if ( !mFragmentList1.isAdded() ||  !mFragmentList2.isAdded() || !mFragmentList3.isAdded() || !mFragmentList4.isAdded() ) {
            return;
        }

        if ( !mRefresh ) {
            return;
        }

        CompilePrefsList();

        // Cleared only after CompilePrefsList has run, so calls that failed an earlier guard keep
        // the rebuild pending.
        mRefresh = false;

        mFragmentList1.Refresh();
        mFragmentList2.Refresh();
        mFragmentList3.Refresh();
        mFragmentList4.Refresh();
    }

    /**
     * The index should be 0 to 3, the row positions of list 6. Any other value leaves lists 7 and
     * 8 and the model fields as they were, and marks no category row. The lists are rebuilt and
     * refreshed directly, but mRefresh stays true, so the next Refresh rebuilds once more.
     */
    public void prefsPrefsSelection(int index) {
        mPrefsN = index;

        mRefresh = true;

        CompilePrefsList();

        mFragmentList1.Refresh();
        mFragmentList2.Refresh();
        mFragmentList3.Refresh();
        mFragmentList4.Refresh();
    }

    /**
     * Changes nothing itself. It rebuilds so list 9 marks whatever fluid app.DB.getFluid now
     * returns, and like the other selection methods it leaves mRefresh true.
     */
    public void prefsFluidSelection() {

        mRefresh = true;

        CompilePrefsList();

        mFragmentList1.Refresh();
        mFragmentList2.Refresh();
        mFragmentList3.Refresh();
        mFragmentList4.Refresh();
    }

    /**
     * Refills the four shared DB lists in place and updates the edit fields for the current
     * category. Each row's first value is the list size before it is added, so rows are numbered
     * 0, 1, 2 and so on. A row's selection value is "preferenze" when it matches the current state
     * and "" otherwise. The children read these lists when their Refresh is called afterwards.
     */
    private void CompilePrefsList()
    {
        final List<DBModel.TwoElementList> LStringLeft = app.DB.getTwoElementList(6);
        final List<DBModel.TwoElementList> LStringLeftPrima = app.DB.getTwoElementList(7);
        final List<DBModel.TwoElementList> LStringLeftSeconda = app.DB.getTwoElementList(8);
        final List<DBModel.TwoElementList> LStringFluido = app.DB.getTwoElementList(9);

        DBModel DB = app.DB;

        if (DB == null) {
            return;
        }

        String sel;
        String descr;

        // List 6 always gets four category rows, and only the row at position mPrefsN is marked.
        // Example: with mPrefsN 2 the selection values are "", "", "preferenze", "".
        LStringLeft.clear();

        if ( mPrefsN == 0 ) {
            sel = "preferenze";
        } else {
            sel = "";
        }

        descr = getString(R.string.setup_prefs_elenco_stafix);

        LStringLeft.add(TwoElementList.create(LStringLeft.size(), sel, descr, null));

        if ( mPrefsN == 1 ) {
            sel = "preferenze";
        } else {
            sel = "";
        }

        descr = getString(R.string.setup_prefs_elenco_stavar);

        LStringLeft.add(TwoElementList.create(LStringLeft.size(),sel, descr, null));

        if ( mPrefsN == 2 ) {
            sel = "preferenze";
        } else {
            sel = "";
        }

        descr = getString(R.string.setup_prefs_elenco_dinpicv);

        LStringLeft.add(TwoElementList.create(LStringLeft.size(),sel, descr, null));

        if ( mPrefsN == 3 ) {
            sel = "preferenze";
        } else {
            sel = "";
        }

        descr = getString(R.string.setup_prefs_elenco_dindpcv);

        LStringLeft.add(TwoElementList.create(LStringLeft.size(),sel, descr, null));

        // Lists 7 and 8 are rebuilt only for mPrefsN 0 to 3; with any other value they keep their
        // previous rows.
        if ( mPrefsN == 0 ) {
            LStringLeftPrima.clear();

            // Category 0 offers one option, and it is marked in both lists without reading the
            // stored StaFix models.
            descr = "BOA-Control SBV";

            LStringLeftPrima.add(TwoElementList.create(LStringLeftPrima.size(), "preferenze", descr, null));

            LStringLeftSeconda.clear();

            descr = "BOA-Control SBV";

            LStringLeftSeconda.add(TwoElementList.create(LStringLeftSeconda.size(), "preferenze", descr, null));
        } else if ( mPrefsN == 1 ) {
            LStringLeftPrima.clear();

            // compareTo returning 0 is an exact, case-sensitive match. If the stored first model
            // equals the second option string, the four rows get "", "preferenze", "", ""; a
            // stored value matching no option leaves all four unmarked.
            if ( app.DB.getStaVarModelloFirst().compareTo("BOA-Control") == 0 ) {
                sel = "preferenze";
            } else {
                sel = "";
            }

            descr = "BOA-Control";

            LStringLeftPrima.add(TwoElementList.create(LStringLeftPrima.size(), sel, descr, null));

            if ( app.DB.getStaVarModelloFirst().compareTo("BOA-Control IMS") == 0 ) {
                sel = "preferenze";
            } else {
                sel = "";
            }

            descr = "BOA-Control IMS";

            LStringLeftPrima.add(TwoElementList.create(LStringLeftPrima.size(), sel, descr, null));

            if ( app.DB.getStaVarModelloFirst().compareTo("BOA-Control EKB") == 0 ) {
                sel = "preferenze";
            } else {
                sel = "";
            }

            descr = "BOA-Control EKB";

            LStringLeftPrima.add(TwoElementList.create(LStringLeftPrima.size(), sel, descr, null));

            if ( app.DB.getStaVarModelloFirst().compareTo("BOA-Control IMS EKB") == 0 ) {
                sel = "preferenze";
            } else {
                sel = "";
            }

            descr = "BOA-Control IMS EKB";

            LStringLeftPrima.add(TwoElementList.create(LStringLeftPrima.size(), sel, descr, null));

            LStringLeftSeconda.clear();

            // List 8 is built the same way from the stored second model, so the two lists can mark
            // different rows.
            if ( app.DB.getStaVarModelloSecond().compareTo("BOA-Control") == 0 ) {
                sel = "preferenze";
            } else {
                sel = "";
            }

            descr = "BOA-Control";

            LStringLeftSeconda.add(TwoElementList.create(LStringLeftSeconda.size(), sel, descr, null));

            if ( app.DB.getStaVarModelloSecond().compareTo("BOA-Control IMS") == 0 ) {
                sel = "preferenze";
            } else {
                sel = "";
            }

            descr = "BOA-Control IMS";

            LStringLeftSeconda.add(TwoElementList.create(LStringLeftSeconda.size(), sel, descr, null));

            if ( app.DB.getStaVarModelloSecond().compareTo("BOA-Control EKB") == 0 ) {
                sel = "preferenze";
            } else {
                sel = "";
            }

            descr = "BOA-Control EKB";

            LStringLeftSeconda.add(TwoElementList.create(LStringLeftSeconda.size(), sel, descr, null));

            if ( app.DB.getStaVarModelloSecond().compareTo("BOA-Control IMS EKB") == 0 ) {
                sel = "preferenze";
            } else {
                sel = "";
            }

            descr = "BOA-Control IMS EKB";

            LStringLeftSeconda.add(TwoElementList.create(LStringLeftSeconda.size(), sel, descr, null));
        } else if ( mPrefsN == 2 ) {
            // Categories 2 and 3 offer two options each, in the order that setPrimaScelta and
            // setSecondaScelta map to indices 0 and 1.
            LStringLeftPrima.clear();

            if ( app.DB.getDinPICVModelloFirst().compareTo("BOA-Control PIC-LF") == 0 ) {
                sel = "preferenze";
            } else {
                sel = "";
            }

            descr = "BOA-Control PIC-LF";

            LStringLeftPrima.add(TwoElementList.create(LStringLeftPrima.size(), sel, descr, null));

            if ( app.DB.getDinPICVModelloFirst().compareTo("BOA-Control PIC-HF") == 0 ) {
                sel = "preferenze";
            } else {
                sel = "";
            }

            descr = "BOA-Control PIC-HF";

            LStringLeftPrima.add(TwoElementList.create(LStringLeftPrima.size(), sel, descr, null));

            LStringLeftSeconda.clear();

            if ( app.DB.getDinPICVModelloSecond().compareTo("BOA-Control PIC-LF") == 0 ) {
                sel = "preferenze";
            } else {
                sel = "";
            }

            descr = "BOA-Control PIC-LF";

            LStringLeftSeconda.add(TwoElementList.create(LStringLeftSeconda.size(), sel, descr, null));

            if ( app.DB.getDinPICVModelloSecond().compareTo("BOA-Control PIC-HF") == 0 ) {
                sel = "preferenze";
            } else {
                sel = "";
            }

            descr = "BOA-Control PIC-HF";

            LStringLeftSeconda.add(TwoElementList.create(LStringLeftSeconda.size(), sel, descr, null));
        } else if ( mPrefsN == 3 ) {
            LStringLeftPrima.clear();

            if ( app.DB.getDinDPCVModelloFirst().compareTo("BOA-Control DPR-LP") == 0 ) {
                sel = "preferenze";
            } else {
                sel = "";
            }

            descr = "BOA-Control DPR-LP";

            LStringLeftPrima.add(TwoElementList.create(LStringLeftPrima.size(), sel, descr, null));

            if ( app.DB.getDinDPCVModelloFirst().compareTo("BOA-Control DPR-HP") == 0 ) {
                sel = "preferenze";
            } else {
                sel = "";
            }

            descr = "BOA-Control DPR-HP";

            LStringLeftPrima.add(TwoElementList.create(LStringLeftPrima.size(), sel, descr, null));

            LStringLeftSeconda.clear();

            if ( app.DB.getDinDPCVModelloSecond().compareTo("BOA-Control DPR-LP") == 0 ) {
                sel = "preferenze";
            } else {
                sel = "";
            }

            descr = "BOA-Control DPR-LP";

            LStringLeftSeconda.add(TwoElementList.create(LStringLeftSeconda.size(), sel, descr, null));

            if ( app.DB.getDinDPCVModelloSecond().compareTo("BOA-Control DPR-HP") == 0 ) {
                sel = "preferenze";
            } else {
                sel = "";
            }

            descr = "BOA-Control DPR-HP";

            LStringLeftSeconda.add(TwoElementList.create(LStringLeftSeconda.size(), sel, descr, null));
        }

        // The fluid list always has six rows, built whatever the category. The row whose DBModel
        // fluid constant equals getFluid is marked; a value matching none of the six marks no row.
        LStringFluido.clear();

        if ( app.DB.getFluid() == DBModel.FLUID_H2O ) {
            sel = "preferenze";
        } else {
            sel = "";
        }

        descr = getString(R.string.setup_prefs_fluido_acqua);

        LStringFluido.add(TwoElementList.create(LStringFluido.size(), sel, descr, null));

        if ( app.DB.getFluid() == DBModel.FLUID_H2O_GLICOLE10 ) {
            sel = "preferenze";
        } else {
            sel = "";
        }

        descr = getString(R.string.setup_prefs_fluido_acquaglicole10);

        LStringFluido.add(TwoElementList.create(LStringFluido.size(), sel, descr, null));

        if ( app.DB.getFluid() == DBModel.FLUID_H2O_GLICOLE20 ) {
            sel = "preferenze";
        } else {
            sel = "";
        }

        descr = getString(R.string.setup_prefs_fluido_acquaglicole20);

        LStringFluido.add(TwoElementList.create(LStringFluido.size(), sel, descr, null));

        if ( app.DB.getFluid() == DBModel.FLUID_H2O_GLICOLE30 ) {
            sel = "preferenze";
        } else {
            sel = "";
        }

        descr = getString(R.string.setup_prefs_fluido_acquaglicole30);

        LStringFluido.add(TwoElementList.create(LStringFluido.size(), sel, descr, null));

        if ( app.DB.getFluid() == DBModel.FLUID_H2O_GLICOLE40 ) {
            sel = "preferenze";
        } else {
            sel = "";
        }

        descr = getString(R.string.setup_prefs_fluido_acquaglicole40);

        LStringFluido.add(TwoElementList.create(LStringFluido.size(), sel, descr, null));

        if ( app.DB.getFluid() == DBModel.FLUID_H2O_GLICOLE50 ) {
            sel = "preferenze";
        } else {
            sel = "";
        }

        descr = getString(R.string.setup_prefs_fluido_acquaglicole50);

        LStringFluido.add(TwoElementList.create(LStringFluido.size(), sel, descr, null));

        final TextView tvprimascelta = mFragView.findViewById(R.id.TVSetupPrefsPrimaScelta);
        final EditText tfprimascelta = mFragView.findViewById(R.id.TFSetupPrefsPrimaScelta);
        final TextView tvsecondascelta = mFragView.findViewById(R.id.TVSetupPrefsSecondaScelta);
        final EditText tfsecondascelta = mFragView.findViewById(R.id.TFSetupPrefsSecondaScelta);
        final TextView tvdpmin = mFragView.findViewById(R.id.TVSetupPrefsDpmin);
        final EditText tfdpmin = mFragView.findViewById(R.id.TFSetupPrefsDpmin);
        final TextView tvdpmax = mFragView.findViewById(R.id.TVSetupPrefsDpmax);
        final EditText tfdpmax = mFragView.findViewById(R.id.TFSetupPrefsDpmax);

        // The model edit fields are hidden for every category while their labels stay visible. The
        // pressure min and max label-field pairs are shown only for category 0.
        if ( mPrefsN == 0 ) {
            tvprimascelta.setVisibility(View.VISIBLE);
            tfprimascelta.setVisibility(View.INVISIBLE);
            tvsecondascelta.setVisibility(View.VISIBLE);
            tfsecondascelta.setVisibility(View.INVISIBLE);
            tvdpmin.setVisibility(View.VISIBLE);
            tfdpmin.setVisibility(View.VISIBLE);
            tvdpmax.setVisibility(View.VISIBLE);
            tfdpmax.setVisibility(View.VISIBLE);
        } else {
            tvprimascelta.setVisibility(View.VISIBLE);
            tfprimascelta.setVisibility(View.INVISIBLE);
            tvsecondascelta.setVisibility(View.VISIBLE);
            tfsecondascelta.setVisibility(View.INVISIBLE);
            tvdpmin.setVisibility(View.INVISIBLE);
            tfdpmin.setVisibility(View.INVISIBLE);
            tvdpmax.setVisibility(View.INVISIBLE);
            tfdpmax.setVisibility(View.INVISIBLE);
        }

        // The fields are refilled from app.DB on every rebuild, which overwrites text that was
        // typed but not yet confirmed with an editor action. Float.toString turns 0.5f into "0.5".
        // For an mPrefsN outside 0 to 3, no field text is changed.
        if ( mPrefsN == 0 ) {
            tfprimascelta.setText(app.DB.getStaFixModelloFirst());
            tfsecondascelta.setText(app.DB.getStaFixModelloSecond());
            tfdpmin.setText(Float.toString(app.DB.getStaFixDpMin()));
            tfdpmax.setText(Float.toString(app.DB.getStaFixDpMax()));
        } else if ( mPrefsN == 1 ) {
            tfprimascelta.setText(app.DB.getStaVarModelloFirst());
            tfsecondascelta.setText(app.DB.getStaVarModelloSecond());
        } else if ( mPrefsN == 2 ) {
            tfprimascelta.setText(app.DB.getDinPICVModelloFirst());
            tfsecondascelta.setText(app.DB.getDinPICVModelloSecond());
        } else if ( mPrefsN == 3 ) {
            tfprimascelta.setText(app.DB.getDinDPCVModelloFirst());
            tfsecondascelta.setText(app.DB.getDinDPCVModelloSecond());
        }
    }

    /**
     * Maps index to the option string at that position in list 7 and stores it as the current
     * category's first choice, then rebuilds. An index with no matching option stores "". Example:
     * with mPrefsN 1, index 2 stores the third string through setStaVarModelloFirst, and the
     * rebuild then marks row 2 of list 7.
     */
    public void setPrimaScelta(int index) {

        String sel;

        if ( mPrefsN == 0 ) {

            sel = "";

            if ( index == 0 ) {
                sel = "BOA-Control SBV";
            }

            app.DB.setStaFixModelloFirst(sel);
        } else if ( mPrefsN == 1 ) {

            sel = "";

            if ( index == 0 ) {
                sel = "BOA-Control";
            } else if ( index == 1 ) {
                sel = "BOA-Control IMS";
            } else if ( index == 2 ) {
                sel = "BOA-Control EKB";
            } else if ( index == 3 ) {
                sel = "BOA-Control IMS EKB";
            }

            app.DB.setStaVarModelloFirst(sel);
        } else if ( mPrefsN == 2 ) {

            sel = "";

            if ( index == 0 ) {
                sel = "BOA-Control PIC-LF";
            } else if ( index == 1 ) {
                sel = "BOA-Control PIC-HF";
            }

            app.DB.setDinPICVModelloFirst(sel);
        } else if ( mPrefsN == 3 ) {

            sel = "";

            if ( index == 0 ) {
                sel = "BOA-Control DPR-LP";
            } else if ( index == 1 ) {
                sel = "BOA-Control DPR-HP";
            }

            app.DB.setDinDPCVModelloFirst(sel);
        }

        mRefresh = true;

        CompilePrefsList();

        mFragmentList1.Refresh();
        mFragmentList2.Refresh();
        mFragmentList3.Refresh();
        mFragmentList4.Refresh();
    }

    /**
     * Mirror of setPrimaScelta for the second choice: index positions follow list 8's rows, and an
     * unmatched index stores "" for the current category.
     */
    public void setSecondaScelta(int index) {

        String sel;

        if ( mPrefsN == 0 ) {

            sel = "";

            if ( index == 0 ) {
                sel = "BOA-Control SBV";
            }

            app.DB.setStaFixModelloSecond(sel);
        } else if ( mPrefsN == 1 ) {

            sel = "";

            if ( index == 0 ) {
                sel = "BOA-Control";
            } else if ( index == 1 ) {
                sel = "BOA-Control IMS";
            } else if ( index == 2 ) {
                sel = "BOA-Control EKB";
            } else if ( index == 3 ) {
                sel = "BOA-Control IMS EKB";
            }

            app.DB.setStaVarModelloSecond(sel);
        } else if ( mPrefsN == 2 ) {

            sel = "";

            if ( index == 0 ) {
                sel = "BOA-Control PIC-LF";
            } else if ( index == 1 ) {
                sel = "BOA-Control PIC-HF";
            }

            app.DB.setDinPICVModelloSecond(sel);
        } else if ( mPrefsN == 3 ) {

            sel = "";

            if ( index == 0 ) {
                sel = "BOA-Control DPR-LP";
            } else if ( index == 1 ) {
                sel = "BOA-Control DPR-HP";
            }

            app.DB.setDinDPCVModelloSecond(sel);
        }

        mRefresh = true;

        CompilePrefsList();

        mFragmentList1.Refresh();
        mFragmentList2.Refresh();
        mFragmentList3.Refresh();
        mFragmentList4.Refresh();
    }

    /**
     * Stores a minimum only for category 0; other categories ignore the call. An unparsable string
     * throws NumberFormatException to the caller; the editor listener in onCreateView catches it.
     */
    public void setDpmin(String strDp) {

        if ( mPrefsN == 0 ) {
            app.DB.setStaFixDpMin(Float.parseFloat(strDp));
        }
    }

    /**
     * Same rule as setDpmin, for the maximum: category 0 only, with parse errors passed to the
     * caller.
     */
    public void setDpmax(String strDp) {

        if ( mPrefsN == 0 ) {
            app.DB.setStaFixDpMax(Float.parseFloat(strDp));
        }
    }

    /**
     * Reports interaction type 0 to the host, so it expects an attached listener.
     */
    public void BackPress() {
        mListener.SetupPrefsFragmentInteraction(0);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * The codes this class sends are 0 from BackPress and 255 from onButtonPressed.
         */
        void SetupPrefsFragmentInteraction(int type);
    }

    /**
     * Created along with the fragment; the same instance is registered in onAttach and
     * unregistered in onDetach.
     */
    private final SetupPrefsFragment.ElapsedTimeVarHandler mElapsedTimeVarHandler =
            new SetupPrefsFragment.ElapsedTimeVarHandler(this);

    /**
     * Static nested class that holds the fragment through a WeakReference, so queued messages do
     * not keep a discarded fragment reachable. Any message, whatever its contents, triggers
     * Refresh, which does nothing unless a rebuild is pending.
     */
    private static class ElapsedTimeVarHandler extends Handler {
        private WeakReference<SetupPrefsFragment> mFragmentRef;

        public ElapsedTimeVarHandler(SetupPrefsFragment fragmentRef) {
            mFragmentRef = new WeakReference<>(fragmentRef);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            SetupPrefsFragment fragment = mFragmentRef.get();

            // The reference is empty once the fragment has been garbage collected, and the message
            // is then ignored.
            if (fragment != null) {
                fragment.Refresh();
            }
        }
    }
}
