/*
 * Runs the valve commissioning screen: the user enters a pressure drop and a preset, the fragment
 * sends both with the current project valve to the application's database, and the resulting flow
 * is shown. onAttach sets the listener, the static activity, the application and the project data
 * set, and registers a handler; onCreateView relies on the application already being set. Each
 * handler message calls Refresh, which repaints when the data set's mComplete flag is set or
 * onStart has asked for it. A data set flagged with an error clears the output and shows a long
 * toast. Navigation goes to the host as numeric option codes.
 */
package com.taltaza.valvesizing.Fragment;

import android.annotation.SuppressLint;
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.taltaza.valvesizing.Application.KSBValvesizingApplication;
import com.taltaza.valvesizing.Model.DBModel;
import com.taltaza.valvesizing.Model.DBVobv;
import com.taltaza.valvesizing.R;
import com.taltaza.valvesizing.VL.VLUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class StaVarCommissioningFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Set by the constructor and cleared in onCreateView without assigning anything, so mdP and
     * mPreset start at the float default of zero.
     */
    private boolean mSetDefault = false;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    @SuppressLint("StaticFieldLeak")
    private static Activity mActivity = null;
    @SuppressLint("StaticFieldLeak")
    private static View mFragView = null;
    /**
     * Static, so every instance of this class shares it; onStart and a completed data set set it,
     * and Refresh clears it.
     */
    private static boolean mRefresh = true;
    /**
     * Commissioning data set; its mValve is passed back into every selection, and its mOutPortata
     * is the flow that is displayed.
     */
    private DBModel.StaVarProjectDataSet mProjectDataSet=null;
    private KSBValvesizingApplication app;
    /**
     * Pressure drop in the unit named by getPressUnitDescr; while it is zero, the model button
     * does nothing.
     */
    private float mdP;
    private float mPreset;
    private final ElapsedTimeVarHandler mElapsedTimeVarHandler = new ElapsedTimeVarHandler(this);


    public StaVarCommissioningFragment() {
        mSetDefault= true;
    }


    public static StaVarCommissioningFragment newInstance(String param1, String param2) {
        StaVarCommissioningFragment fragment = new StaVarCommissioningFragment();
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
        mFragView = inflater.inflate(R.layout.fragment_sta_var_commiss, container, false);

        if(mSetDefault) {
            mSetDefault = false;
        }

        ImageButton b = mFragView.findViewById(R.id.BBack);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                BackPress();
            }
        });

        // The sizing tab is enabled so the user can switch back, while this screen's own
        // commissioning tab is greyed out and disabled.
        Button B = mFragView.findViewById(R.id.BSizing);
        B.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SizingPress();
            }
        });
        B.setEnabled(true);
        B.setAlpha(1f);
        B = mFragView.findViewById(R.id.BCommissioning);
        B.setEnabled(false);
        B.setAlpha(.5f);


        ImageButton i = mFragView.findViewById(R.id.BVarComModello);
        i.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ModelloPress();
            }
        });

        final EditText tvdp = mFragView.findViewById(R.id.TFVarComDeltap);
        // Prefilled from mdP, so a recreated view shows the last committed value.
        tvdp.setText(String.format(Locale.GERMANY,getString(R.string.strf42),mdP));
        tvdp.addTextChangedListener(new TextWatcher() {
            // Guards against re-entry: s.replace below fires afterTextChanged again, and this flag
            // makes that nested call return at once.
            boolean isEditing;

            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {}

            public void afterTextChanged(Editable s) {
                if (isEditing) return;
                isEditing = true;
                // Each dot typed becomes a comma, so 1.5 becomes 1,5 and the field matches the
                // German-locale decimal comma used for display.
                String str=s.toString().replace(".", ",");
                s.replace(0, s.length(), str);
                isEditing = false;
            }
        });
        tvdp.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId & EditorInfo.IME_MASK_ACTION) != 0) {
                    try {

                        VLUtils.KbdDismiss(mActivity);
                        // The comma is turned back into a dot for Float.parseFloat; text that
                        // still fails leaves mdP and the field unchanged and skips the selection.
                        mdP = Float.parseFloat(v.getText().toString().replace(",","."));
                        tvdp.setText(String.format(Locale.GERMANY,getString(R.string.strf42),mdP));
                        tvdp.clearFocus();
                        // Reselects with the current project valve, so a new pressure drop is
                        // recalculated for the same valve; the shown flow updates only in a later
                        // Refresh.
                        valveSelection(mProjectDataSet.mValve);
                    } catch (NumberFormatException e) {

                    }
                    return true;
                }
                return ((actionId & EditorInfo.IME_ACTION_NONE) != 0);
            }});
        TextView tvUM = mFragView.findViewById(R.id.TVVarComDeltapUM);
        tvUM.setText(getString(R.string.indeltap,getString(app.DB.getPressUnitDescr())));

        // This field has no text watcher, so a dot typed here stays a dot until the commit
        // reformats the value.
        final EditText tvpreset = mFragView.findViewById(R.id.TFVarComPreset);
        tvpreset.setText(String.format(Locale.GERMANY,getString(R.string.strf42),mPreset));
       tvpreset.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId & EditorInfo.IME_MASK_ACTION) != 0) {
                    try {

                        VLUtils.KbdDismiss(mActivity);
                        // Both separators parse, so 2,5 and 2.5 both store 2.5; the preset is then
                        // shown with the German decimal comma.
                        mPreset = Float.parseFloat(v.getText().toString().replace(",","."));
                        tvpreset.setText(String.format(Locale.GERMANY,getString(R.string.strf42),mPreset));
                        tvpreset.clearFocus();
                        valveSelection(mProjectDataSet.mValve);
                    } catch (NumberFormatException e) {

                    }
                    return true;
                }
                return ((actionId & EditorInfo.IME_ACTION_NONE) != 0);
            }});
        TextView tvUMPre = mFragView.findViewById(R.id.TVVarComPresetUM);
        tvUMPre.setText(getString(R.string.inpreset));

        TextView tvPor = mFragView.findViewById(R.id.TVVarComOut1Title);
        // The output title names the flow unit that applies to mOutPortata shown in TVVarComOut1.
        tvPor.setText(getString(R.string.outportata,getString(app.DB.getFlowUnitDescr())));

        return mFragView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if(mActivity==null){mActivity=getActivity();
        }
        ((AppCompatActivity) mActivity).getSupportActionBar().setTitle(mParam1);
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

    /**
     * Sends option 0, like the back button; the uri argument is not used.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.StaVarCommissioningFragmentInteraction(0);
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
        // Save the activity in a static field
        mActivity = activity;

        // Association to the global App
        app = (KSBValvesizingApplication) mActivity.getApplication();
        // Registered here and unregistered in onDetach, so only an attached instance receives the
        // application's messages.
        app.RegisterTimeVarHandler(mElapsedTimeVarHandler);
        mProjectDataSet = app.DB.getCurrentVarComProjectdataSet();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        ((KSBValvesizingApplication) mActivity.getApplication()).UnRegisterTimeVarHandler(mElapsedTimeVarHandler);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void Refresh() {
        if(mActivity == null) return;
        // Looks up the application through the static activity; this local variable hides the app
        // field.
        KSBValvesizingApplication app=(KSBValvesizingApplication) mActivity.getApplication();

        if(app.DB!=null) {
            // Clearing mComplete consumes the notice, so each finished calculation reloads the
            // data set and repaints once.
            if(app.DB.getCurrentVarComProjectdataSet().mComplete){
                app.DB.getCurrentVarComProjectdataSet().mComplete=false;
                mProjectDataSet = app.DB.getCurrentVarComProjectdataSet();
                mRefresh=true;}
        }
        if(!mRefresh) return;
        RefreshValvInfo();
        mRefresh=false;
    }

    public void valveSelection(Object valve){
        // Passes the pressure drop, the preset and the valve cast to DBVobv; a null valve casts
        // without error.
        app.DB.stavarcommissioningSelectValve(mdP,mPreset,(DBVobv) valve);
    }


    private void RefreshValvInfo(){
        TextView tvV = mFragView.findViewById(R.id.TVVarComNomeValvola);
        ImageView iv = mFragView.findViewById(R.id.IVVarComFotoValvola);
        TextView tvDV = mFragView.findViewById(R.id.TVVarComDatiValvola);
        TextView tvOut1 = mFragView.findViewById(R.id.TVVarComOut1);
        int drawableResourceId;
        // Results are shown only when the data set exists, is valid and has no error; in every
        // other case the labels, output and picture are cleared.
        if((mProjectDataSet!=null)&&(mProjectDataSet.mValid)&&(!mProjectDataSet.mError)) {
            tvV.setText(getString(R.string.selvmodello,mProjectDataSet.mValve.getModello()));
            // Here the picture name comes from the valve's photo field, lower-cased, not from the
            // model as on the sizing screen; an id not above zero clears the image.
            drawableResourceId = VLUtils.getDrawableResIdFromName(mProjectDataSet.mValve.getFoto().toLowerCase());
            if( drawableResourceId > 0 ) {
                iv.setImageResource(drawableResourceId);
            }
            else
            {
                iv.setImageBitmap(null);
            }
            tvDV.setText(getString(R.string.selvcodicetecnico,mProjectDataSet.mValve.getCodicetecnico())+
                    getString(R.string.selvdiametro,mProjectDataSet.mValve.getMisura()));
            tvOut1.setText(String.format(Locale.GERMANY,getString(R.string.strf42),mProjectDataSet.mOutPortata));
        }else{
            tvV.setText(R.string.selvmodellonessunoselezionato);
            iv.setImageBitmap(null);
            tvDV.setText("");
            tvOut1.setText("");
            // The error toast appears once per repaint, because Refresh then clears mRefresh; it
            // shows again only after another completed calculation or an onStart.
            if((mProjectDataSet!=null)&&(mProjectDataSet.mError)){
                Toast.makeText(app.getApplicationContext(),app.getString(R.string.error_calcolo_non_possibile), Toast.LENGTH_LONG).show();}

        }

    }

    /**
     * Option codes sent to the host: 0 back, 1 sizing, 2 model.
     */
    public void BackPress(){
        mListener.StaVarCommissioningFragmentInteraction(0);
    }

    public void SizingPress(){
        mListener.StaVarCommissioningFragmentInteraction(1);
    }

    public void ModelloPress(){
        // With no pressure drop entered, the model press is dropped and the host is not notified.
        if(mdP==0) return;
        mListener.StaVarCommissioningFragmentInteraction(2);
    }

    public interface OnFragmentInteractionListener {
        void StaVarCommissioningFragmentInteraction(int option);
    }

    // A handler that references the containing fragment WITHOUT preventing it from  getting deleted on certain user actions
    // like device rotation or going on the background
    private static class ElapsedTimeVarHandler extends Handler {
        private WeakReference<StaVarCommissioningFragment> mFragmentRef;

        public ElapsedTimeVarHandler(StaVarCommissioningFragment fragment) {
            mFragmentRef = new WeakReference<StaVarCommissioningFragment>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message, whatever it contains, triggers Refresh while the fragment is still
            // reachable; if the fragment has been collected, the message is dropped.
            StaVarCommissioningFragment fragment = mFragmentRef.get();
            if(fragment != null) {
                fragment.Refresh();
            }
        }
    }
}
