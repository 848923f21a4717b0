/*
 * Runs the sizing screen for a fixed balancing valve. The user types flow (mQ) and differential
 * pressure (mdP); each confirmed value is sent to app.DB.stafixsizingSelectValve. Results arrive
 * later: the application's timer handler calls Refresh, which picks up a completed data set
 * through its mComplete flag and has RefreshValvInfo show the model, photo, codes, preset, Kv and
 * preset percentage. Buttons pass action codes 0 to 3 to the host activity. onAttach must run
 * before onCreateView, because the view code reads app.DB.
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

import androidx.appcompat.app.AppCompatActivity;

import com.taltaza.valvesizing.Application.KSBValvesizingApplication;
import com.taltaza.valvesizing.Model.DBFobv;
import com.taltaza.valvesizing.Model.DBModel;
import com.taltaza.valvesizing.R;
import com.taltaza.valvesizing.VL.VLUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class StaFixSizingFragment extends Fragment {
    /**
     * Static, so all instances share it: it holds the most recently inflated view, and
     * RefreshValvInfo looks up every output widget in it.
     */
    static private View mFragView = null;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Static and never cleared here. onAttach always overwrites it, and onStart fills it only when
     * it is null. The null check in Refresh therefore only matters before the first attach.
     */
    static private Activity mActivity = null;
    /**
     * Static redraw gate. It is set by onAttach, onStart and a completed data set, and cleared
     * after each RefreshValvInfo, so timer ticks without changes redraw nothing.
     */
    private static boolean mRefresh = true;

    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private KSBValvesizingApplication app;
    /**
     * Registered with the application in onAttach and unregistered in onDetach. Between those
     * calls, application timer messages reach Refresh.
     */
    private final ElapsedTimeVarHandler mElapsedTimeVarHandler = new ElapsedTimeVarHandler(this);
    private boolean mSetDefault = false;   // impostato dal costruttore, applica i valori di default
    /**
     * Flow value. 0 means no flow entered yet, and ModelloPress refuses to open the model list in
     * that state.
     */
    private float mQ;
    /**
     * Defaults to DBModel.StaFixDpDef converted to the current working pressure unit. After that
     * it changes only when the user confirms the dP field.
     */
    private float mdP;
    private DBModel.StaFixProjectDataSet mProjectDataSet = null; // DataSet utilizzato per la creazione del fragment

    /**
     * Sets mSetDefault even when the framework recreates the fragment, so every new instance
     * starts again from the default values in onCreateView.
     */
    public StaFixSizingFragment() {
        // Required empty public constructor
        mSetDefault = true;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment StaFixSizingFragment.
     */
    public static StaFixSizingFragment newInstance(
        String param1,
        String param2)
    {
        // Parameters go into the arguments Bundle so they survive recreation. param1 later becomes
        // the action bar title in onStart.
        StaFixSizingFragment fragment = new StaFixSizingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the fragment is built with the bare constructor there are no arguments, so mParam1
        // stays null and the title is set to null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }


    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        mFragView = inflater.inflate(R.layout.fragment_sta_fix_sizing, container, false);

        // devo fare questo qui, perchè mi serve il riferimento all'applicazione per ottenere info
        if (mSetDefault)
        {
            mQ = 0f;
            // app is assigned in onAttach, which the lifecycle runs before onCreateView, so app.DB
            // is reachable here.
            mdP = app.DB.convertPressToWorkingUnit(DBModel.StaFixDpDef);
            // Cleared so that a later recreation of the view on the same instance keeps the user's
            // values instead of resetting them.
            mSetDefault = false;
        }

        // imposta il valore del textfield della portata
        EditText tvq = mFragView.findViewById(R.id.TFFixSizPortata);
        // The field starts empty. RefreshValvInfo later replaces the text with the formatted mQ.
        tvq.setText("");
        tvq.addTextChangedListener(new TextWatcher()
        {
            // s.replace below fires afterTextChanged again on the same watcher. This flag makes
            // that nested call return at once instead of recursing without end.
            boolean isEditing;

            @Override
            public void afterTextChanged(Editable s)
            {
                if (isEditing) return;
                isEditing = true;
                // Shows a comma as the decimal separator while typing, matching the Locale.GERMANY
                // output. For example, "12.5" becomes "12,5".
                String newstr = s.toString().replace(".",",");
                s.replace(0, s.length(),newstr);
                isEditing = false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });
        tvq.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            // Any IME action carried in the low action bits is handled here. The event is consumed
            // even when parsing fails.
            if ((actionId & EditorInfo.IME_MASK_ACTION) != 0) // è arrivata un'azione dell'IME (DONE, GO, ...)
            {
                try {
                    VLUtils.KbdDismiss(mActivity);
                    // converti quello che c'è scritto nel Text View in tipo float che poi metto in mQ
                    mQ = Float.parseFloat(v.getText().toString().replace(",","."));
                    // Writes the value back through the strf42 format under Locale.GERMANY, so
                    // 12.5f is shown with a comma decimal.
                    tvq.setText(String.format(Locale.GERMANY, getString(R.string.strf42), mQ));
                    tvq.clearFocus();
                    // A null valve leaves the choice to the DB. The result is not read here;
                    // Refresh shows it once the data set reports mComplete.
                    valveSelection(null);
                } catch (NumberFormatException ignored){
                }
                return true;
            }
            else
            if((actionId & EditorInfo.IME_ACTION_NONE) != 0)
            {
                return true;
            }
            // Returning false lets other editor events, such as plain key presses, take their
            // default handling.
            return false;
        }
        });

        TextView tv = mFragView.findViewById(R.id.TVFixSizPortataUM);
        // The unit label reads the DB's current flow unit, so a unit change shows only when the
        // view is inflated again.
        tv.setText(getString(R.string.inportata, getString(app.DB.getFlowUnitDescr())));

        EditText tvdp = mFragView.findViewById(R.id.TFFixSizDeltap);
        // The dP field is prefilled with the default or last confirmed value. RefreshValvInfo
        // never rewrites it.
        tvdp.setText(String.format(Locale.GERMANY, getString(R.string.strf42), mdP));
        tvdp.addTextChangedListener(new TextWatcher()
        {
            boolean isEditing;

            @Override
            public void afterTextChanged(Editable s)
            {
                if (isEditing) return;
                isEditing = true;
                String newstr = s.toString().replace(".",",");
                s.replace(0, s.length(),newstr);
                isEditing = false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });
        tvdp.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if ((actionId & EditorInfo.IME_MASK_ACTION) != 0) // è arrivata un'azione dell'IME (DONE, GO, ...)
                {
                    try {
                        VLUtils.KbdDismiss(mActivity);
                        // converti quello che c'è scritto nel Text View in tipo float che poi metto a mdp
                        mdP = Float.parseFloat(v.getText().toString().replace(",","."));
                        tvdp.setText(String.format(Locale.GERMANY, getString(R.string.strf42), mdP));
                        tvdp.clearFocus();
                        // Each confirmed dP starts a new selection with the current mQ, which may
                        // still be 0.
                        valveSelection(null);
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

        tv = mFragView.findViewById(R.id.TVFixSizDeltapUM);
        tv.setText(getString(R.string.indeltap, getString(app.DB.getPressUnitDescr())));


        tv = mFragView.findViewById(R.id.TVFixSizOut1Title);
        tv.setText(R.string.outpreset);
        tv = mFragView.findViewById(R.id.TVFixSizOut2Title);
        tv.setText(R.string.outkv);
        tv = mFragView.findViewById(R.id.TVFixSizOut3Title);
        tv.setText(R.string.outpresetperc);

        ImageButton pulsapp3 = mFragView.findViewById(R.id.BBack);
        pulsapp3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackPress();
            }
        });


        // init dei tab
        Button pulsappsizing = mFragView.findViewById(R.id.BSizing);
        // The sizing tab is the current screen, so it is disabled and dimmed. Only the
        // commissioning tab switches screens.
        pulsappsizing.setEnabled(false);
        pulsappsizing.setAlpha(0.5f);

        Button pulsappcommiss = mFragView.findViewById(R.id.BCommissioning);
        pulsappcommiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommissioningPress();
            }
        });
        pulsappcommiss.setEnabled(true);
        pulsappcommiss.setAlpha(1);


        ImageButton pulsapp1 = mFragView.findViewById(R.id.BFixSizModello);
        pulsapp1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModelloPress();
            }
        });
        ImageButton pulsapp2 = mFragView.findViewById(R.id.BFixSizPortataCalcolo);
        pulsapp2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalcoloPortataPress();
            }
        });

        return mFragView;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Keeps the activity set earlier, which onAttach always provides, so this fallback only
        // acts if that field was never filled.
        if (mActivity == null)
        {
            mActivity = getActivity();
        }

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

    /**
     * The uri argument is ignored, and the call always sends action 0, the same as the back
     * button.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.StaFixSizingFragmentInteraction(0);
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener is rejected with a ClassCastException
            // that names the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                + " must implement OnFragmentInteractionListener");
        }

        mActivity = activity;
        app = (KSBValvesizingApplication) activity.getApplication();
        // From this point the application's timer messages drive Refresh. onDetach undoes the
        // registration.
        app.RegisterTimeVarHandler(mElapsedTimeVarHandler);

        // Leggi il DataSet
        mProjectDataSet = app.DB.getCurrentFixSizProjectdataSet();
        mRefresh = true;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;
        // app stays assigned after detach, so a later onAttach simply registers the handler again.
        app.UnRegisterTimeVarHandler(mElapsedTimeVarHandler);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Action codes sent by this fragment: 0 back (also onButtonPressed), 1 commissioning tab,
         * 2 model button, 3 flow calculation button.
         */
        void StaFixSizingFragmentInteraction(int action);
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

        if (app.DB != null)
        {
            // se c'è stato un update, ricalcola
            if (app.DB.getCurrentFixSizProjectdataSet().mComplete)
            {
                // The flag is consumed here, so each completed data set causes a single redraw
                // instead of one on every tick.
                app.DB.getCurrentFixSizProjectdataSet().mComplete = false;
                // leggi il DataSet
                mProjectDataSet = app.DB.getCurrentFixSizProjectdataSet();
                mRefresh = true;
            }
        }
        // Without a new data set or a forced refresh, the views are left untouched.
        if (!mRefresh) return;  // se non c'è un cambiamento, non occorre un refresh
        RefreshValvInfo();
        mRefresh = false;
    }

    /**
     * sel must be null or a DBFobv, or the cast throws. Selection always uses the current mQ and
     * mdP, and quietly does nothing without a DB.
     */
    public void valveSelection(Object sel) {
        if (app.DB == null) return;
        app.DB.stafixsizingSelectValve(mQ, mdP, (DBFobv)sel);
    }

    /**
     * The flow field shows the new value only at the next redraw, which a completed data set or
     * onStart triggers, because mRefresh is not set here.
     */
    public void setFlowFromPowerCalc(float Q)
    {
        mQ = Q;
        valveSelection(null);
    }

    // aggiorna i dati della valvola visualizzata
    private void RefreshValvInfo()
    {
        TextView tv_VlvModel;          // modello e nome della valvola con ITEMCODE
        ImageView iv_ValvFoto;         // foto della valvola
        TextView tv_VlvDati;
        TextView tv_VlvOut1;
        TextView tv_VlvOut2;
        TextView tv_VlvOut3;
        EditText tv_inportata;

        tv_VlvModel = mFragView.findViewById(R.id.TVFixSizNomeValvola);
        iv_ValvFoto = mFragView.findViewById(R.id.IVFixSizFotoValvola);
        tv_VlvDati  = mFragView.findViewById(R.id.TVFixSizDatiValvola);
        tv_VlvOut1  = mFragView.findViewById(R.id.TVFixSizOut1);
        tv_VlvOut2  = mFragView.findViewById(R.id.TVFixSizOut2);
        tv_VlvOut3  = mFragView.findViewById(R.id.TVFixSizOut3);
        tv_inportata= mFragView.findViewById(R.id.TFFixSizPortata);

        // Every redraw overwrites the flow field with mQ, so any typed but unconfirmed text is
        // lost.
        tv_inportata.setText(String.format(Locale.GERMANY, getString(R.string.strf42), mQ));
        if ((mProjectDataSet != null) && (mProjectDataSet.mValid) )
        {
            // se sono presenti i dati del progetto
            tv_VlvModel.setText( getString(R.string.selvmodello, mProjectDataSet.mValve.getModello()));
            // vado a cercare l'immagine da visualizzare
            int resid = VLUtils.getDrawableResIdFromName(mProjectDataSet.mValve.getFoto().toLowerCase());
            if (resid > 0)
                iv_ValvFoto.setImageResource(resid);
            else iv_ValvFoto.setImageBitmap(null);
            // seconda riga con il codice tecnico
            tv_VlvDati.setText(getString(R.string.selvcodicetecnico, mProjectDataSet.mValve.getCodicetecnico())+
                getString(R.string.selvdiametro, mProjectDataSet.mValve.getMisura()));


            tv_VlvOut1 .setText(String.format(Locale.GERMANY, getString(R.string.strf42), mProjectDataSet.mOutPreset));
            tv_VlvOut2 .setText(String.format(Locale.GERMANY, getString(R.string.strf42), mProjectDataSet.mOutKv));
            // The preset percentage is stored as a fraction and shown as a truncated integer:
            // 0.456 becomes 45.
            tv_VlvOut3 .setText(String.format(Locale.GERMANY,getString(R.string.strint),(int)(mProjectDataSet.mOutPresetPerc*100f)));
        }
        else
        {
            // Without a valid data set, every output is blanked and the "none available" model
            // text is shown.
            tv_VlvModel.setText(R.string.selvmodellonessunodisponibile);
            iv_ValvFoto.setImageBitmap(null);
            tv_VlvDati.setText("");
            tv_VlvOut1.setText("");
            tv_VlvOut2.setText("");
            tv_VlvOut3.setText("");
        }
    }

    public void BackPress()
    {
        mListener.StaFixSizingFragmentInteraction(0);
    }

    public void CommissioningPress()
    {
        mListener.StaFixSizingFragmentInteraction(1);
    }

    public void ModelloPress()
    {
        // The model list opens only after a flow value other than zero has been confirmed or
        // supplied.
        if (mQ == 0f) return;
        mListener.StaFixSizingFragmentInteraction(2);
    }

    public void CalcoloPortataPress()
    {
        mListener.StaFixSizingFragmentInteraction(3);
    }

    // handler del timer dell'applicazione, richiama il Refresh del fragment
    private static class ElapsedTimeVarHandler extends Handler
    {
        /**
         * A weak reference, so the application's registered handler does not keep a detached
         * fragment alive.
         */
        private WeakReference<StaFixSizingFragment> mFragmentRef;

        public ElapsedTimeVarHandler(StaFixSizingFragment parentclass) {
            mFragmentRef = new WeakReference<>(parentclass);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            StaFixSizingFragment theFragment = mFragmentRef.get();
            // Once the fragment has been collected, timer messages are ignored.
            if (theFragment != null) {
                theFragment.Refresh();
            }
        }
    }
}
