/*
 * Shows one list of two-element database rows, picked by the int "listtype" argument, as an image
 * and a text per row, and tells the host activity about each tap with the list type and the row's
 * database id. onAttach casts the host to the listener and keeps the application, onCreateView
 * reads the list type and inflates the layout, and onActivityCreated loads the rows and builds the
 * adapter, so SearchInList and Refresh only work after that last step. SearchInList switches the
 * adapter's backing list between the substring matches and a freshly read full list.
 */
package com.taltaza.valvesizing.Fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltaza.valvesizing.Application.KSBValvesizingApplication;
import com.taltaza.valvesizing.Model.DBModel;
import com.taltaza.valvesizing.R;
import com.taltaza.valvesizing.VL.VLUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * Activities that contain this fragment must implement the
 * {@link ListFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class ListFragment extends android.app.ListFragment {

    ////////////////////////////////////////////////////////////////
    // Vars
    ////////////////////////////////////////////////////////////////
    private static View mFragView = null;
    /**
     * Static, so shared by every ListFragment instance. onAttach sets it and onDetach clears it.
     * SearchInList does nothing while it is null.
     */
    private static Activity mActivity = null;
    /**
     * Built in onActivityCreated; Refresh dereferences it, so calling Refresh before then throws a
     * NullPointerException.
     */
    private BaseAdapter mBaseAdapter = null;
    private KSBValvesizingApplication app = null;
    private View mCustomLayout = null;
    private OnFragmentInteractionListener mListener;
    private LayoutInflater mInflater = null;
    /**
     * Chooses both the rows read from the DB and the row layout: 0, 1, 2 to 5 and 6 to 9 each map
     * to their own item layout.
     */
    private int mListType;
    /**
     * Rows the adapter shows. It stays null when the application has no DB, and the list then
     * reports zero rows. SearchInList may point it at mFilteredList.
     */
    private List<DBModel.TwoElementList> mModel = null;
    /**
     * Reused buffer for search matches, cleared at the start of every SearchInList call that gets
     * past its guards.
     */
    List<DBModel.TwoElementList> mFilteredList = new LinkedList<DBModel.TwoElementList>();
    /**
     * True only after a search that matched at least one row, and reset to false at the start of
     * each search.
     */
    private static boolean mSearchActive = false;

    public ListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment adds no items to the activity's options menu.
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mInflater = inflater;
        // getArguments() must be non-null or this throws; a bundle with no "listtype" key yields
        // 0, which selects the first layout.
        mListType = getArguments().getInt("listtype");
        mCustomLayout = mInflater.inflate(R.layout.fragment_list,null);
        return mCustomLayout;
    }

    /**
     * Ignores the Uri and sends 255 both as the list type and as the item id.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.ListFragmentInteraction(255, 255);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time, with a clearer message, when the host activity does not
            // implement the listener.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        mActivity = activity;
        // SearchInList and onActivityCreated read the DB through this, so the host application
        // must be a KSBValvesizingApplication.
        app = (KSBValvesizingApplication)activity.getApplication();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once both fields are cleared, taps are no longer forwarded and SearchInList returns at
        // once.
        mListener = null;
        mActivity = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a DB, mModel keeps its earlier value (null the first time) and the adapter shows
        // that.
        if(app.DB!=null) {
            mModel = app.DB.getTwoElementList(mListType);
        }

        // The adapter reads mModel on every call, so reassigning mModel and calling
        // notifyDataSetChanged is enough to redraw the list.
        mBaseAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                if(mModel!=null) {
                    return mModel.size();
                }
                return 0;
            }

            @Override
            public Object getItem(int position) {
                // A position at or past the end gives null instead of an exception; getItemId and
                // getView both check for that null.
                if(mModel!=null && position<mModel.size()) {
                    return mModel.get(position);
                }
                return null;
            }

            @Override
            public long getItemId(int position) {
                // Returns the row's DB id, or -1 when there is no row; ListView passes this value
                // as the id argument of onListItemClick.
                DBModel.TwoElementList data = (DBModel.TwoElementList) getItem(position);
                if (data!=null) return data.mId;
                return -1;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View vi=convertView;
                // A recycled convertView is reused as it is, because the list type, and with it
                // the layout, is fixed for this fragment. For example, list type 3 inflates
                // fragment_list_item_setupum.
                if(convertView==null) {
                    if(mListType==0) {
                        vi = mInflater.inflate(R.layout.fragment_list_item_valvole, null);
                    }
                    else if(mListType==1) {
                        vi = mInflater.inflate(R.layout.fragment_list_item_setuplingua, null);
                    }
                    else if(mListType>=2 && mListType<=5) {
                        vi = mInflater.inflate(R.layout.fragment_list_item_setupum, null);
                    }
                    else if(mListType>=6 && mListType<=9) {
                        vi = mInflater.inflate(R.layout.fragment_list_item_setupprefs, null);
                    }
                }
                // The four branches differ only in view ids: El1 names a drawable for the image
                // and El2 is the text.
                if(mListType==0) {
                    ImageView img = vi.findViewById(R.id.LstItValvoleIV1);
                    TextView tv = vi.findViewById(R.id.LstItValvoleTV1);
                    DBModel.TwoElementList data = (DBModel.TwoElementList) getItem(position);
                    if(data!=null) {
                        int resid = VLUtils.getDrawableResIdFromName(data.getEl1());
                        // A non-positive id clears the image, so a recycled row does not keep the
                        // picture of the row it last showed.
                        if(resid>0) {
                            img.setImageResource(resid);
                        }
                        else {
                            img.setImageBitmap(null);
                        }
                        tv.setText(data.getEl2());
                    }
                }
                else if(mListType==1) {
                    ImageView img = vi.findViewById(R.id.LstItSetupLinguaIV1);
                    TextView tv = vi.findViewById(R.id.LstItSetupLinguaTV1);
                    DBModel.TwoElementList data = (DBModel.TwoElementList) getItem(position);
                    if(data!=null) {
                        int resid = VLUtils.getDrawableResIdFromName(data.getEl1());
                        if(resid>0) {
                            img.setImageResource(resid);
                        }
                        else {
                            img.setImageBitmap(null);
                        }
                        tv.setText(data.getEl2());
                    }
                }
                else if(mListType>=2 && mListType<=5) {
                    ImageView img = vi.findViewById(R.id.LstItSetupUmIV1);
                    TextView tv = vi.findViewById(R.id.LstItSetupUmTV1);
                    DBModel.TwoElementList data = (DBModel.TwoElementList) getItem(position);
                    if(data!=null) {
                        int resid = VLUtils.getDrawableResIdFromName(data.getEl1());
                        if(resid>0) {
                            img.setImageResource(resid);
                        }
                        else {
                            img.setImageBitmap(null);
                        }
                        tv.setText(data.getEl2());
                    }
                }
                else if(mListType>=6 && mListType<=9) {
                    ImageView img = vi.findViewById(R.id.LstItSetupPrefsIV1);
                    TextView tv = vi.findViewById(R.id.LstItSetupPrefsTV1);
                    DBModel.TwoElementList data = (DBModel.TwoElementList) getItem(position);
                    if(data!=null) {
                        int resid = VLUtils.getDrawableResIdFromName(data.getEl1());
                        if(resid>0) {
                            img.setImageResource(resid);
                        }
                        else {
                            img.setImageBitmap(null);
                        }
                        tv.setText(data.getEl2());
                    }
                }
                return vi;
            }
        };
        // From here on the list draws through mBaseAdapter, and Refresh can be used.
        setListAdapter(mBaseAdapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        if (mListener!=null) {
            // id is the DB id from getItemId, not the row position.
            mListener.ListFragmentInteraction(mListType, id);
        }
    }

    public void SearchInList(String search) {
        // Null after onDetach, so a search on a detached fragment does nothing.
        if(mActivity==null) return;
        if(app.DB!=null) {
            mSearchActive = false;
            mFilteredList.clear();
            List<DBModel.TwoElementList> fullList = null;
            // search must be non-null. An empty string skips the scan and leaves the matches
            // empty, which falls through to the full list below.
            if(search.contentEquals("")==false) {
                fullList = app.DB.getTwoElementList(mListType);
                for (DBModel.TwoElementList source : fullList) {
                    // Case-sensitive substring test on the second element; for example, a search
                    // for "15" keeps a row whose El2 is "DN150".
                    int i = source.getEl2().indexOf(search);
                    if (i >= 0) {
                        mFilteredList.add(source);
                    }
                }
            }
            // With no matches, or an empty search, the adapter gets a freshly read full list
            // rather than an empty one.
            if(mFilteredList.size()>0) {
                // mModel now shares the buffer, so the next search's clear() also empties the
                // shown data; mModel is reassigned before that search calls Refresh.
                mModel = mFilteredList;
                mSearchActive = true;
            }
            else {
                mModel = app.DB.getTwoElementList(mListType);
            }
            Refresh();
        }
    }

    /**
     * Only asks the list to redraw from the current mModel; onActivityCreated must have run first.
     */
    public void Refresh() {
        mBaseAdapter.notifyDataSetChanged();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        public void ListFragmentInteraction(int listtype, long itemid);
    }

}
