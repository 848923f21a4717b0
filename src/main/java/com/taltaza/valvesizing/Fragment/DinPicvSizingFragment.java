/*
 * Shows a sizing screen for a PICV valve. A flow value, either typed by the user or passed in
 * through setFlowFromPowerCalc, is sent to the application's DB, which chooses a valve without one
 * being fixed. A handler registered with the application on attach calls Refresh, which picks up
 * the DB's sizing dataset when its mComplete flag is set and redraws the valve name, picture,
 * data, computed preset and flow. The static view, activity and redraw flag are shared by all
 * instances of this class. Buttons report action codes 0 to 3 to the host activity.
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

import androidx.appcompat.app.AppCompatActivity;

import com.taltaza.valvesizing.Application.KSBValvesizingApplication;
import com.taltaza.valvesizing.Model.DBModel;
import com.taltaza.valvesizing.Model.DBPicv;
import com.taltaza.valvesizing.R;
import com.taltaza.valvesizing.VL.VLUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class DinPicvSizingFragment extends Fragment {
    /**
     * True only for a freshly constructed instance. The first onCreateView sets default values and
     * clears it, so later re-inflations keep the values already entered.
     */
    private boolean mSetDefault = false;
    private static View mFragView;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    /**
     * Static redraw request shared by all instances of this class. onStart and a completed DB
     * calculation set it, and Refresh clears it.
     */
    private static boolean mRefresh = true;
    /**
     * Flow in the unit shown on the flow label. A value of 0 means no flow has been given yet, and
     * ModelloPress ignores presses while it is 0.
     */
    private float mQ;

    private float mdP;

    private String mParam1;
    private String mParam2;

    private static Activity mActivity;
    private OnFragmentInteractionListener mListener;

    private DBModel.DinPicvProjectDataSet mProjectDataSet = null;

    private KSBValvesizingApplication app;

    private final ElapsedTimeVarHandler mElapsedTimeVarHandler = new ElapsedTimeVarHandler(this);

    public DinPicvSizingFragment() {
        mSetDefault = true;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DinPicvSizingFragment.
     */
    public static DinPicvSizingFragment newInstance(String param1, String param2) {
        DinPicvSizingFragment fragment = new DinPicvSizingFragment();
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
        mFragView = inflater.inflate(R.layout.fragment_din_picv_sizing, container, false);

        if (mSetDefault) {
            mQ = 0;
            // DinPicvDpDef is converted into the working pressure unit through the DB, which needs
            // app to be assigned already in onAttach.
            mdP = app.DB.convertPressToWorkingUnit(DBModel.DinPicvDpDef);
            mSetDefault = false;
        }

        //Portata
        final EditText tvq = mFragView.findViewById(R.id.TFPicvSizPortata);
        // The field starts empty. RefreshValvInfo later writes the formatted mQ into it, so the
        // first redraw shows 0 in comma format.
        tvq.setText("");
        tvq.addTextChangedListener(new TextWatcher() {
            boolean isEditing;
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count){ }
            @Override public void afterTextChanged(Editable s) {
                // s.replace re-triggers this watcher, and the flag stops the nested call so it
                // does not recurse.
                if(isEditing) return;
                isEditing = true;
                String str = s.toString();
                String newstr = str.replace(".", ",");
                s.replace(0, s.length(), newstr);
                isEditing = false;
            }
        });
        tvq.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any non-zero IME action in the low byte commits the value. IME_NULL, sent for a
                // plain Enter, falls through to return false.
                if ((actionId&0x00ff)!=0) {
                    try {
                        //Converti in float
                        VLUtils.KbdDismiss(mActivity);
                        // The comma becomes a dot so that Float.parseFloat accepts the text, for
                        // example "3,5" becomes 3.5f. Invalid text is swallowed, and mQ keeps its
                        // previous value.
                        mQ = Float.parseFloat(v.getText().toString().replace(",","."));
                        tvq.setText(String.format(Locale.GERMANY, getString(R.string.strf42), mQ));
                        tvq.clearFocus();
                        // A null valve asks the DB to choose the valve itself for this flow. The
                        // result arrives later through Refresh.
                        valveSelection(null);
                    } catch (NumberFormatException nfe) {
                        // Do nothing
                    }
                    return true;
                }
                return ((actionId&0x00000001)!=0);
            }
        });

        TextView unit = mFragView.findViewById(R.id.TVPicvSizPortataUM);
        unit.setText(getString(R.string.inportata, getString(app.DB.getFlowUnitDescr())));

        unit = mFragView.findViewById(R.id.TVPicvSizOut1Title);
        unit.setText(R.string.outpreset);

        unit = mFragView.findViewById(R.id.TVPicvSizOut2Title);
        unit.setText(getString(R.string.outportata, getString(app.DB.getFlowUnitDescr())));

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
        // Sizing is the current screen, so its button is disabled and dimmed, while Commissioning
        // stays active.
        buttonSizing.setEnabled(false);
        buttonSizing.setAlpha(0.5f);

        //Pulsante Commissioning
        Button buttonCommissioning = mFragView.findViewById(R.id.BCommissioning);
        buttonCommissioning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommissioningPress();
            }
        });
        buttonCommissioning.setEnabled(true);
        buttonCommissioning.setAlpha(1.0f);

        //Pulsanti input modello
        ImageButton buttonModello = mFragView.findViewById(R.id.BPicvSizModello);
        buttonModello.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModelloPress();
            }
        });

        //Pulsante calcolo portata
        ImageButton buttonCalcoloPortata = mFragView.findViewById(R.id.BPicvSizPortataCalcolo);
        buttonCalcoloPortata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalcoloPortataPress();
            }
        });

        return mFragView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if(mActivity == null)
            mActivity = getActivity();
        ((AppCompatActivity)mActivity).getSupportActionBar().setTitle(mParam1);
        // Forces a redraw on the next handler message.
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
     * The uri is ignored; when a listener is attached, this sends action 0.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.DinPicvSizingFragmentInteraction(0);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (DinPicvSizingFragment.OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        mActivity = activity;
        app = (KSBValvesizingApplication)(activity.getApplication());
        // After registration, the application's messages drive Refresh until onDetach unregisters
        // the handler.
        app.RegisterTimeVarHandler(mElapsedTimeVarHandler);
        //singolo dataset dedicato
        mProjectDataSet = app.DB.getCurrentPicvSizProjectdataSet();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        app.UnRegisterTimeVarHandler(mElapsedTimeVarHandler);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Holds only a weak reference to the fragment and ignores message contents. Each message just
     * calls Refresh if the fragment is still reachable.
     */
    private static class ElapsedTimeVarHandler extends Handler {
        private WeakReference<DinPicvSizingFragment> mFragmentRef;

        public ElapsedTimeVarHandler(DinPicvSizingFragment fragment) {
            mFragmentRef = new WeakReference<DinPicvSizingFragment>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            DinPicvSizingFragment fragment = mFragmentRef.get();
            if (fragment != null) {
                fragment.Refresh();
            }
        }
    }

    public void Refresh() {
        if(mActivity==null) return;
        // When the DB reports a finished calculation, the flag is cleared so the result is used
        // once, the dataset is re-read, and a redraw is requested. With no pending result and no
        // request, Refresh returns without touching the views.
        if(app.DB!=null && app.DB.getCurrentPicvSizProjectdataSet().mComplete) {
            app.DB.getCurrentPicvSizProjectdataSet().mComplete = false;
            mProjectDataSet = app.DB.getCurrentPicvSizProjectdataSet();
            mRefresh = true;
        }
        if (!mRefresh) return;
        RefreshValvInfo();
        mRefresh = false;
    }


    //Chiamata al change portata
    public void valveSelection(Object v) {
        // A null argument is passed through unchanged, so the DB receives no fixed valve.
        app.DB.dinpicvsizingSelectValve(mQ, (DBPicv) v);
    }

    /**
     * Sets the flow without going through the text field. The field shows the new value once
     * RefreshValvInfo next runs, because it rewrites the field from mQ.
     */
    public void setFlowFromPowerCalc(float calcflow) {
        mQ = calcflow;
        valveSelection(null);
    }

    private void RefreshValvInfo() {

        //valvola selezionata
        TextView t1 = mFragView.findViewById(R.id.TVPicvSizNomeValvola);
        ImageView valveimage = mFragView.findViewById(R.id.IVPicvSizFotoValvola);
        TextView t3 = mFragView.findViewById(R.id.TVPicvSizDatiValvola);
        TextView t6 = mFragView.findViewById(R.id.TVPicvSizOut1);
        TextView t7 = mFragView.findViewById(R.id.TVPicvSizOut2);

        //ripristina i dati portata
        EditText tvq = mFragView.findViewById(R.id.TFPicvSizPortata);
        // The field is rewritten from mQ on every redraw, which also shows a flow set through
        // setFlowFromPowerCalc.
        tvq.setText(String.format(Locale.GERMANY, getString(R.string.strf42), mQ));

        String strValue;
        // Unlike commissioning, this check looks only at mValid: there is no error flag and no
        // toast here.
        if((mProjectDataSet==null) || !mProjectDataSet.mValid) {
            t1.setText(R.string.selvmodellonessunodisponibile);
            valveimage.setImageBitmap(null);
            t3.setText("");
            t6.setText("");
            t7.setText("");
        }
        else {
            t1.setText(getString(R.string.selvmodello, mProjectDataSet.mValve.getModello()));
            int resid = VLUtils.getDrawableResIdFromName(mProjectDataSet.mValve.getFoto().toLowerCase());
            if (resid > 0)
                valveimage.setImageResource(resid);
            else
                valveimage.setImageBitmap(null);
            strValue = getString(R.string.selvcodicetecnico, mProjectDataSet.mValve.getCodicetecnico()) +
                        getString(R.string.selvdiametro, mProjectDataSet.mValve.getMisura());
            t3.setText(strValue);
            // The computed preset and flow are both formatted with a comma decimal separator.
            t6.setText(String.format(Locale.GERMANY, getString(R.string.strf42), mProjectDataSet.mOutPreset));
            t7.setText(String.format(Locale.GERMANY, getString(R.string.strf42), mProjectDataSet.mOutPortata));
        }
    }

    /**
     * Action codes sent to the host: 0 for Back, 1 to switch to commissioning, 2 for model
     * selection, 3 for the flow calculation.
     */
    public void BackPress() {
        mListener.DinPicvSizingFragmentInteraction(0);
    }

    public void CommissioningPress() {
        mListener.DinPicvSizingFragmentInteraction(1);
    }

    public void ModelloPress() {
        // Model selection is ignored until a non-zero flow is known.
        if(mQ==0) return;
        mListener.DinPicvSizingFragmentInteraction(2);
    }

    public void CalcoloPortataPress() {
        mListener.DinPicvSizingFragmentInteraction(3);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the action code; the press methods above define what each value means.
         */
        void DinPicvSizingFragmentInteraction(int action);
    }

}
