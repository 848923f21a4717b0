/*
 * Lets the user enter a flow and a pressure drop for a DPCV valve, has the application's data
 * model select a matching valve, and shows that valve's model, photo and data. Values typed into
 * the two text boxes are shown with decimal commas, parsed back with dots, stored in mQ and mdP,
 * and passed to the model on each keyboard action; setFlowFromPowerCalc sets the flow from outside
 * and also reruns the selection. Results are drawn by Refresh, which the application's timed
 * handler triggers, and which redraws only when the current project data set is flagged complete
 * or onStart requested it. Button presses go to the host activity as event codes, so the activity
 * must implement the listener interface. onAttach must run before onCreateView, because the view
 * code reads app.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.taltaza.valvesizing.Application.KSBValvesizingApplication;
import com.taltaza.valvesizing.Model.DBDpcv;
import com.taltaza.valvesizing.Model.DBModel;
import com.taltaza.valvesizing.R;
import com.taltaza.valvesizing.VL.VLUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

// DPCV sizing fragment
public class DinDpcvSizingFragment extends Fragment {

    // Parent activity (interaction)
    private OnFragmentInteractionListener mListener;
    // Onresume and active (graphics)
    private static Activity mActivity;

    // Parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM2 = "param2";
    /**
     * Becomes the action bar title in onStart; it stays null when the fragment was created without
     * arguments.
     */
    private String mParam1;
    @SuppressWarnings("unused")
    private String mParam2;
    // Set default project data
    private boolean mSetDefault = false;

    // View
    private static View mFragView = null;
    // Data
    private DBModel.DinDpcvProjectDataSet mProjectDataSet = null;
    // Application (data, communication, services, events)
    private KSBValvesizingApplication app;
    // Refresh view on resuming (Full data reload) - forced also on model changes
    private static boolean mRefresh = true;
    // Posted Events Handler
    private final ElapsedTimeVarHandler mElapsedTimeVarHandler = new ElapsedTimeVarHandler(this);



    // Local variables
    private float mQ;
    /**
     * Flow and pressure drop last accepted from the text boxes or set from outside, both handed to
     * the valve selection; a zero flow means no flow has been entered.
     */
    private float mdP;

    // Required empty public constructor without parameters
    @SuppressWarnings("unused")
    public DinDpcvSizingFragment() {
        // Set default project data
        mSetDefault = true;
    }

    // Fragment instantiation with input parameters
    public static DinDpcvSizingFragment newInstance(String param1, String param2) {
        // Goes through the no-argument constructor, so mSetDefault is true and the defaults are
        // applied at the first onCreateView.
        DinDpcvSizingFragment fragment = new DinDpcvSizingFragment();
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
        mFragView = inflater.inflate(R.layout.fragment_din_dpcv_sizing, container, false);
        // Set default local project data?
        if (mSetDefault) {
            // Flow starts at zero, and its box is left empty instead of showing 0 until
            // RefreshValvInfo rewrites it.
            mQ = 0;
            // Reads app, which onAttach sets; this relies on the fragment lifecycle calling
            // onAttach before onCreateView.
            mdP = app.DB.convertPressToWorkingUnit(DBModel.DinDpcvDpDef);
            // Cleared so that a later view recreation on the same instance keeps the values the
            // user entered.
            mSetDefault = false;
        }

        // Flow
        // Text box
        final EditText tvq = mFragView.findViewById(R.id.TFDpcvSizPortata);
        // Left empty here; the formatted flow is written by RefreshValvInfo once Refresh runs
        // after onStart.
        tvq.setText("");
        tvq.addTextChangedListener(new TextWatcher() {

            // Set while the watcher rewrites the text, because s.replace fires afterTextChanged
            // again and would otherwise recurse.
            boolean isEditing;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Dot to comma
                if (isEditing)
                    return;
                isEditing = true;
                String text = s.toString().replace(".", ",");
                // Example: typing "12.5" leaves "12,5" in the box; the nested callback finds
                // isEditing set and returns at once.
                s.replace(0, s.length(), text);
                isEditing = false;
            }
        });
        // Handle enter
        tvq.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any IME action bit, such as done, next or go, accepts the typed value.
                if ((actionId & EditorInfo.IME_MASK_ACTION) != 0) {
                    try {
                        VLUtils.KbdDismiss(mActivity);
                        // Commas are turned back into dots for Float.parseFloat, so "12,5" becomes
                        // 12.5f; text such as "," throws, and mQ keeps its old value.
                        mQ = Float.parseFloat(v.getText().toString().replace(",", "."));
                        // Reformatted with the German locale so the output uses the same decimal
                        // comma that the watcher enforces.
                        tvq.setText(String.format(Locale.GERMANY, getString(R.string.strf42), mQ));
                        tvq.clearFocus();
                        // A null valve leaves the choice of valve to the data model.
                        valveSelection(null);
                    } catch (NumberFormatException ignored) {
                    }
                    // The action is consumed even when parsing failed, so the keyboard does not
                    // run its default action.
                    return true;
                } else if ((actionId & EditorInfo.IME_ACTION_NONE) != 0) {
                    return true;
                }
                return false;
            }
        });
        // Unit
        ((TextView) mFragView.findViewById(R.id.TVDpcvSizPortataUM)).setText(getString(R.string.inportata, getString(app.DB.getFlowUnitDescr())));

        // Pressure drop
        // Text box
        final EditText tvdp = mFragView.findViewById(R.id.TFDpcvSizDeltap);
        // Unlike the flow box, the pressure drop box shows its current value at once, which is the
        // converted default for a new instance.
        tvdp.setText(String.format(Locale.GERMANY, getString(R.string.strf42), mdP));
        tvdp.addTextChangedListener(new TextWatcher() {

            boolean isEditing;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Dot to comma
                if (isEditing)
                    return;
                isEditing = true;
                String text = s.toString().replace(".", ",");
                s.replace(0, s.length(), text);
                isEditing = false;
            }
        });
        // Same accept path as the flow box, but it updates mdP before rerunning the selection.
        tvdp.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId & EditorInfo.IME_MASK_ACTION) != 0) {
                    try {
                        VLUtils.KbdDismiss(mActivity);
                        mdP = Float.parseFloat(v.getText().toString().replace(",", "."));
                        tvdp.setText(String.format(Locale.GERMANY, getString(R.string.strf42), mdP));
                        tvdp.clearFocus();
                        valveSelection(null);
                    } catch (NumberFormatException ignored) {
                    }
                    return true;
                } else if ((actionId & EditorInfo.IME_ACTION_NONE) != 0) {
                    return true;
                }
                return false;
            }
        });
        // Unit
        ((TextView) mFragView.findViewById(R.id.TVDpcvSizDeltapUM)).setText(getString(R.string.indeltap2, getString(app.DB.getPressUnitDescr())));

        //---------------------------------------------
        // Top action bar
        mFragView.findViewById(R.id.BBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Hands back navigation to the host activity as event 0.
                BackPress();
            }
        });

        // Main data
        // Model choice
        mFragView.findViewById(R.id.BDpcvSizModello).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Event 2 is sent only after a nonzero flow has been entered; otherwise the press
                // does nothing.
                ModelloPress();
            }
        });

        // Sizing button disabled
        mFragView.findViewById(R.id.BSizing).setEnabled(false);
        // The sizing button is disabled and dimmed, and no click listener is set on it here.
        mFragView.findViewById(R.id.BSizing).setAlpha(0.5f);

        // Flow choice
        mFragView.findViewById(R.id.BDpcvSizPortataCalcolo).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sends event 3 to the host activity.
                CalcoloPortataPress();
            }
        });

        // Return the fragment view
        return mFragView;
    }

    @Override
    public void onStart() {
        // mRefresh is set afterwards, so the next Refresh redraws the flow and valve info even if
        // no new data set is flagged complete.
        super.onStart();
        // Activity
        if (mActivity == null)
            mActivity = getActivity();
        // Fragment title
        ((AppCompatActivity) mActivity).getSupportActionBar().setTitle(mParam1);
        // Refresh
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

    @SuppressWarnings("unused")
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            // Sends event 0, the same code that BackPress uses.
            mListener.DinDpcvSizingFragmentInteraction(0);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Instantiate parent activity interaction
        try {
            // A host that does not implement the listener fails at attach time with a message
            // naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
        // Activity
        mActivity = activity;
        // Application
        app =  (KSBValvesizingApplication) mActivity.getApplication();
        // Lets the application's timed events reach Refresh through the handler; onDetach removes
        // it again.
        app.RegisterTimeVarHandler(mElapsedTimeVarHandler);
        // Project data set
        mProjectDataSet = app.DB.getCurrentDpcvSizProjectdataSet();
    }

    // Parent activity interaction
    public interface OnFragmentInteractionListener {
        // Update event
        @SuppressWarnings("unused")
        void DinDpcvSizingFragmentInteraction(int event);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Undoes the registration from onAttach, so no more timed refreshes arrive for this
        // fragment.
        app.UnRegisterTimeVarHandler(mElapsedTimeVarHandler);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }



    // Data variables (timed) event
    private static class ElapsedTimeVarHandler extends Handler {
        /**
         * Held weakly so that the handler registered with the application does not keep a
         * destroyed fragment alive; messages that arrive after the fragment is collected are
         * dropped.
         */
        private WeakReference<DinDpcvSizingFragment> mFragmentRef;
        public ElapsedTimeVarHandler(DinDpcvSizingFragment fragment) {
            mFragmentRef = new WeakReference<>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DinDpcvSizingFragment fragment = mFragmentRef.get();
            if (fragment != null) {
                // The message content is ignored. Refresh returns early without an activity; if
                // the current DPCV data set is flagged complete, it clears the flag, takes that
                // set and forces a redraw; otherwise it redraws only when mRefresh is set, then
                // clears mRefresh so later ticks do nothing.
                fragment.Refresh();
            }
        }
    }

    // General refresh
    public void Refresh() {
        // Active?
        if (mActivity == null)
            return;
        // Project data
        if (app.DB != null && app.DB.getCurrentDpcvSizProjectdataSet().mComplete) {
            // Set complete
            app.DB.getCurrentDpcvSizProjectdataSet().mComplete = false;
            // Data set
            mProjectDataSet = app.DB.getCurrentDpcvSizProjectdataSet();
            // Force
            mRefresh = true;
        }
        // Any refresh request ?
        if (!mRefresh)
            return;
        // Refresh valve info
        RefreshValvInfo();
        // (One time refresh)
        mRefresh = false;
    }

    // Projecting - force recalc and redraw
    public void valveSelection(Object valve) {
        // Perform valve selection
        app.DB.dindpcvsizingSelectValve(mQ, mdP, (DBDpcv) valve);
    }

    // Flow from calculator power button
    public void setFlowFromPowerCalc(float flow) {
        // Set flow
        mQ = flow;
        // Valve selection
        valveSelection(null);
    }

    // Refresh valve info
    private void RefreshValvInfo() {
        // ...controls
        TextView vNome = mFragView.findViewById(R.id.TVDpcvSizNomeValvola);
        // RefreshValvInfo also rewrites the flow box from mQ, which is how the empty initial box
        // and a flow set from outside get shown.
        ImageView vFoto = mFragView.findViewById(R.id.IVDpcvSizFotoValvola);
        TextView vDati = mFragView.findViewById(R.id.TVDpcvSizDatiValvola);
        // Flow
        ((EditText) mFragView.findViewById(R.id.TFDpcvSizPortata)).setText(String.format(Locale.GERMANY, getString(R.string.strf42), mQ));
        // Valve
        if (mProjectDataSet != null && mProjectDataSet.mValid) {
            // Only a data set marked valid shows a valve; a null or invalid set falls through to
            // the "none available" branch.
            vNome.setText(getString(R.string.selvmodello, mProjectDataSet.mValve.getModello()));
            // Photo
            int resId = VLUtils.getDrawableResIdFromName(mProjectDataSet.mValve.getFoto().toLowerCase());
            // The photo name is lowercased before the lookup; a result of zero or less means no
            // drawable matched, so the image is cleared.
            if (resId > 0)
                vFoto.setImageResource(resId);
            else
                vFoto.setImageBitmap(null);
            // The technical code and the size are two separately formatted strings joined into one
            // text.
            vDati.setText(getString(R.string.selvcodicetecnico, mProjectDataSet.mValve.getCodicetecnico()) + getString(R.string.selvdiametro, mProjectDataSet.mValve.getMisura()));
        } else {
            // Resets all three controls, so a valve shown earlier does not stay on screen after
            // the selection fails.
            vNome.setText(R.string.selvmodellonessunodisponibile);
            vFoto.setImageBitmap(null);
            vDati.setText("");
        }
    }

    // Back press
    public void BackPress() {
        // Notify
        mListener.DinDpcvSizingFragmentInteraction(0);

    }

    // Modello press
    public void ModelloPress() {
        // No flow set?
        if (mQ == 0)
            return;
        // Notify
        mListener.DinDpcvSizingFragmentInteraction(2);
    }

    // Calcolo portata press
    public void CalcoloPortataPress() {
        // Notify
        mListener.DinDpcvSizingFragmentInteraction(3);
    }


}
