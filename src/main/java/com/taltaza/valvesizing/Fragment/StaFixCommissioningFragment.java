/*
 * Runs the commissioning screen for a fixed valve: the user types a differential pressure, picks a
 * valve model through the host activity, and sees the computed output flow. Confirming a pressure
 * parses it into mdP and passes it, together with the current valve, to the DB's commissioning
 * selection. A handler registered with the application calls Refresh on its messages. Refresh
 * takes the DB's current project data set once its mComplete flag is set and then redraws the
 * valve name, photo, codes and output flow. Buttons report actions 0, 1 and 2 to the host through
 * OnFragmentInteractionListener.
 */
package com.taltaza.valvesizing.Fragment;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.taltaza.valvesizing.Application.KSBValvesizingApplication;
import com.taltaza.valvesizing.Model.DBFobv;
import com.taltaza.valvesizing.Model.DBModel;
import com.taltaza.valvesizing.R;
import com.taltaza.valvesizing.VL.VLUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class StaFixCommissioningFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private static Activity mActivity=null;
    private static View mFragView=null;
    private KSBValvesizingApplication app;

    /**
     * Differential pressure entered by the user, in the unit named by TVFixComDeltapUM; it starts
     * at 0, and while it is 0 ModelloPress does nothing.
     */
    private float mdP;
    private boolean mSetDefault=false;

    /**
     * Static dirty flag: Refresh redraws only while it is true and clears it afterwards.
     */
    private static boolean mRefresh=true;
    /**
     * Read from the DB in onAttach, and read again in Refresh when the DB reports it complete; a
     * null set, or one with mValid false, shows the "none selected" state.
     */
    private DBModel.StaFixProjectDataSet mProjectDataSet=null;

    private OnFragmentInteractionListener mListener;



    public StaFixCommissioningFragment() {
        mSetDefault=true;
    }

    public static StaFixCommissioningFragment newInstance(String param1, String param2) {
        StaFixCommissioningFragment fragment = new StaFixCommissioningFragment();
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
        View view = inflater.inflate(R.layout.fragment_sta_fix_commiss, container, false);
        mFragView=view;

        if (mSetDefault) {
            mSetDefault=false;
        }

        ImageButton BBack=view.findViewById(R.id.BBack);
        BBack.setOnClickListener((v) -> BackPress());

        // Sizing stays enabled and opaque while Commissioning is disabled and half transparent, so
        // this screen appears as the active one of the two.
        Button BSizing =mFragView.findViewById(R.id.BSizing);
        BSizing.setOnClickListener((v) -> SizingPress());
        BSizing.setEnabled(true);
        BSizing.setAlpha(1);

        Button BCommissioning =mFragView.findViewById(R.id.BCommissioning);
        BCommissioning.setEnabled(false);
        BCommissioning.setAlpha((float)0.5);

        ImageButton BFixComModello=mFragView.findViewById(R.id.BFixComModello);
        BFixComModello.setOnClickListener((v) -> ModelloPress());

        EditText TFFixComDeltap=mFragView.findViewById(R.id.TFFixComDeltap);
        // Values are formatted with Locale.GERMANY, so the field shows a comma as the decimal
        // separator.
        TFFixComDeltap.setText(String.format(Locale.GERMANY, getString(R.string.strf42), mdP));
        TFFixComDeltap.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            // Guards against re-entry: s.replace below fires afterTextChanged again, and without
            // the flag the call would recurse.
            boolean isEditing;

            @Override
            public void afterTextChanged(Editable s) {
                if (isEditing) return;
                isEditing = true;
                // Turns every typed dot into a comma so the input matches the German-style
                // formatted value; parsing later swaps it back.
                String str = s.toString().replace(".", ",");
                s.replace(0, s.length(), str);
                isEditing = false;
            }
        });
        TFFixComDeltap.setOnEditorActionListener((textView, action, keyEvent) -> {
            // Any action id with bits inside IME_MASK_ACTION commits the value and consumes the
            // event.
            if ((action & EditorInfo.IME_MASK_ACTION)!=0) {
                try {
                    VLUtils.KbdDismiss(mActivity);
                    // Commas become dots again because Float.parseFloat only accepts a dot; for
                    // example, "1,5" parses as 1.5. Unparseable text lands in the empty catch
                    // after the keyboard is already dismissed, which leaves mdP and the field
                    // unchanged and skips the valve selection.
                    mdP = Float.parseFloat(textView.getText().toString().replace(",", "."));
                    TFFixComDeltap.setText(String.format(Locale.GERMANY, getString(R.string.strf42), mdP));
                    TFFixComDeltap.clearFocus();
                    // Results of this call are shown once Refresh sees mComplete set on the DB's
                    // current data set.
                    valveSelection(mProjectDataSet.mValve);
                } catch (NumberFormatException nfe) {;}
                return true;
            } else  {
                if ((action & EditorInfo.IME_ACTION_NONE)!=0) return true;
            }
            return false;
        });

        TextView TVFixComDeltapUM=mFragView.findViewById(R.id.TVFixComDeltapUM);
        // Labels use the DB's current pressure and flow unit descriptions, the same ones the unit
        // setup screen shows in its titles.
        TVFixComDeltapUM.setText(getString(R.string.indeltap, getString(app.DB.getPressUnitDescr())));

        TextView TVFixComOut1Title=mFragView.findViewById(R.id.TVFixComOut1Title);
        TVFixComOut1Title.setText(getString(R.string.outportata, getString(app.DB.getFlowUnitDescr())));


        return mFragView;
    }


    @Override
    public void onStart() {
        super.onStart();

        if (mActivity == null) mActivity = getActivity();
        ((AppCompatActivity) mActivity).getSupportActionBar().setTitle(mParam1);

        // Forces a redraw on the next handler message after the screen becomes visible again.
        mRefresh=true;
    }


    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.StaFixCommissioningFragmentInteraction(0);
        }
    }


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

        // Takes the DB's current data set right away, so RefreshValvInfo has something to show
        // before any completion is reported.
        mProjectDataSet=app.DB.getCurrentFixComProjectdataSet();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

        KSBValvesizingApplication app=(KSBValvesizingApplication) mActivity.getApplication();
        app.UnRegisterTimeVarHandler(mElapsedTimeVarHandler);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    public void Refresh() {
        if (mActivity==null) return;
        KSBValvesizingApplication app=(KSBValvesizingApplication) mActivity.getApplication();
        // A completed result is consumed only once: mComplete is reset so later messages do not
        // redraw for it again, and the data set is read again and marked dirty.
        if (app.DB != null && app.DB.getCurrentFixComProjectdataSet().mComplete) {
            app.DB.getCurrentFixComProjectdataSet().mComplete = false;
            mProjectDataSet = app.DB.getCurrentFixComProjectdataSet();
            mRefresh=true;
        }
        if (!mRefresh) return;

        RefreshValvInfo();

        mRefresh=false;
    }


    public void valveSelection(Object valv) {
        app.DB.stafixcommissioningSelectValve(mdP, (DBFobv) valv);
    }

    /**
     * Fills the valve panel from mProjectDataSet. The photo name is lower-cased and looked up as a
     * drawable, and a lookup result of 0 or less clears the image instead of showing one.
     */
    private void RefreshValvInfo()
    {
        TextView TVFixComNomeValvola=mFragView.findViewById(R.id.TVFixComNomeValvola);
        ImageView IVFixComFotoValvola=mFragView.findViewById(R.id.IVFixComFotoValvola);
        TextView TVFixComDatiValvola=mFragView.findViewById(R.id.TVFixComDatiValvola);

        TextView TVFixComOut1=mFragView.findViewById(R.id.TVFixComOut1);

        if (mProjectDataSet==null || mProjectDataSet.mValid==false) {
            TVFixComNomeValvola.setText(R.string.selvmodellonessunoselezionato);
            IVFixComFotoValvola.setImageBitmap(null);
            TVFixComDatiValvola.setText("");
            TVFixComOut1.setText("");
        } else {
            TVFixComNomeValvola.setText(getString(R.string.selvmodello, mProjectDataSet.mValve.getModello()));

            int res_id=VLUtils.getDrawableResIdFromName(mProjectDataSet.mValve.getFoto().toLowerCase());
            if (res_id>0) IVFixComFotoValvola.setImageResource(res_id);
            else          IVFixComFotoValvola.setImageBitmap(null);

            String S=getString(R.string.selvcodicetecnico, mProjectDataSet.mValve.getCodicetecnico()) +
                    getString(R.string.selvdiametro, mProjectDataSet.mValve.getMisura());
            TVFixComDatiValvola.setText(S);

            TVFixComOut1.setText(String.format(Locale.GERMANY, getString(R.string.strf42), mProjectDataSet.mOutPortata));
        }
    }


    /**
     * Uses the same weak-reference pattern: each message redraws through Refresh only if the
     * fragment is still reachable.
     */
    private static class ElapsedTimeVarHandler extends Handler
    {
        private WeakReference<StaFixCommissioningFragment> mFragmentRef;

        public ElapsedTimeVarHandler(StaFixCommissioningFragment fragment) {
            mFragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            StaFixCommissioningFragment fragment = mFragmentRef.get();
            if (fragment != null) {
                fragment.Refresh();
            }
        }
    }

    private final ElapsedTimeVarHandler mElapsedTimeVarHandler = new ElapsedTimeVarHandler(this);



    // POINT OF COMMUNICATION TOWARDS THE MAIN ACTIVITY __________________________________________________

    public void BackPress() {
        mListener.StaFixCommissioningFragmentInteraction(0);
    }

    public void SizingPress() {
        mListener.StaFixCommissioningFragmentInteraction(1);
    }

    /**
     * Until a pressure has been entered (mdP still 0), the host is not asked for the model picker.
     */
    public void ModelloPress() {
        if (mdP==0) return;
        mListener.StaFixCommissioningFragmentInteraction(2);
    }


    //
    // Main Activity or hosting activity must implement this interface
    //
    public interface OnFragmentInteractionListener
    {
        /**
         * Action codes: 0 from BackPress and onButtonPressed, 1 from SizingPress, 2 from
         * ModelloPress.
         */
        void StaFixCommissioningFragmentInteraction(int action);
    }
}
