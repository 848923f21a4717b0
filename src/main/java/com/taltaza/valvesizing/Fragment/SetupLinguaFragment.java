/*
 * Shows a language picker: the fragment hosts a child ListFragment and fills the DB's shared list
 * at index 1 with seven language rows, marking the row for the current DB language with "lingua".
 * onStart adds the child list and asks for a rebuild, and onStop removes the child and empties the
 * list. Refresh rebuilds only when the static mRefresh flag is set, an activity is stored and the
 * child is added. The rebuild is posted to the main looper. Timer messages from the application
 * also reach Refresh, through a handler registered in onAttach.
 */
package com.taltaza.valvesizing.Fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.taltaza.valvesizing.Application.KSBValvesizingApplication;
import com.taltaza.valvesizing.Model.DBModel;
import com.taltaza.valvesizing.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class SetupLinguaFragment extends Fragment
{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * These three are static, so every instance of this class shares them; mRefresh is the gate
     * that Refresh checks and clears.
     */
    private static View mFragView;
    private static boolean mRefresh;

    private static Activity mActivity;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    /**
     * Child list placed in R.id.SetupLinguaAnchPoint; it is added in onStart and removed in
     * onStop.
     */
    final ListFragment mFragmentList = new ListFragment();
    private KSBValvesizingApplication app;

    /**
     * Registered with the application in onAttach and unregistered in onDetach; each message it
     * handles calls Refresh.
     */
    private final ElapsedTimeVarHandler mElapsedTimeVarHandler = new ElapsedTimeVarHandler(this);

    static {mRefresh = true;}

    public SetupLinguaFragment() {
        // Required empty public constructor
    }

    public static SetupLinguaFragment newInstance(String param1, String param2) {
        SetupLinguaFragment fragment = new SetupLinguaFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragView = inflater.inflate(R.layout.fragment_setup_lingua, container, false);
        // If no activity has been stored yet, the view is returned without a listener on the back
        // button.
        if(mActivity == null) return mFragView;

        ImageButton prev = mFragView.findViewById(R.id.BBack);
        prev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View V) {
                BackPress();
            }
        });

        return mFragView;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // onAttach normally stores the activity already; this covers the case where the static
        // field is still null.
        if(mActivity == null) mActivity = getActivity();

        // The cast requires an AppCompatActivity host; the title is the first argument given to
        // newInstance.
        final ActionBar actionBar = ((AppCompatActivity)mActivity).getSupportActionBar();
        actionBar.setTitle( mParam1 );

        Bundle b = new Bundle();
        b.putInt("listtype", 1);
        mFragmentList.setArguments(b);
        FragmentManager fmN = getFragmentManager();
        fmN.beginTransaction().add(R.id.SetupLinguaAnchPoint, mFragmentList).commit();

        // commit() is asynchronous, so the child may not be added yet and Refresh can return
        // early. The flag then stays true, and a later timer message does the rebuild.
        mRefresh = true;
        Refresh();
    }


    @Override
    public void onStop()
    {
        super.onStop();

        // commitAllowingStateLoss avoids the exception a plain commit throws when state has
        // already been saved.
        getFragmentManager().beginTransaction().remove(mFragmentList).commitAllowingStateLoss();
        // The list is emptied and the flag re-armed, so the next onStart rebuilds it from scratch.
        if(app.DB!=null)app.DB.getTwoElementList(1).clear();
        mRefresh = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            // The Uri is ignored; option 255 is sent, while BackPress sends 0.
            mListener.SetupLinguaFragmentInteraction(255);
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
        mActivity = activity;
        app = (KSBValvesizingApplication) activity.getApplication();
        // From here on, application timer messages drive Refresh.
        app.RegisterTimeVarHandler(mElapsedTimeVarHandler);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        app.UnRegisterTimeVarHandler(mElapsedTimeVarHandler);
    }

    public void Refresh()
    {
        if(mActivity == null) return;           // Nessuna activity collegata
        if(!mFragmentList.isAdded()) return;    // Non è stato ancora aggiunto

        if(mRefresh==false) return;             // Nessun refresh necessario

        // The flag is cleared before posting, so later ticks skip the rebuild until
        // linguaSelection, onStart or onStop sets it again.
        mRefresh = false;

        // Posting runs the rebuild and the child refresh on the UI thread, after the current
        // message finishes.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post( new Runnable() {
            @Override
            public void run()
            {
                CompileLingueList();
                mFragmentList.Refresh();
            }
        } );
    }

    public interface OnFragmentInteractionListener {
        void SetupLinguaFragmentInteraction(int option);
    }


    public void linguaSelection()
    {
        // Sets the flag only; the rebuild happens on the next Refresh call, from a timer message
        // or onStart.
        mRefresh = true;
    }


    private void CompileLingueList()
    {
        String valore;
        String nomestringa;

        List<DBModel.TwoElementList> lista;

        if(app.DB==null) return;

        // The list lives in the DB and is refilled in place.
        lista=app.DB.getTwoElementList(1);

        lista.clear();

        // Each row's id is lista.size() before its add, so the ids run 0 to 6 in the order IT, EN,
        // ES, DE, FR, SV, RU. With getLang() equal to LANG_EN, only id 1 gets "lingua" and the
        // rest get "".
        valore = (app.DB.getLang()==DBModel.LANG_IT)?"lingua":"";
        nomestringa = getString(R.string.setup_lingua_italiano);
        lista.add(DBModel.TwoElementList.create(lista.size(),valore, nomestringa,null));

        valore = (app.DB.getLang()==DBModel.LANG_EN)?"lingua":"";
        nomestringa = getString(R.string.setup_lingua_inglese);
        lista.add(DBModel.TwoElementList.create(lista.size(),valore, nomestringa,null));

        valore = (app.DB.getLang()==DBModel.LANG_ES)?"lingua":"";
        nomestringa = getString(R.string.setup_lingua_spagnolo);
        lista.add(DBModel.TwoElementList.create(lista.size(),valore, nomestringa,null));

        valore = (app.DB.getLang()==DBModel.LANG_DE)?"lingua":"";
        nomestringa = getString(R.string.setup_lingua_tedesco);
        lista.add(DBModel.TwoElementList.create(lista.size(),valore, nomestringa,null));

        valore = (app.DB.getLang()==DBModel.LANG_FR)?"lingua":"";
        nomestringa = getString(R.string.setup_lingua_francese);
        lista.add(DBModel.TwoElementList.create(lista.size(),valore, nomestringa,null));

        valore = (app.DB.getLang()==DBModel.LANG_SV)?"lingua":"";
        nomestringa = getString(R.string.setup_lingua_svedese);
        lista.add(DBModel.TwoElementList.create(lista.size(),valore, nomestringa,null));

        valore = (app.DB.getLang()==DBModel.LANG_RU)?"lingua":"";
        nomestringa = getString(R.string.setup_lingua_russo);
        lista.add(DBModel.TwoElementList.create(lista.size(),valore, nomestringa,null));

    }


    public void BackPress()
    {
        // Reports option 0 to the host through the listener set in onAttach.
        mListener.SetupLinguaFragmentInteraction(0);
    }

    /**
     * Static with a weak reference, so queued messages do not keep the fragment alive.
     */
    private static class ElapsedTimeVarHandler extends Handler
    {
        private WeakReference<SetupLinguaFragment> mFragmentRef;

        public ElapsedTimeVarHandler(SetupLinguaFragment fragment)
        {
            mFragmentRef = new WeakReference<SetupLinguaFragment>( fragment );
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            SetupLinguaFragment fragment = mFragmentRef.get();
            // If the fragment has been collected, the message is ignored.
            if( fragment != null ) fragment.Refresh();
        }
    }
}
