/*
 * Computes a flow from a power and two temperatures typed by the user, shows it, and hands it back
 * to the host activity. Each of the three input fields turns '.' into ',' while typing; on an IME
 * action it parses its value, rewrites it in German format and calls flowCalc(). flowCalc()
 * converts the inputs to base units through app.DB, divides power by the temperature difference,
 * the selected fluid's mCP and mMV (times 1000), and converts the flow back to the working unit.
 * The handler registered with the application calls Refresh(), which recomputes once after each
 * onStart. onAttach must run before onCreateView, because it supplies the application object that
 * both the view setup and flowCalc() read.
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
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.taltaza.valvesizing.Application.KSBValvesizingApplication;
import com.taltaza.valvesizing.Model.DBModel;
import com.taltaza.valvesizing.R;
import com.taltaza.valvesizing.VL.VLUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class CalcPowerFragment extends Fragment {
	// the fragment initialization parameters
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String mParam1;
	private String mParam2;
	/**
	 * Static, so it holds the view most recently inflated by any instance; flowCalc() writes into
	 * whichever view that is.
	 */
	private static View mFragView = null;
	/**
	 * Static, so it is shared by every instance of this class; onStart sets it and Refresh clears
	 * it.
	 */
	private static boolean mRefresh = true;
	/**
	 * True from the constructor and cleared after the first onCreateView, so the defaults are
	 * loaded once per instance and later views redisplay the kept values.
	 */
	private boolean mSetDefault = false;
	/**
	 * Static; set in onAttach, or in onStart if still null; Refresh does nothing while it is null.
	 */
	private static Activity mActivity = null;
	private OnFragmentInteractionListener mListener = null;

	/**
	 * Inputs are kept in the working units the user sees: mP is power, and mTm and mTr are the two
	 * temperatures.
	 */
	private float mP;
	private float mTm;
	private float mTr;
	/**
	 * Flow in the working flow unit, from the last flowCalc().
	 */
	private float mQ;
	private KSBValvesizingApplication app;

	/**
	 * Registered with the application in onAttach and removed in onDetach; each message it
	 * receives calls Refresh().
	 */
	private final ElapsedTimeVarHandler mElapsedTimeVarHandler = new ElapsedTimeVarHandler(this);

//****************************************************************************************
	private static class ElapsedTimeVarHandler extends Handler {
		/**
		 * Holds the fragment weakly, so the application's reference to this handler does not by
		 * itself keep the fragment reachable.
		 */
		private WeakReference<CalcPowerFragment> mFragmentRef;

		public ElapsedTimeVarHandler(CalcPowerFragment fragment) {
			mFragmentRef = new WeakReference<CalcPowerFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CalcPowerFragment fragment = mFragmentRef.get();
			// Once the fragment has been collected, the message is ignored.
			if (fragment != null) fragment.Refresh();
		}
	}

//****************************************************************************************
/**
 * Use this factory method to create a new instance of
 * this fragment using the provided parameters.
 *
 * @param param1 Parameter 1.
 * @param param2 Parameter 2.
 * @return A new instance of fragment CalcPowerFragment.
 */
	public static CalcPowerFragment newInstance(String param1, String param2) {
		CalcPowerFragment fragment = new CalcPowerFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		// The framework restores these arguments when it recreates the fragment through the
		// no-argument constructor.
		fragment.setArguments(args);
		return fragment;
	}

//****************************************************************************************
	public CalcPowerFragment() {
		// Required public no-argument constructor
		mSetDefault = true;		//just the first time
	}

//****************************************************************************************
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the bare constructor; mParam1 then
        // stays null and so does the title.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

//****************************************************************************************
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Replaces the static mFragView on every call, so flowCalc() writes into the view inflated
		// last.
		mFragView = inflater.inflate(R.layout.fragment_calc_power, container, false);
		if(mSetDefault){
			mP = 0.0f;
			// app is already set because onAttach runs before onCreateView; the default
			// temperatures are converted from model constants into the user's temperature unit.
			mTm = app.DB.convertTempToWorkingUnit(DBModel.TempMDef);
			mTr = app.DB.convertTempToWorkingUnit(DBModel.TempRDef);
			mSetDefault = false;
		}

		final EditText tvp = mFragView.findViewById(R.id.TFPowerPotenza);
		// The power field starts empty rather than showing the default 0, and shows a kept value.
		tvp.setText(mP == 0.0f ? "" : String.format(Locale.GERMANY, getString(R.string.strf42), mP));
		tvp.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			// Per-field guard flag for the watcher below.
			boolean isEditing;

			@Override
			public void afterTextChanged(Editable edt) {
				if (isEditing) return;
				isEditing = true;
				// edt.replace() fires afterTextChanged again; the flag makes that nested call
				// return at once. Typing "12.5" shows "12,5".
				String newText = edt.toString().replace(".", ",");
				edt.replace(0, edt.length(), newText);
				isEditing = false;
			}
		});
		tvp.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// The masked action is non-zero for any IME action such as Done or Next.
				if ((actionId & EditorInfo.IME_MASK_ACTION) != 0) {
					// Empty or non-numeric text throws NumberFormatException, which is swallowed:
					// mP keeps its old value, the field keeps the typed text, nothing is
					// recalculated, and the event is still consumed.
					try {
						// The keyboard is dismissed before parsing, so it closes even when the
						// input is invalid.
						VLUtils.KbdDismiss(mActivity);
						// parseFloat accepts only a dot, so the comma shown by the watcher is
						// turned back into one: "12,5" becomes 12.5.
						mP = Float.parseFloat(v.getText().toString().replace(",", "."));
						tvp.setText(String.format(Locale.GERMANY, getString(R.string.strf42), mP));
						tvp.clearFocus();
						flowCalc();
					} catch (NumberFormatException e) {}
					return true;
				}
				// Reached only when the action byte is zero. IME_ACTION_NONE lies inside that
				// byte, so this yields false and the view keeps its default handling.
				return ((actionId & EditorInfo.IME_ACTION_NONE) != 0);
			}
		});
		TextView tv1 = mFragView.findViewById(R.id.TVPowerPotenzaUM);
		tv1.setText(getString(R.string.inpotenza, getString(app.DB.getPowerUnitDescr())));

		final EditText tvtm = mFragView.findViewById(R.id.TFPowerTm);
		// Unlike power, the temperature is shown even when it is 0.
		tvtm.setText(String.format(Locale.GERMANY, getString(R.string.strf42), mTm));
		tvtm.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			boolean isEditing;

			@Override
			public void afterTextChanged(Editable edt) {
				if (isEditing) return;
				isEditing = true;
				String newText = edt.toString().replace(".", ",");
				edt.replace(0, edt.length(), newText);
				isEditing = false;
			}
		});
		// Same parse, format and recalculate steps as the power field, storing into mTm.
		tvtm.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				if ((actionId & EditorInfo.IME_MASK_ACTION) != 0) {
					try {
						VLUtils.KbdDismiss(mActivity);
						String text = v.getText().toString();
						mTm = Float.parseFloat(text.replace(",", "."));
						tvtm.setText(String.format(Locale.GERMANY, getString(R.string.strf42), mTm));
						tvtm.clearFocus();
						flowCalc();
					} catch (NumberFormatException e) {}
					return true;
				}
				return ((actionId & EditorInfo.IME_ACTION_NONE) != 0);
			}
		});
		TextView tv2 = mFragView.findViewById(R.id.TVPowerTmUM);
		tv2.setText(getString(R.string.intm, getString(app.DB.getTempUnitDescr())));

		final EditText tvtr = mFragView.findViewById(R.id.TFPowerTr);
		tvtr.setText(String.format(Locale.GERMANY, getString(R.string.strf42), mTr));
		tvtr.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			boolean isEditing;

			@Override
			public void afterTextChanged(Editable edt) {
				if (isEditing) return;
				isEditing = true;
				String newText = edt.toString().replace(".", ",");
				edt.replace(0, edt.length(), newText);
				isEditing = false;
			}
		});
		// Same steps again, storing into mTr.
		tvtr.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				if ((actionId & EditorInfo.IME_MASK_ACTION) != 0) {
					try {
						VLUtils.KbdDismiss(mActivity);
						mTr = Float.parseFloat(v.getText().toString().replace(",", "."));
						tvtr.setText(String.format(Locale.GERMANY, getString(R.string.strf42), mTr));
						tvtr.clearFocus();
						flowCalc();
					} catch (NumberFormatException e) {}
					return true;
				}
				return ((actionId & EditorInfo.IME_ACTION_NONE) != 0);
			}
		});
		TextView tv3 = mFragView.findViewById(R.id.TVPowerTrUM);
		tv3.setText(getString(R.string.intr, getString(app.DB.getTempUnitDescr())));

		TextView tv4 = mFragView.findViewById(R.id.TVPowerOut1Title);
		// The output title carries the flow unit that flowCalc() converts into.
		tv4.setText(getString(R.string.outportata, getString(app.DB.getFlowUnitDescr())));

		ImageButton tb1 = mFragView.findViewById(R.id.BBack);
		tb1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BackPress();
			}
		});

		return mFragView;
	}

	//****************************************************************************************
	@Override
	public void onStart(){
		super.onStart();
		// onAttach normally sets this already; getActivity() is the fallback.
		if (mActivity == null) mActivity = getActivity();
		((AppCompatActivity) mActivity).getSupportActionBar().setTitle(mParam1);
		// Makes the next handler message run flowCalc() once.
		mRefresh = true;
	}

	//****************************************************************************************
	@Override
	public void onStop() {
		super.onStop();
	}

	//****************************************************************************************
	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			// Always reports a flow of 0, whatever uri is passed.
			mListener.CalcPowerFragmentInteraction(0, 0.0f);
		}
	}

	//****************************************************************************************
	@Override
    public void onDestroy() {
        super.onDestroy();
    }

//****************************************************************************************
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails here, with a message naming the
            // activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        mActivity = activity;
        //	Azioni di sfondo (Handler callback, ecc..)
        app = (KSBValvesizingApplication) mActivity.getApplication();
        // From now on, handler messages reach Refresh() while the fragment is attached.
        app.RegisterTimeVarHandler(mElapsedTimeVarHandler);
    }

//****************************************************************************************
	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
		// mListener is null after this point; BackPress relies on the value set in onAttach.
		app.UnRegisterTimeVarHandler(mElapsedTimeVarHandler);
	}
	
//****************************************************************************************
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
	}

//****************************************************************************************
	public void Refresh() {
		if (mActivity == null)
			return;
		// Recomputes only once after each onStart; later messages return here until onStart runs
		// again.
		if(mRefresh == false) return;
		flowCalc();
		mRefresh = false;
	}
	//*******************************************************
	public void flowCalc(){
		TextView tv2 = mFragView.findViewById(R.id.TVPowerOut1);
		float P = app.DB.convertPowerToBaseUnit(mP);
		// Math.abs makes the order of the temperatures irrelevant: Tm 60 and Tr 80 give the same
		// difference as 80 and 60.
		float dT = app.DB.convertTempToBaseUnit(Math.abs(mTm - mTr));							//dT
		// Equal temperatures give dT = 0; the flow is set to 0 instead of dividing by zero.
		if(dT != 0f){
			// Example with P = 10, dT = 20, mCP = 2 and mMV = 500: 10/20 = 0.5, 0.5/2 = 0.25, and
			// 1000*0.25/500 = 0.5 before unit conversion.
			mQ = (P / dT) / app.DB.Fluids[app.DB.getFluid()].mCP;
			mQ = 1000.0f * mQ / app.DB.Fluids[app.DB.getFluid()].mMV;
			mQ = app.DB.convertFlowToWorkingUnit(mQ);
		}else{
			mQ = 0f;
		}
		// Shown with the strf42 format under Locale.GERMANY, so with a decimal comma.
		tv2.setText(String.format(Locale.GERMANY, getString(R.string.strf42), mQ));
	}
	//*******************************************************
	public void BackPress(){
		// Returns the flow from the last flowCalc(), or 0 if none has run yet.
		mListener.CalcPowerFragmentInteraction(0, mQ);
	}

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated
	 * to the activity and potentially other fragments contained in that
	 * activity.
	 */
	public interface OnFragmentInteractionListener {
		/**
		 * action is always 0 in this fragment; value carries the flow.
		 */
		void CalcPowerFragmentInteraction(int action, float value );
	}

}
