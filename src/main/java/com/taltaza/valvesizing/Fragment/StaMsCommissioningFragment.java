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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.taltaza.valvesizing.Application.KSBValvesizingApplication;
import com.taltaza.valvesizing.Model.DBModel;
import com.taltaza.valvesizing.Model.DBMs;
import com.taltaza.valvesizing.R;
import com.taltaza.valvesizing.VL.VLUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link StaMsCommissioningFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link StaMsCommissioningFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class StaMsCommissioningFragment extends Fragment {
    /**
     * Commissioning screen. It shows the flow through the selected valve for the entered
     * differential pressure. The view, activity and refresh flag are static, so they are shared by
     * every instance of this class.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private static Activity mActivity = null;
    private static boolean mRefresh = true;

    static private View mFragView = null;

    private String mParam1;
    private String mParam2;
    private float mdP;
    private OnFragmentInteractionListener mListener;
    private KSBValvesizingApplication app;
    private final ElapsedTimeVarHandler mElapsedTimeVarHandler = new ElapsedTimeVarHandler(this);
    private boolean mSetDefault = false;   // impostato dal costruttore
    private DBModel.StaMsProjectDataSet mProjectDataSet = null; // DataSet utilizzato per la creazione del fragment

    public StaMsCommissioningFragment() {
        // Required empty public constructor
        mSetDefault = true;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment StaMsCommissioningFragment.
     */
    public static StaMsCommissioningFragment newInstance(String param1, String param2) {
        StaMsCommissioningFragment fragment = new StaMsCommissioningFragment();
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
        Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        mFragView = inflater.inflate(R.layout.fragment_sta_ms_commiss, container, false);

        // No default is applied here. mdP stays 0 until the user enters a value.
        if (mSetDefault)
        {
            mSetDefault = false;
        }


        // init pulsante back
        ImageButton  pulsapp3 = mFragView.findViewById(R.id.BBack);
        pulsapp3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackPress();
            }
        });

        // init pulsanti grossi
        Button pulsappsizing = mFragView.findViewById(R.id.BSizing);
        pulsappsizing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SizingPress();
            }
        });
        // Commissioning is the current tab, so Sizing is enabled and Commissioning is disabled and
        // dimmed.
        pulsappsizing.setEnabled(true);
        pulsappsizing.setAlpha(1f);

        Button pulsappcommiss = mFragView.findViewById(R.id.BCommissioning);
            pulsappcommiss.setEnabled(false);
        pulsappcommiss.setAlpha(0.5f);
        // init pulsanti piccoli
        ImageButton pulsapp1 = mFragView.findViewById(R.id.BMsComModello);
        pulsapp1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModelloPress();
            }
        });

        EditText tvdp = mFragView.findViewById(R.id.TFMsComDeltap);
        // The initial text uses Float.toString, so it has a dot, for example "0.0". After an edit,
        // the field is reformatted with a decimal comma.
        tvdp.setText(Float.toString(mdP));
        tvdp.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // This is true for any IME action such as DONE or GO. Only ID 0 returns false,
                // which lets the default handling run.
                if ((actionId & EditorInfo.IME_MASK_ACTION) != 0)
                // è arrivata un'azione dell'IME (DONE, GO, ...)
                {
                    try {
                        VLUtils.KbdDismiss(mActivity);
                        // converti quello che c'è scritto nel Text View in tipo float che poi metto in mdP
                        mdP = Float.parseFloat(v.getText().toString().replace(",","."));
                        tvdp.setText(String.format(Locale.GERMANY, getString(R.string.strf42), mdP));
                        tvdp.clearFocus();
                        // The currently selected valve is passed back, so the flow is recomputed
                        // for that valve with the new pressure drop. The cast requires mValve to
                        // be a DBMs.
                        valveSelection(mProjectDataSet.mValve);
                    } catch (NumberFormatException ignored){
                    }
                    return true;
                }
                else
                if((actionId & EditorInfo.IME_ACTION_NONE) != 0)
                {
                    return true;
                }
                return false;
            }
        });

        TextView tv = mFragView.findViewById(R.id.TVMsComDeltapUM);
        tv.setText(getString(R.string.indeltap, getString(app.DB.getPressUnitDescr())));

        tv = mFragView.findViewById(R.id.TVMsComOut1Title);
        tv.setText(getString(R.string.outportata, getString(app.DB.getFlowUnitDescr())));

        return mFragView;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // mActivity is static and normally already set by onAttach. Here it is only filled if it
        // is still null.
        if (mActivity == null)  mActivity = getActivity();

        // imposto il titolo nella ActionBar
        ((AppCompatActivity) mActivity).getSupportActionBar().setTitle(mParam1);

        // forza il refresh
        mRefresh = true;


    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.StaMsCommissioningFragmentInteraction(0);
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                + " must implement OnFragmentInteractionListener");
        }

        mActivity = activity;
        app = (KSBValvesizingApplication) activity.getApplication();
        // The handler stays registered until onDetach. Each timer message calls Refresh.
        app.RegisterTimeVarHandler(mElapsedTimeVarHandler);

        // Leggi il DataSet
        mProjectDataSet = app.DB.getCurrentMsComProjectdataSet();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;
        ((KSBValvesizingApplication) mActivity.getApplication()).UnRegisterTimeVarHandler(mElapsedTimeVarHandler);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void StaMsCommissioningFragmentInteraction(int action);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    // chiamato dall'handler del timer dell'applicazione
    public void Refresh()
    {
        if (mActivity == null) return;  // esco se l'activity non esiste ancora

        KSBValvesizingApplication app = (KSBValvesizingApplication) mActivity.getApplication();

        if (app.DB != null) {
            // se c'è stato un update, ricalcola
            if (app.DB.getCurrentMsComProjectdataSet().mComplete) {
                app.DB.getCurrentMsComProjectdataSet().mComplete = false;
                // leggi il DataSet
                mProjectDataSet = app.DB.getCurrentMsComProjectdataSet();
                mRefresh = true;
            }
        }
        if (!mRefresh) return;  // se non c'è un cambiamento, non occorre un refresh
        RefreshValvInfo();
        mRefresh = false;
    }

    public void valveSelection(Object sel) {
        app.DB.stamscommissioningSelectValve(mdP, (DBMs)sel);
    }

    // aggiorna i dati della valvola visualizzata
    private void RefreshValvInfo()
    {
        TextView tv_VlvModel;          // modello e nome della valvola con ITEMCODE
        ImageView iv_ValvFoto;         // foto della valvola
        TextView tv_VlvDati;
        TextView tv_VlvOut1;


        tv_VlvModel = mFragView.findViewById(R.id.TVMsComNomeValvola);
        iv_ValvFoto = mFragView.findViewById(R.id.IVMsComFotoValvola);
        tv_VlvDati  = mFragView.findViewById(R.id.TVMsComDatiValvola);
        tv_VlvOut1  = mFragView.findViewById(R.id.TVMsComOut1);

        if ((mProjectDataSet != null) && (mProjectDataSet.mValid) )
        {
            // se sono presenti i dati del progetto
            tv_VlvModel.setText( getString(R.string.selvmodello, mProjectDataSet.mValve.getModello()));
            // vado a cercare l'immagine da visualizzare
            int resid = VLUtils.getDrawableResIdFromName(
                "m" + mProjectDataSet.mValve.getModello().toLowerCase());
            if (resid > 0)
                iv_ValvFoto.setImageResource(resid);
            else
                iv_ValvFoto.setImageBitmap(null);
            // seconda riga con il codice tecnico
            tv_VlvDati.setText(getString(R.string.selvcodicetecnico, mProjectDataSet.mValve.getCodicetecnico())+
                getString(R.string.selvdiametro, mProjectDataSet.mValve.getMisura()));


            // The flow is shown with Locale.GERMANY formatting. Its unit comes from the title set
            // in onCreateView.
            tv_VlvOut1 .setText(String.format(Locale.GERMANY, getString(R.string.strf42), mProjectDataSet.mOutPortata));
        }
        else
        {
            // Without a valid data set, the model, image, data and flow lines are cleared.
            tv_VlvModel.setText(R.string.selvmodellonessunoselezionato);
            iv_ValvFoto.setImageBitmap(null);
            tv_VlvDati.setText("");
            tv_VlvOut1.setText("");
        }
    }

    // viene chiamato quando viene premuto il pulsante back
    public void BackPress()
    {
        // Action codes sent to the listener: 0 back, 1 sizing, 2 model.
        mListener.StaMsCommissioningFragmentInteraction(0);
    }

    public void SizingPress()
    {
        mListener.StaMsCommissioningFragmentInteraction(1);
    }

    public void ModelloPress()
    {
        // Unlike the sizing screen, this press is forwarded without checking any input value.
        mListener.StaMsCommissioningFragmentInteraction(2);
    }


    // handler del timer dell'applicazione, richiama il Refresh del fragment
    private static class ElapsedTimeVarHandler extends Handler
    {
        /**
         * A weak reference means pending timer messages do not keep the fragment alive. Once it
         * has been collected, messages are dropped.
         */
        private WeakReference<StaMsCommissioningFragment> mFragmentRef;

        public ElapsedTimeVarHandler(StaMsCommissioningFragment parentclass) {
            mFragmentRef = new WeakReference<>(parentclass);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            StaMsCommissioningFragment theFragment = mFragmentRef.get();
            if (theFragment != null) {
                theFragment.Refresh();
            }
        }
    }

}
