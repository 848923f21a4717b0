/*
 * Lets the user enter a flow, asks the shared DB model to select a valve for it, and shows the
 * selected valve's model, picture, technical code, size and cartridge outputs. Entering a flow, or
 * calling setFlowFromPowerCalc, calls dincfrsizingSelectValve, which does not hand back a result.
 * The result is read when the application's handler calls Refresh: Refresh sees the dataset's
 * mComplete flag, clears it, and redraws through RefreshValvInfo. onAttach must run before
 * onCreateView, because it fetches the application and the dataset. The buttons report back, model
 * and flow-calculation requests to the host activity as action codes 0, 2 and 3.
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.taltaza.valvesizing.Application.KSBValvesizingApplication;
import com.taltaza.valvesizing.Model.DBCfr;
import com.taltaza.valvesizing.Model.DBModel;
import com.taltaza.valvesizing.R;
import com.taltaza.valvesizing.VL.VLUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class DinCfrSizingFragment extends Fragment {
	// the fragment initialization parameters
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String mParam1;
	private String mParam2;
	/**
	 * Static, so it holds the view inflated last by any instance; RefreshValvInfo reads from it.
	 */
	private static View mFragView = null;
	/**
	 * Static and shared by instances of this class; set by onStart or a completed selection,
	 * cleared after one redraw.
	 */
	private static boolean mRefresh = true;
	/**
	 * True from the constructor and cleared after the first onCreateView, so the defaults are set
	 * once per instance.
	 */
	private boolean mSetDefault = false;
	private static Activity mActivity = null;
	private OnFragmentInteractionListener mListener = null;

	private float mQ;
	private float mdP;
	/**
	 * Result of the last valve selection, fetched from app.DB in onAttach and again each time a
	 * selection completes.
	 */
	private DBModel.DinCfrProjectDataSet mProjectDataSet = null;
	private KSBValvesizingApplication app;

	/**
	 * Registered in onAttach and removed in onDetach; each message calls Refresh().
	 */
	private final ElapsedTimeVarHandler mElapsedTimeVarHandler = new ElapsedTimeVarHandler(this);

//****************************************************************************************
	private static class ElapsedTimeVarHandler extends Handler {
		/**
		 * Held weakly, so the handler registration alone does not keep the fragment reachable.
		 */
		private WeakReference<DinCfrSizingFragment> mFragmentRef;

		public ElapsedTimeVarHandler(DinCfrSizingFragment fragment) {
			mFragmentRef = new WeakReference<DinCfrSizingFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DinCfrSizingFragment fragment = mFragmentRef.get();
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
 * @return A new instance of fragment DinCfrSizingFragment.
 */
	public static DinCfrSizingFragment newInstance(String param1, String param2) {
		DinCfrSizingFragment fragment = new DinCfrSizingFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

//****************************************************************************************
	public DinCfrSizingFragment() {
		// Required public no-argument constructor
		mSetDefault = true;		//just the first time
	}

//****************************************************************************************
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

//****************************************************************************************
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mFragView = inflater.inflate(R.layout.fragment_din_cfr_sizing, container, false);

		if(mSetDefault){
			mQ = 0.0f;
			// The default pressure drop is converted from a model constant into the user's
			// pressure unit.
			mdP = app.DB.convertPressToWorkingUnit(DBModel.DinCfrDpDef);
			mSetDefault = false;
		}

		final EditText tvq = mFragView.findViewById(R.id.TFCfrSizPortata);
		// Starts empty; the first RefreshValvInfo overwrites it with the formatted mQ, even when
		// mQ is 0.
		tvq.setText("");
		tvq.addTextChangedListener(new TextWatcher() {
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
				// Shows a decimal comma to match the Locale.GERMANY output; the isEditing flag
				// stops the replace() from re-entering this method.
				String newText = edt.toString().replace(".", ",");
				edt.replace(0, edt.length(), newText);
				isEditing = false;
			}
		});
		tvq.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// Any IME action such as Done parses the flow; for example "3,5" becomes 3.5 after
				// the comma is turned back into a dot.
				if ((actionId & EditorInfo.IME_MASK_ACTION) != 0) {
					// Unparsable or empty text is swallowed: mQ and the selection stay unchanged,
					// and the event is still consumed.
					try {
						VLUtils.KbdDismiss(mActivity);
						mQ = Float.parseFloat(v.getText().toString().replace(",", "."));
						tvq.setText(String.format(Locale.GERMANY, getString(R.string.strf42), mQ));
						tvq.clearFocus();
						// Starts a selection; its outcome appears only after the next Refresh()
						// sees mComplete.
						valveSelection(null);
					} catch (NumberFormatException e) {}
					return true;
				}
				// Reached only when the action byte is zero; IME_ACTION_NONE lies inside that
				// byte, so this yields false.
				return ((actionId & EditorInfo.IME_ACTION_NONE) != 0);
			}
		});
		TextView tv1 = mFragView.findViewById(R.id.TVCfrSizPortataUM);
		tv1.setText(getString(R.string.inportata, getString(app.DB.getFlowUnitDescr())));

		TextView tv2 = mFragView.findViewById(R.id.TVCfrSizOut1Title);
		tv2.setText(R.string.outcartuccia);

		TextView tv3 = mFragView.findViewById(R.id.TVCfrSizOut2Title);
		tv3.setText(getString(R.string.outncartucce));

		TextView tv4 = mFragView.findViewById(R.id.TVCfrSizOut3Title);
		tv4.setText(getString(R.string.outportata, getString(app.DB.getFlowUnitDescr())));

		ImageButton tb1 = mFragView.findViewById(R.id.BBack);
		tb1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BackPress();
			}
		});

		Button tb3 = mFragView.findViewById(R.id.BSizing);
		// The sizing button is shown disabled and half transparent, and no click listener is
		// attached to it.
		tb3.setEnabled(false);
		tb3.setAlpha(0.5f);

		ImageButton tb5 = mFragView.findViewById(R.id.BCfrSizModello);
		tb5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ModelloPress();
			}
		});

		ImageButton tb6 = mFragView.findViewById(R.id.BCfrSizPortataCalcolo);
		tb6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CalcoloPortataPress();
			}
		});

		return mFragView;
	}

//****************************************************************************************
	@Override
	public void onStart(){
		super.onStart();
		if (mActivity == null) mActivity = getActivity();
		((AppCompatActivity) mActivity).getSupportActionBar().setTitle(mParam1);
		// Forces one redraw on the next handler message, even if no selection has completed.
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
			// Reports action 0, whatever uri is passed.
			mListener.DinCfrSizingFragmentInteraction(0);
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
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        mActivity = activity;
        //	Azioni di sfondo (Handler callback, ecc..)
        app = (KSBValvesizingApplication) mActivity.getApplication();
        app.RegisterTimeVarHandler(mElapsedTimeVarHandler);
        // Needs app, which is assigned just above.
        mProjectDataSet = app.DB.getCurrentCfrSizProjectdataSet();
    }

//****************************************************************************************
	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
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
		// A completed selection is acknowledged by clearing mComplete, so the same result triggers
		// only one redraw.
		if ((app.DB != null)
				&& (app.DB.getCurrentCfrSizProjectdataSet().mComplete == true)){
			app.DB.getCurrentCfrSizProjectdataSet().mComplete = false;	//acknowledge check
			mProjectDataSet = app.DB.getCurrentCfrSizProjectdataSet();
			mRefresh = true;
		}
		if(mRefresh == false) return;
		RefreshValvInfo();
		mRefresh = false;
	}

	public void valveSelection(Object trv) {
		// A null valve is passed on to the model as is; the result lands in the current dataset,
		// not in a return value.
		app.DB.dincfrsizingSelectValve(mQ, (DBCfr) trv);
	}

	/**
	 * Takes a flow from the caller and runs the same selection as entering it by hand.
	 */
	public void setFlowFromPowerCalc(float flow){
		mQ = flow;
		valveSelection(null);
	}

//*******************************************************
	private void RefreshValvInfo(){
		final TextView tv1 = mFragView.findViewById(R.id.TVCfrSizNomeValvola);
		final ImageView iv2 = mFragView.findViewById(R.id.IVCfrSizFotoValvola);
		final TextView tv3 = mFragView.findViewById(R.id.TVCfrSizDatiValvola);
		final TextView tv4 = mFragView.findViewById(R.id.TVCfrSizOut1);
		final TextView tv5 = mFragView.findViewById(R.id.TVCfrSizOut2);
		final TextView tv6 = mFragView.findViewById(R.id.TVCfrSizOut3);

		final EditText tvq = mFragView.findViewById(R.id.TFCfrSizPortata);
		// The flow field is rewritten from mQ on every redraw.
		tvq.setText(String.format(Locale.GERMANY, getString(R.string.strf42), mQ));
		// Valve details are shown only for a valid result without an error flag.
		if (mProjectDataSet != null && mProjectDataSet.mValid && !mProjectDataSet.mError) {
			tv1.setText(getString(R.string.selvmodello, mProjectDataSet.mValve.getModello()));
			// The drawable name is "m" plus the lowercased model, so model "X1" looks up "mx1"; a
			// non-positive id clears the picture.
			int resId = VLUtils.getDrawableResIdFromName("m" + mProjectDataSet.mValve.getModello().toLowerCase());
			if (resId > 0) {
				iv2.setImageResource(resId);
			} else {
				iv2.setImageBitmap(null);
			}
			// Technical code and size are two formatted strings joined into one line.
			tv3.setText(getString(R.string.selvcodicetecnico, mProjectDataSet.mValve.getCodicetecnico())
					+ getString(R.string.selvdiametro, mProjectDataSet.mValve.getMisura()));
			tv4.setText(mProjectDataSet.mOutCartuccia);
			tv5.setText(Long.toString(mProjectDataSet.mOutNCartucce));
			tv6.setText(String.format(Locale.GERMANY, getString(R.string.strf42), mProjectDataSet.mOutPortata));
		} else {
			tv1.setText(R.string.selvmodellonessunodisponibile);
			iv2.setImageBitmap(null);
			tv3.setText("");
			tv4.setText("");
			tv5.setText("");
			tv6.setText("");
			// An error result also raises a long toast, in addition to the cleared fields.
			if(mProjectDataSet.mError){
				Toast.makeText(app.getApplicationContext(), app.getString(R.string.error_calcolo_non_possibile),
					Toast.LENGTH_LONG).show();
			}
		}
	}
	//*******************************************************
	public void BackPress(){
		// Action 0 is the back request; the activity decides what happens next.
		mListener.DinCfrSizingFragmentInteraction(0);
	}
	//*******************************************************
	public void ModelloPress(){
		// Action 2 is sent by the model button.
		mListener.DinCfrSizingFragmentInteraction(2);
	}
	//*******************************************************
	public void CalcoloPortataPress(){
		// Action 3 is sent by the flow-calculation button.
		mListener.DinCfrSizingFragmentInteraction(3);
	}
	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated
	 * to the activity and potentially other fragments contained in that
	 * activity.
	 */
	public interface OnFragmentInteractionListener {
		void DinCfrSizingFragmentInteraction(int action);
	}

}
