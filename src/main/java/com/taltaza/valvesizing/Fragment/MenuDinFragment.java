/*
 * Shows a menu with PICV, CFR, DPCV and back buttons and turns each press into an int op code for
 * the host activity. newInstance stores two strings as arguments, onCreate reads them back, and
 * onStart puts the first one in the support action bar title, so the host must be an
 * AppCompatActivity with that bar and must implement the listener. onAttach registers a handler
 * with the application and onDetach unregisters it. Each message the handler gets calls Refresh,
 * which gets past its guard once after each onStart because of the static mRefresh flag. The view,
 * activity and flag fields are static and so shared by all instances.
 */
package com.taltaza.valvesizing.Fragment;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.taltaza.valvesizing.Application.KSBValvesizingApplication;
import com.taltaza.valvesizing.R;

import java.lang.ref.WeakReference;

/**
 * Activities that contain this fragment must implement the
 * {@link MenuDinFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link MenuDinFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MenuDinFragment extends Fragment {
    ////////////////////////////////////////////////////////////////
    // Variabili
    ////////////////////////////////////////////////////////////////
    private final MenuDinFragment.ElapsedTimeVarHandler mElapsedTimeVarHandler = new MenuDinFragment.ElapsedTimeVarHandler(this);
    /**
     * Holds the fragment through a WeakReference, so the registration with the application does
     * not keep it reachable; a message that arrives after the fragment has been collected is
     * dropped.
     */
    private static class ElapsedTimeVarHandler extends Handler {
        private WeakReference<MenuDinFragment> mFragmentRef;
        public ElapsedTimeVarHandler(MenuDinFragment Frag) {
            mFragmentRef = new WeakReference<MenuDinFragment>(Frag);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MenuDinFragment frag = mFragmentRef.get();
            if (frag != null) {
                frag.Refresh();
            }
        }
    }
    /**
     * Static, so a later onCreateView in any instance replaces it; the click listeners bound on it
     * call the press methods of the instance that inflated it.
     */
    private static View mFragView = null;
    private static Activity mActivity = null;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Set true by every onStart and cleared by the first Refresh after it, shared across all
     * instances.
     */
    private static boolean mRefresh = true;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;

    /**
     * param1 becomes the action bar title in onStart; param2 is kept in mParam2.
     */
    public static MenuDinFragment newInstance(String param1, String param2) {
        MenuDinFragment fragment = new MenuDinFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public MenuDinFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null, and onStart then sets a null title.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mFragView = inflater.inflate(R.layout.fragment_menu_din, container, false);
        mFragView.findViewById(R.id.BPICV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PICVPress();
            }
        });
        mFragView.findViewById(R.id.BCFR).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CFRPress();
            }
        });
        mFragView.findViewById(R.id.BDPCV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DPCVPress();
            }
        });
        mFragView.findViewById(R.id.BBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BackPress();
            }
        });
        return mFragView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onAttach has normally set it already; getActivity() is used only when the static field
        // is still null.
        if(mActivity==null) {
            mActivity = this.getActivity();
        }
        // getSupportActionBar() must return non-null here, or setTitle throws.
        androidx.appcompat.app.ActionBar ab = ((AppCompatActivity)mActivity).getSupportActionBar();
        ab.setTitle(mParam1);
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
     * Ignores the Uri and sends op 0, the same code as the back button.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.MenuDinFragmentInteraction(0);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (MenuDinFragment.OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        mActivity = activity;
        KSBValvesizingApplication app = (KSBValvesizingApplication)activity.getApplication();
        // Paired with the unregister in onDetach; between the two, messages sent to this handler
        // reach Refresh.
        app.RegisterTimeVarHandler(mElapsedTimeVarHandler);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Closes the span in which the press methods may run, since they call mListener without a
        // null check; the handler is unregistered through the static mActivity.
        mListener = null;
        ((KSBValvesizingApplication)mActivity.getApplication()).UnRegisterTimeVarHandler(mElapsedTimeVarHandler);
    }

    // <editor-fold defaultstate="collapsed" desc="Vari">
    public void Refresh() {
        // Returns early with no activity, and on every call after the first one that follows an
        // onStart; its only work is clearing mRefresh.
        if(mActivity==null) return;

        if(mRefresh==false) return;
        mRefresh = false;

    }

    public void PICVPress() {
        // Op codes: 0 back, 1 PICV, 2 CFR, 3 DPCV, each with its button bound in onCreateView.
        mListener.MenuDinFragmentInteraction(1);

    }

    public void CFRPress() {
        mListener.MenuDinFragmentInteraction(2);

    }

    public void DPCVPress() {
        mListener.MenuDinFragmentInteraction(3);

    }

    /**
     * Op 0 is also what onButtonPressed sends.
     */
    public void BackPress() {
        mListener.MenuDinFragmentInteraction(0);

    }
    // </editor-fold>

    public interface OnFragmentInteractionListener {
        public void MenuDinFragmentInteraction(int op);
    }

}
