/*
 * Lets the user enter a flow rate and a pressure drop, asks the application database to pick a
 * matching valve, and shows the chosen valve's data and outputs. Each input field turns '.' into
 * ',' while typing. When the keyboard action is pressed, the field is parsed, stored in mQ or mdP,
 * reformatted and passed to DBModel.stavarsizingSelectValve. Results appear when the application's
 * time handler calls Refresh, which redraws only after the database flags the current project
 * dataset as complete, or after onStart. Button presses go to the host activity as action codes 0
 * to 3 through OnFragmentInteractionListener.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.taltaza.valvesizing.Application.KSBValvesizingApplication;
import com.taltaza.valvesizing.Model.DBModel;
import com.taltaza.valvesizing.Model.DBVobv;
import com.taltaza.valvesizing.R;
import com.taltaza.valvesizing.VL.VLUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class StaVarSizingFragment extends Fragment {

    /**
     * Static, so it holds the last inflated layout for every instance of this fragment;
     * RefreshValvInfo looks up all its views through it.
     */
    private static View mFragView = null;

    // ==========================================================================================
    // Variabili
    // ==========================================================================================

    private static Activity mActivity = null;

    /**
     * Static redraw flag shared by all instances. onStart and a completed dataset set it; Refresh
     * clears it after redrawing.
     */
    private static boolean mRefresh = true;

    private KSBValvesizingApplication app = null;
    /**
     * Last dataset read from the database; RefreshValvInfo shows it only when mValid is set.
     */
    private DBModel.StaVarProjectDataSet mProjectDataSet = null;

    // Time
    private final ElapsedTimeVarHandler mElapsedTimeVarHandler = new ElapsedTimeVarHandler(this);

    // Parametri input
    private float mQ = 0;
    /**
     * Pressure drop in the database's working pressure unit, because onCreate converts the default
     * with convertPressToWorkingUnit.
     */
    private float mdP = 0;
    /**
     * Set by the constructor so that onCreate loads defaults once per new instance.
     */
    private boolean mSetDefault = false;

    // ==========================================================================================
    // Time Handler
    // ==========================================================================================

    private static class ElapsedTimeVarHandler extends Handler
    {
        /**
         * The handler is registered with the application, which may outlive the fragment; a weak
         * reference lets a discarded fragment be collected instead of being kept alive by the
         * handler.
         */
        private WeakReference<StaVarSizingFragment> mFragmentRef;

        public ElapsedTimeVarHandler(StaVarSizingFragment fragment)
        {
            mFragmentRef = new WeakReference<StaVarSizingFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Null once the fragment has been collected, and the message is then dropped.
            StaVarSizingFragment fragment = mFragmentRef.get();
            if(fragment != null)
                fragment.Refresh();
        }
    }

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // ==========================================================================================
    // Gestione fragment
    // ==========================================================================================

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener = null;

    public StaVarSizingFragment()
    {
        // Only a freshly built instance gets defaults; onCreate clears the flag after using it.
        mSetDefault = true;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment StaVarSizingFragment.
     */

    public static StaVarSizingFragment newInstance(String param1, String param2)
    {
        StaVarSizingFragment fragment = new StaVarSizingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // Relies on onAttach having run first, since app is only assigned there; the fragment
        // lifecycle calls onAttach before onCreate.
        if(mSetDefault)
        {
            mQ = 0.0f;
            mdP = app.DB.convertPressToWorkingUnit(DBModel.StaVarDpDef);
            mSetDefault = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {

        mFragView = inflater.inflate(R.layout.fragment_sta_var_sizing, container, false);

        // mQ
        final EditText tvq = mFragView.findViewById(R.id.TFVarSizPortata);
        // The flow field starts empty, while the pressure drop field below starts with its
        // formatted default.
        tvq.setText("");

        tvq.addTextChangedListener(new TextWatcher() {
            // Guards against re-entry: s.replace fires afterTextChanged again, and without the
            // flag the call would recurse on its own edit.
            boolean isEditing;

            @Override
            public void afterTextChanged(Editable s) {
                if(isEditing) return;
                isEditing = true;
                String str = s.toString();
                // Shows a comma as the decimal separator while typing, e.g. "12.5" becomes "12,5";
                // the editor action converts it back before parsing.
                str = str.replace(".", ",");
                s.replace(0, s.length(), str);
                isEditing = false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        tvq.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // IME_NULL is 0, so this accepts any keyboard action such as Done or Next and
                // ignores plain Enter key events that carry no action.
                if ((actionId & EditorInfo.IME_MASK_ACTION) != EditorInfo.IME_NULL) {
                    try {
                        VLUtils.KbdDismiss(mActivity);
                        // Float.parseFloat accepts only '.', so "12,5" becomes "12.5" and parses
                        // to 12.5f. Text such as "1,2,3" throws, leaving mQ and the field
                        // unchanged.
                        mQ = Float.parseFloat(v.getText().toString().replace(",", "."));
                        // Locale.GERMANY formats with a comma decimal separator, which matches
                        // what the TextWatcher produces.
                        tvq.setText(String.format(Locale.GERMANY, getString(R.string.strf42), mQ));
                        tvq.clearFocus();
                        // Starts the valve selection in the database; the result is shown later
                        // through the handler and Refresh, not here.
                        valveSelection(null);
                    } catch(NumberFormatException ignored) {
                    }
                    // The action is consumed even when parsing fails, so the keyboard does not run
                    // its default handling.
                    return true;
                }
                return false;
            }
        });

        TextView tv = mFragView.findViewById(R.id.TVVarSizPortataUM);
        // The label includes the database's current flow unit, so it matches the unit mQ is sent
        // in.
        tv.setText(getString(R.string.inportata, getString(app.DB.getFlowUnitDescr())));

        // mdP
        final EditText tvdp = mFragView.findViewById(R.id.TFVarSizDeltap);
        tvdp.setText(String.format(Locale.GERMANY, getString(R.string.strf42), mdP));

        tvdp.addTextChangedListener(new TextWatcher() {
            boolean isEditing;

            @Override
            public void afterTextChanged(Editable s) {
                if(isEditing) return;
                isEditing = true;
                String str = s.toString();
                str = str.replace(".", ",");
                s.replace(0, s.length(), str);
                isEditing = false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        tvdp.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if ((actionId & EditorInfo.IME_MASK_ACTION) != EditorInfo.IME_NULL) {
                    try {
                        VLUtils.KbdDismiss(mActivity);
                        // Same parsing as the flow field; on success the pressure drop is stored
                        // in working units and a new selection is started.
                        mdP = Float.parseFloat(v.getText().toString().replace(",", "."));
                        tvdp.setText(String.format(Locale.GERMANY, getString(R.string.strf42), mdP));
                        tvdp.clearFocus();
                        valveSelection(null);
                    } catch(NumberFormatException ignored) {
                    }
                    return true;
                }
                return false;
            }
        });

        tv = mFragView.findViewById(R.id.TVVarSizDeltapUM);
        tv.setText(getString(R.string.indeltap, getString(app.DB.getPressUnitDescr())));

        // out fissi
        tv = mFragView.findViewById(R.id.TVVarSizOut1Title);
        tv.setText(R.string.outpreset);

        tv = mFragView.findViewById(R.id.TVVarSizOut2Title);
        tv.setText(R.string.outkv);

        tv = mFragView.findViewById(R.id.TVVarSizOut3Title);
        tv.setText(R.string.outpresetperc);

        // Config layout
        ImageButton buttonBack = mFragView.findViewById(R.id.BBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackPress();
            }
        });

        // Config layout
        Button buttonSizing = mFragView.findViewById(R.id.BSizing);
        // Disabled at half opacity because this screen is the sizing view, while the commissioning
        // button stays active for switching screens.
        buttonSizing.setEnabled(false);
        buttonSizing.setAlpha(0.5f);

        Button buttonCommissioning = mFragView.findViewById(R.id.BCommissioning);
        buttonCommissioning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommissioningPress();
            }
        });
        buttonCommissioning.setEnabled(true);
        buttonCommissioning.setAlpha(1);

        ImageButton buttonModello = mFragView.findViewById(R.id.BVarSizModello);
        buttonModello.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModelloPress();
            }
        });

        ImageButton buttonCalcoloPortata = mFragView.findViewById(R.id.BVarSizPortataCalcolo);
        buttonCalcoloPortata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalcoloPortataPress();
            }
        });

        // The layout is also kept in the static mFragView for later redraws.
        return mFragView;
    }

    public void onButtonPressed(Uri uri)
    {
        if (mListener != null) {
            // Sends code 0, the same as the back button; uri is not used.
            mListener.StaVarSizingFragmentInteraction(0);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Get Reference to variables
        if(mActivity == null)
            mActivity = this.getActivity();

        // Requires the host to be an AppCompatActivity with a support action bar. The title comes
        // from the first factory argument.
        AppCompatActivity appcompatActivity = (AppCompatActivity) mActivity;
        ActionBar ab = appcompatActivity.getSupportActionBar();
        ab.setTitle(mParam1);

        // Forces a full redraw on the next handler tick, even if no new dataset has completed.
        mRefresh = true;
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            // The host must implement the listener, because every button handler calls mListener
            // without a null check.
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        mActivity = activity;
        app = (KSBValvesizingApplication) activity.getApplication();
        // From here on the application can post messages that trigger Refresh; onDetach
        // unregisters the handler.
        app.RegisterTimeVarHandler(mElapsedTimeVarHandler);

        mProjectDataSet = app.DB.getCurrentVarSizProjectdataSet();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;
        // Unregistering stops Refresh calls on a fragment that no longer has a host.
        app.UnRegisterTimeVarHandler(mElapsedTimeVarHandler);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    // ==========================================================================================
    // Gestione update
    // ==========================================================================================

    public void Refresh()
    {
        // No redraw before the fragment has first been attached.
        if(mActivity == null) return;

        DBModel DB = app.DB;

        // Set
        if(DB != null)
        {
            // mComplete acts as a one-shot signal. Clearing it here means each completed selection
            // causes only one redraw, and the dataset reference is reread at that moment.
            if(DB.getCurrentVarSizProjectdataSet().mComplete)
            {
                DB.getCurrentVarSizProjectdataSet().mComplete = false;
                mProjectDataSet = DB.getCurrentVarSizProjectdataSet();
                mRefresh = true;
            }
        }
        // When no new dataset has completed and no redraw was requested, the handler tick does
        // nothing.
        if(!mRefresh) return;

        RefreshValvInfo();

        mRefresh = false;
    }

    // ==========================================================================================
    // Gestione elaborazioni
    // ==========================================================================================

    public void valveSelection(Object otherpara)
    {
        // The argument is cast to DBVobv; every call in this class passes null.
        app.DB.stavarsizingSelectValve(mQ, mdP, (DBVobv)otherpara);
    }

    // ==========================================================================================
    // Funzioni pubbliche template
    // ==========================================================================================

    public void setFlowFromPowerCalc(float newFlow)
    {
        // Lets another screen set the flow and start a new selection; the field shows the value on
        // the next redraw, since RefreshValvInfo rewrites it from mQ.
        mQ = newFlow;
        valveSelection(null);
    }

    private void RefreshValvInfo()
    {
        final TextView TVNomeValvola = mFragView.findViewById(R.id.TVVarSizNomeValvola);
        final ImageView photo = mFragView.findViewById(R.id.IVVarSizFotoValvola);
        final TextView TVDatiValvola = mFragView.findViewById(R.id.TVVarSizDatiValvola);
        final TextView out1 = mFragView.findViewById(R.id.TVVarSizOut1);
        final TextView out2 = mFragView.findViewById(R.id.TVVarSizOut2);
        final TextView out3 = mFragView.findViewById(R.id.TVVarSizOut3);

        // Refresh edit
        EditText tvq = mFragView.findViewById(R.id.TFVarSizPortata);
        // Rewrites the flow field from mQ each time, so it always shows the stored value rather
        // than any half-typed text.
        tvq.setText(String.format(Locale.GERMANY, getString(R.string.strf42), mQ));

        if(mProjectDataSet != null && mProjectDataSet.mValid)
        {
            TVNomeValvola.setText(getString(R.string.selvmodello, mProjectDataSet.mValve.getModello()));
            String src = mProjectDataSet.mValve.getFoto().toLowerCase();
            int imageid = VLUtils.getDrawableResIdFromName(src);
            // A resource id of 0 or less means no drawable matched the photo name, so the image is
            // cleared instead.
            if(imageid > 0)
                photo.setImageResource(imageid);
            else
                photo.setImageBitmap(null);
            TVDatiValvola.setText(getString(R.string.selvcodicetecnico, mProjectDataSet.mValve.getCodicetecnico()) + getString(R.string.selvdiametro, mProjectDataSet.mValve.getMisura()));

            out1.setText(String.format(Locale.GERMANY, getString(R.string.strf42), mProjectDataSet.mOutPreset));
            out2.setText(String.format(Locale.GERMANY, getString(R.string.strf42), mProjectDataSet.mOutKv));
            // The fraction is shown as a whole percentage, truncated by the int cast, e.g. 0.456
            // becomes 45.
            out3.setText(String.format(Locale.GERMANY, getString(R.string.strint), (int)(mProjectDataSet.mOutPresetPerc*100.0f)));
        }
        else
        {
            // With no valid dataset, every output is cleared so values from an earlier valve do
            // not remain on screen.
            TVNomeValvola.setText(R.string.selvmodellonessunodisponibile);
            photo.setImageBitmap(null);
            TVDatiValvola.setText("");
            out1.setText("");
            out2.setText("");
            out3.setText("");
        }
    }

    // ==========================================================================================
    // Funzioni pubbliche interfaccia
    // ==========================================================================================

    public void BackPress()
    {
        mListener.StaVarSizingFragmentInteraction(0);
    }

    public void CommissioningPress()
    {
        mListener.StaVarSizingFragmentInteraction(1);
    }

    public void ModelloPress()
    {
        // Model selection opens only after a nonzero flow has been entered or set.
        if(mQ == 0.0f)
            return;
        mListener.StaVarSizingFragmentInteraction(2);
    }

    public void CalcoloPortataPress()
    {
        mListener.StaVarSizingFragmentInteraction(3);
    }

    public interface OnFragmentInteractionListener {
        /**
         * Action codes sent by this fragment: 0 back, 1 commissioning, 2 model, 3 flow
         * calculation.
         */
        public void StaVarSizingFragmentInteraction(int action);
    }

}
