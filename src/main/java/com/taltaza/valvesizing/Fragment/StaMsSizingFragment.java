/*
 * Runs the valve sizing screen that works from flow: the user enters a flow, the fragment sends it
 * with a pressure drop to the application's database to choose a valve, and the chosen valve's
 * model, picture and data are shown. onAttach must run before onCreateView. It sets the
 * application, the static activity and the project data set, and registers a handler that the
 * application messages. Each message calls Refresh, which repaints only when the current data set
 * has its mComplete flag set or onStart has asked for a repaint. Button presses go to the host
 * activity as numeric option codes.
 */
package com.taltaza.valvesizing.Fragment;

import android.annotation.SuppressLint;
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

public class StaMsSizingFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Set true by the constructor and cleared in the first onCreateView, so the flow and
     * pressure-drop defaults are applied once per instance and a recreated view keeps values
     * already entered.
     */
    private boolean mSetDefault = false;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    /**
     * Static, so every instance shares it; onAttach overwrites it, while onStart fills it only
     * when it is still null.
     */
    @SuppressLint("StaticFieldLeak")
    private static Activity mActivity = null;
    @SuppressLint("StaticFieldLeak")
    private static View mFragView = null;
    /**
     * Static repaint request shared by all instances: set by onStart and by a completed data set,
     * and cleared at the end of Refresh.
     */
    private static boolean mRefresh = true;
    private DBModel.StaMsProjectDataSet mProjectDataSet=null;
    private KSBValvesizingApplication app;
    private float mQ;
    /**
     * Pressure drop passed to every selection; it is set only from the default in onCreateView,
     * converted to the working pressure unit.
     */
    private float mdP;
    private final ElapsedTimeVarHandler mElapsedTimeVarHandler = new ElapsedTimeVarHandler(this);


    public StaMsSizingFragment() {
        mSetDefault= true;
    }


    public static StaMsSizingFragment newInstance(String param1, String param2) {
        StaMsSizingFragment fragment = new StaMsSizingFragment();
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
        mFragView = inflater.inflate(R.layout.fragment_sta_ms_sizing, container, false);

        // On first creation the flow starts at zero and the pressure drop at DBModel.StaMsDpDef in
        // working units; app must already have been set by onAttach.
        if(mSetDefault) {
            mQ=0;
            mdP=app.DB.convertPressToWorkingUnit(DBModel.StaMsDpDef);
            mSetDefault = false;
        }

        final EditText tvq = mFragView.findViewById(R.id.TFMsSizPortata);
        tvq.setText("");
        tvq.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId & EditorInfo.IME_MASK_ACTION) != 0) {
                    // Text that fails to parse leaves mQ and the field unchanged and skips the
                    // selection, yet the action is still reported as handled.
                    try {

                        VLUtils.KbdDismiss(mActivity);
                        // The decimal comma the field displays is turned back into a dot for
                        // Float.parseFloat.
                        mQ = Float.parseFloat(v.getText().toString().replace(",","."));
                        // German-locale formatting shows the value with a decimal comma again, so
                        // typing 12.5 or 12,5 both store 12.5.
                        tvq.setText(String.format(Locale.GERMANY,getString(R.string.strf42),mQ));
                        tvq.clearFocus();
                        // Selection starts with no preset valve; the result reaches the screen
                        // only through a later Refresh.
                        valveSelection(null);
                    } catch (NumberFormatException e) {

                    }
                    return true;
                }
                return ((actionId & EditorInfo.IME_ACTION_NONE) != 0);

            }});
        TextView tvUM = mFragView.findViewById(R.id.TVMsSizPortataUM);
        tvUM.setText(getString(R.string.inportata,getString(app.DB.getFlowUnitDescr())));

        ImageButton b = mFragView.findViewById(R.id.BBack);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                BackPress();
            }
        });
        // This screen's own sizing tab is greyed out and disabled, and only the commissioning tab
        // gets a listener.
        Button B = mFragView.findViewById(R.id.BSizing);
        B.setEnabled(false);
        B.setAlpha(.5f);
        B = mFragView.findViewById(R.id.BCommissioning);
        B.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                CommissioningPress();
            }
        });
        B.setEnabled(true);
        B.setAlpha(1f);
        ImageButton i = mFragView.findViewById(R.id.BMsSizModello);
        i.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ModelloPress();
            }
        });
        i = mFragView.findViewById(R.id.BMsSizPortataCalcolo);
        i.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                CalcoloPortataPress();
            }
        });

        return mFragView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if(mActivity==null){mActivity=getActivity();
        }
        ((AppCompatActivity) mActivity).getSupportActionBar().setTitle(mParam1);
        // Forces the next handler message to repaint even if no new result has completed.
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
     * Sends option 0, the same code as the back button; the uri is not used.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.StaMsSizingFragmentInteraction(0);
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
        // Paired with the unregister in onDetach, so only an attached instance receives the
        // application's messages.
        app.RegisterTimeVarHandler(mElapsedTimeVarHandler);
        mProjectDataSet = app.DB.getCurrentMsSizProjectdataSet();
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

    public void Refresh() {
        if(mActivity == null) return;

        if(app.DB!=null) {
            // Clearing mComplete consumes the notice, so one finished selection causes one reload
            // and repaint.
            if(app.DB.getCurrentMsSizProjectdataSet().mComplete){
                app.DB.getCurrentMsSizProjectdataSet().mComplete=false;
                mProjectDataSet = app.DB.getCurrentMsSizProjectdataSet();
                mRefresh=true;}
        }
        if(!mRefresh) return;

        RefreshValvInfo();

        mRefresh=false;
    }

    public void valveSelection(Object valve){
        app.DB.stamssizingSelectValve(mQ,mdP,(DBMs) valve);
    }

    /**
     * Lets the host supply a flow worked out elsewhere; it replaces mQ and reruns the selection,
     * and the field shows it on the next repaint.
     */
    public void setFlowFromPowerCalc(float flow){
        this.mQ=flow;
        valveSelection(null);
    }


    private void RefreshValvInfo(){
        TextView tvV = mFragView.findViewById(R.id.TVMsSizNomeValvola);
        ImageView iv = mFragView.findViewById(R.id.IVMsSizFotoValvola);
        TextView tvDV = mFragView.findViewById(R.id.TVMsSizDatiValvola);
        EditText tvq = mFragView.findViewById(R.id.TFMsSizPortata);
        // The flow field is rewritten from mQ on every repaint, which replaces any uncommitted
        // text.
        tvq.setText(String.format(Locale.GERMANY,getString(R.string.strf42),mQ));
        int drawableResourceId;
        if((mProjectDataSet!=null)&&(mProjectDataSet.mValid)) {
            tvV.setText(getString(R.string.selvmodello,mProjectDataSet.mValve.getModello()));
            // The picture name is "m" plus the lower-cased model, so model ABC looks up mabc; an
            // id not above zero means no such resource, and the image is cleared.
            drawableResourceId = VLUtils.getDrawableResIdFromName("m" + mProjectDataSet.mValve.getModello().toLowerCase());
            if( drawableResourceId > 0 ) {
                    iv.setImageResource(drawableResourceId);
            }
            else
            {
                iv.setImageBitmap(null);
            }
            tvDV.setText(getString(R.string.selvcodicetecnico,mProjectDataSet.mValve.getCodicetecnico())+
                    getString(R.string.selvdiametro,mProjectDataSet.mValve.getMisura()));
        }else{
            tvV.setText(R.string.selvmodellonessunodisponibile);
            iv.setImageBitmap(null);
            tvDV.setText("");
        }

    }

    /**
     * Option codes sent to the host: 0 back, 1 commissioning, 2 model, 3 flow calculation.
     */
    public void BackPress(){
        mListener.StaMsSizingFragmentInteraction(0);
    }

    public void CommissioningPress(){
        mListener.StaMsSizingFragmentInteraction(1);
    }

    public void ModelloPress(){
        mListener.StaMsSizingFragmentInteraction(2);
    }

    public void CalcoloPortataPress(){
        mListener.StaMsSizingFragmentInteraction(3);
    }


    public interface OnFragmentInteractionListener {
        void StaMsSizingFragmentInteraction(int option);
    }

    // A handler that references the containing fragment WITHOUT preventing it from  getting deleted on certain user actions
    // like device rotation
    private static class ElapsedTimeVarHandler extends Handler {
        private WeakReference<StaMsSizingFragment> mFragmentRef;

        public ElapsedTimeVarHandler(StaMsSizingFragment fragment) {
            mFragmentRef = new WeakReference<StaMsSizingFragment>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message, whatever it contains, triggers Refresh; once the fragment has been
            // collected, the message is ignored.
            StaMsSizingFragment fragment = mFragmentRef.get();
            if(fragment != null) {
                fragment.Refresh();
            }
        }
    }
}
