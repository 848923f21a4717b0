/*
 * Shows a commissioning screen for a PICV valve. The user types a differential pressure and a
 * preset; each confirmed entry is parsed to a float and sent, with the current dataset's valve, to
 * the application's DB for recalculation. Results are not returned to the caller. A handler
 * registered with the application on attach calls Refresh, which picks up the DB's commissioning
 * dataset once its mComplete flag is set and redraws the valve name, picture, data and a
 * flow-sufficiency message. Buttons report action codes to the host activity through
 * OnFragmentInteractionListener. onAttach must run before onCreateView, because the view reads
 * unit labels from app.DB.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.taltaza.valvesizing.Application.KSBValvesizingApplication;
import com.taltaza.valvesizing.Model.DBModel;
import com.taltaza.valvesizing.Model.DBPicv;
import com.taltaza.valvesizing.R;
import com.taltaza.valvesizing.VL.VLUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class DinPicvCommissioningFragment extends Fragment {
    private boolean mSetDefault = false;
    /**
     * Static, so every instance of this class shares the most recently inflated layout.
     * RefreshValvInfo looks up its widgets here, so the layout must exist before the first redraw.
     */
    private static View mFragView;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    /**
     * Static redraw request shared by all instances. onStart and a completed DB calculation set
     * it, and Refresh clears it after redrawing.
     */
    private static boolean mRefresh = true;
    /**
     * Last accepted entries. Both start at 0 and change only when an edit is confirmed.
     * ModelloPress refuses to act while mdP is exactly 0.
     */
    private float mdP;
    private float mPreset;


    private String mParam1;
    private String mParam2;

    private static Activity mActivity;
    private OnFragmentInteractionListener mListener;

    /**
     * Fetched from the DB on attach and re-fetched in Refresh when a calculation completes. Its
     * mValve is passed back to the DB on every confirmed edit, so it must be non-null before the
     * user edits.
     */
    private DBModel.DinPicvProjectDataSet mProjectDataSet = null;

    private KSBValvesizingApplication app;

    /**
     * The handler keeps only a weak reference, so the application holding the handler does not by
     * itself keep this fragment reachable.
     */
    private final DinPicvCommissioningFragment.ElapsedTimeVarHandler mElapsedTimeVarHandler = new DinPicvCommissioningFragment.ElapsedTimeVarHandler(this);

    public DinPicvCommissioningFragment() {
        mSetDefault = true;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DinPicvCommissioningFragment.
     */
    public static DinPicvCommissioningFragment newInstance(String param1, String param2) {
        // The strings travel in the arguments Bundle, which the framework keeps when it re-creates
        // the fragment through the no-argument constructor. onCreate reads them back, and param1
        // becomes the action-bar title in onStart.
        DinPicvCommissioningFragment fragment = new DinPicvCommissioningFragment();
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
        // Inflate the layout for this fragment
        mFragView = inflater.inflate(R.layout.fragment_din_picv_commiss, container, false);

        if (mSetDefault) {
            mSetDefault = false;
        }

        //Pulsante Back
        ImageButton buttonBack = mFragView.findViewById(R.id.BBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackPress();
            }
        });

        //Pulsante Sizing
        Button buttonSizing = mFragView.findViewById(R.id.BSizing);
        buttonSizing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SizingPress();
            }
        });
        buttonSizing.setEnabled(true);
        buttonSizing.setAlpha(1.0f);

        //Pulsante Commissioning
        Button buttonCommissioning = mFragView.findViewById(R.id.BCommissioning);
        buttonCommissioning.setEnabled(false);
        buttonCommissioning.setAlpha(0.5f);

        //Pulsanti input modello
        ImageButton buttonModello = mFragView.findViewById(R.id.BPicvComModello);
        buttonModello.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModelloPress();
            }
        });

        //Delta P
        final EditText tvdp = mFragView.findViewById(R.id.TFPicvComDeltap);
        // Locale.GERMANY formats with a comma decimal separator, which matches the watcher below
        // that turns typed dots into commas.
        tvdp.setText(String.format(Locale.GERMANY, getString(R.string.strf42), mdP));
        tvdp.addTextChangedListener(new TextWatcher() {
            // s.replace inside afterTextChanged fires this watcher again. The flag makes that
            // nested call return at once instead of recursing.
            boolean isEditing;
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count){ }
            @Override public void afterTextChanged(Editable s) {
                if(isEditing) return;
                isEditing = true;
                String str = s.toString();
                // For example, typing "12.5" leaves "12,5" in the field.
                String newstr = str.replace(".", ",");
                s.replace(0, s.length(), newstr);
                isEditing = false;
            }
        });
        tvdp.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The low byte holds the IME action (IME_MASK_ACTION is 0xff). Any non-zero action
                // such as Done or Next commits the value, while IME_NULL (0), sent for a plain
                // Enter key, falls through.
                if ((actionId&0x00ff)!=0) {
                    try {
                        //Converti in float
                        VLUtils.KbdDismiss(mActivity);
                        // The comma is turned back into a dot because Float.parseFloat accepts
                        // only a dot, so "12,5" becomes 12.5f. Unparseable text such as "" or ","
                        // throws and is swallowed: mdP keeps its old value, the field is left as
                        // typed, and true is still returned.
                        mdP = Float.parseFloat(v.getText().toString().replace(",","."));
                        tvdp.setText(String.format(Locale.GERMANY, getString(R.string.strf42), mdP));
                        tvdp.clearFocus();
                        // Recalculates with both current values, mdP and mPreset. The outcome
                        // reaches the screen only later, through Refresh, when the DB marks the
                        // dataset complete.
                        valveSelection(mProjectDataSet.mValve);
                    } catch (NumberFormatException nfe) {
                        // Do nothing
                    }
                    return true;
                }
                // This is reached only when the low byte is zero, so bit 0 is clear as well and
                // false is returned, leaving the event unconsumed.
                return ((actionId&0x00000001)!=0);
            }
        });

        TextView unit = mFragView.findViewById(R.id.TVPicvComDeltapUM);
        // The unit text comes from a string resource id supplied by the DB. This needs app, which
        // onAttach assigns.
        unit.setText(getString(R.string.indeltap, getString(app.DB.getPressUnitDescr())));

        //Preset
        final EditText tvpreset = mFragView.findViewById(R.id.TFPicvComPreset);
        tvpreset.setText(String.format(Locale.GERMANY, getString(R.string.strf42), mPreset));
        tvpreset.addTextChangedListener(new TextWatcher() {
            boolean isEditing;
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count){ }
            @Override public void afterTextChanged(Editable s) {
                if(isEditing) return;
                isEditing = true;
                String str = s.toString();
                String newstr = str.replace(".", ",");
                s.replace(0, s.length(), newstr);
                isEditing = false;
            }
        });
        tvpreset.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Same commit rule as the pressure field: any non-zero IME action parses the
                // preset, reformats it, and triggers a recalculation using the current mdP.
                if ((actionId&0x00ff)!=0) {
                    try {
                        //Converti in float
                        VLUtils.KbdDismiss(mActivity);
                        mPreset = Float.parseFloat(v.getText().toString().replace(",","."));
                        tvpreset.setText(String.format(Locale.GERMANY, getString(R.string.strf42), mPreset));
                        tvpreset.clearFocus();
                        valveSelection(mProjectDataSet.mValve);
                    } catch (NumberFormatException nfe) {
                        // Do nothing
                    }
                    return true;
                }
                return ((actionId&0x00000001)!=0);
            }
        });

        unit = mFragView.findViewById(R.id.TVPicvComPresetUM);
        unit.setText(getString(R.string.inpreset));

        unit = mFragView.findViewById(R.id.TVPicvComOut1Title);
        // The title carries the flow unit, while the output row below it shows only a status text.
        unit.setText(getString(R.string.outportata, getString(app.DB.getFlowUnitDescr())));

        return mFragView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onAttach usually sets mActivity already, and getActivity is only a fallback. The cast
        // needs an AppCompatActivity host that has a support action bar.
        if(mActivity == null)
            mActivity = getActivity();
        ((AppCompatActivity)mActivity).getSupportActionBar().setTitle(mParam1);
        // Forces a redraw on the next handler message even if no new calculation has completed.
        mRefresh = true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The uri is ignored; when a listener is attached, this sends action 0, the same as Back.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.DinPicvCommissioningFragmentInteraction(0);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast if the host does not implement the callback interface, and rethrows with
            // a message that names the activity.
            mListener = (DinPicvCommissioningFragment.OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        mActivity = activity;
        app = (KSBValvesizingApplication)(activity.getApplication());
        // Once registered, the application's messages drive Refresh. onDetach undoes the
        // registration.
        app.RegisterTimeVarHandler(mElapsedTimeVarHandler);
        //singolo dataset dedicato
        mProjectDataSet = app.DB.getCurrentPicvComProjectdataSet();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After the listener is released, the handler is unregistered through the application
        // reached from the static mActivity, which stops the Refresh calls.
        mListener = null;
        ((KSBValvesizingApplication)(mActivity.getApplication())).UnRegisterTimeVarHandler(mElapsedTimeVarHandler);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * A static nested class holds no implicit reference to the fragment. Message contents are
     * ignored: each message only calls Refresh if the fragment is still reachable.
     */
    private static class ElapsedTimeVarHandler extends Handler {
        private WeakReference<DinPicvCommissioningFragment> mFragmentRef;

        public ElapsedTimeVarHandler(DinPicvCommissioningFragment fragment) {
            mFragmentRef = new WeakReference<DinPicvCommissioningFragment>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            DinPicvCommissioningFragment fragment = mFragmentRef.get();
            if (fragment != null) {
                fragment.Refresh();
            }
        }
    }

    /**
     * Example: when a message arrives and the DB dataset has mComplete true, the flag is cleared
     * so the same result is not applied twice, the dataset is re-read, and the views are redrawn.
     * On the next message, with mComplete false and mRefresh false, Refresh returns without
     * touching the views.
     */
    public void Refresh() {
        if(mActivity==null) return;
        // This local variable, taken from the activity, shadows the field app.
        KSBValvesizingApplication app = ((KSBValvesizingApplication)mActivity.getApplication());
        if(app.DB!=null && app.DB.getCurrentPicvComProjectdataSet().mComplete) {
            app.DB.getCurrentPicvComProjectdataSet().mComplete = false;
            mProjectDataSet = app.DB.getCurrentPicvComProjectdataSet();
            mRefresh = true;
        }
        if (!mRefresh) return;
        RefreshValvInfo();
        mRefresh = false;
    }

    //Chiamata al change deltap/preset
    public void valveSelection(Object v) {
        // The Object is cast to DBPicv. The edit handlers pass the current dataset's valve, so the
        // DB recalculates for that fixed valve.
        app.DB.dinpicvcommissioningSelectValve(mdP, mPreset, (DBPicv) v);
    }


    private void RefreshValvInfo() {

        //valvola selezionata
        TextView t1 = mFragView.findViewById(R.id.TVPicvComNomeValvola);
        ImageView valveimage = mFragView.findViewById(R.id.IVPicvComFotoValvola);
        TextView t3 = mFragView.findViewById(R.id.TVPicvComDatiValvola);

        TextView t7 = mFragView.findViewById(R.id.TVPicvComOut1);

        String strValue;
        // The empty state is shown when there is no dataset, it is not valid, or it carries an
        // error. The toast appears only for the error case, and again on each redraw while the
        // error stays set.
        if((mProjectDataSet==null) || !mProjectDataSet.mValid || mProjectDataSet.mError) {
            t1.setText(R.string.selvmodellonessunoselezionato);
            valveimage.setImageBitmap(null);
            t3.setText("");
            t7.setText("");
            if(mProjectDataSet != null && mProjectDataSet.mError) {
                Toast.makeText(app.getApplicationContext(), app.getString(R.string.error_calcolo_non_possibile), Toast.LENGTH_LONG).show();
            }
        }
        else {
            t1.setText(getString(R.string.selvmodello, mProjectDataSet.mValve.getModello()));
            // The picture is found by its lowercased name. A resource id of 0 or less clears the
            // image.
            int resid = VLUtils.getDrawableResIdFromName(mProjectDataSet.mValve.getFoto().toLowerCase());
            if (resid > 0)
                valveimage.setImageResource(resid);
            else
                valveimage.setImageBitmap(null);
            // The technical code and the size are joined into a single text line.
            strValue = getString(R.string.selvcodicetecnico, mProjectDataSet.mValve.getCodicetecnico()) +
                        getString(R.string.selvdiametro, mProjectDataSet.mValve.getMisura());
            t3.setText(strValue);
            // A positive computed flow shows the OK text; zero or a negative value shows the
            // insufficient-differential-pressure message. The numeric flow is not displayed.
            if(mProjectDataSet.mOutPortata>0)
                t7.setText(getString(R.string.ok));
            else
                t7.setText(getString(R.string.pdiff_no_suff));
        }

    }

    /**
     * Action codes sent to the host: 0 for Back, 1 to switch to sizing, 2 for model selection.
     */
    public void BackPress() {
        mListener.DinPicvCommissioningFragmentInteraction(0);
    }

    public void SizingPress() {
        mListener.DinPicvCommissioningFragmentInteraction(1);
    }

    public void ModelloPress() {
        // Model selection stays blocked until a non-zero differential pressure has been entered.
        if(mdP==0) return;
        mListener.DinPicvCommissioningFragmentInteraction(2);
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the action code; the methods above define what each code means.
         */
        void DinPicvCommissioningFragmentInteraction(int action);
    }

}
