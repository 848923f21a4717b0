/*
 * Hosts the valve-sizing screens in one container and switches between cached fragments through a
 * stack of string tags. The stack is saved to SharedPreferences on pause and restored on resume.
 * Fragment callbacks arrive through the listener methods. Each one sets the application-wide DB
 * state and pushes or pops tags, and FragmentStackCommit then shows the fragment that matches the
 * top tag. Three tab buttons toggle setup screens on top of the current stack, tracked by two
 * indexes where 255 means no tab. A language change goes through setLocale, which finishes this
 * activity and starts a new one that rebuilds its screen from the saved preferences.
 */
package com.taltaza.valvesizing.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taltaza.valvesizing.Application.KSBValvesizingApplication;
import com.taltaza.valvesizing.Fragment.CalcPowerFragment;
import com.taltaza.valvesizing.Fragment.DinCfrSizingFragment;
import com.taltaza.valvesizing.Fragment.DinDpcvSizingFragment;
import com.taltaza.valvesizing.Fragment.DinPicvCommissioningFragment;
import com.taltaza.valvesizing.Fragment.DinPicvSizingFragment;
import com.taltaza.valvesizing.Fragment.ListFragment;
import com.taltaza.valvesizing.Fragment.MenuDinFragment;
import com.taltaza.valvesizing.Fragment.MenuFragment;
import com.taltaza.valvesizing.Fragment.MenuStaFragment;
import com.taltaza.valvesizing.Fragment.SetupLinguaFragment;
import com.taltaza.valvesizing.Fragment.SetupPrefsFragment;
import com.taltaza.valvesizing.Fragment.SetupUmFragment;
import com.taltaza.valvesizing.Fragment.StaFixCommissioningFragment;
import com.taltaza.valvesizing.Fragment.StaFixSizingFragment;
import com.taltaza.valvesizing.Fragment.StaMsCommissioningFragment;
import com.taltaza.valvesizing.Fragment.StaMsSizingFragment;
import com.taltaza.valvesizing.Fragment.StaVarCommissioningFragment;
import com.taltaza.valvesizing.Fragment.StaVarSizingFragment;
import com.taltaza.valvesizing.Fragment.ValvoleFragment;
import com.taltaza.valvesizing.Model.DBModel;
import com.taltaza.valvesizing.R;
import com.taltaza.valvesizing.VL.VLUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Implements the interaction listener of every hosted fragment. Each fragment reports user actions
 * as small integer item codes, and the matching method below turns each code into a DB state
 * change, a stack push or pop, or a call back into another cached fragment.
 */
public class HomeActivity extends AppCompatActivity implements
        MenuFragment.OnFragmentInteractionListener,
        MenuStaFragment.OnFragmentInteractionListener,
        MenuDinFragment.OnFragmentInteractionListener,
        StaFixSizingFragment.OnFragmentInteractionListener,
        StaFixCommissioningFragment.OnFragmentInteractionListener,
        StaVarSizingFragment.OnFragmentInteractionListener,
        StaVarCommissioningFragment.OnFragmentInteractionListener,
        StaMsSizingFragment.OnFragmentInteractionListener,
        StaMsCommissioningFragment.OnFragmentInteractionListener,
        DinPicvSizingFragment.OnFragmentInteractionListener,
        DinPicvCommissioningFragment.OnFragmentInteractionListener,
        DinCfrSizingFragment.OnFragmentInteractionListener,
        DinDpcvSizingFragment.OnFragmentInteractionListener,
        ValvoleFragment.OnFragmentInteractionListener,
        CalcPowerFragment.OnFragmentInteractionListener,
        SetupLinguaFragment.OnFragmentInteractionListener,
        SetupUmFragment.OnFragmentInteractionListener,
        SetupPrefsFragment.OnFragmentInteractionListener,
        ListFragment.OnFragmentInteractionListener

{
    /**
     * Application object whose DB model is shared by every listener method; its state value
     * decides which sizing or commissioning fragment receives results from the power calculator,
     * the unit setup and the lists.
     */
    private KSBValvesizingApplication app;
    /**
     * Static, so it is shared by every instance in the process: once any instance has run Refresh
     * it stays false, and the instance started by setLocale does not trigger another locale
     * restart.
     */
    private static boolean mRefresh = true;

    private boolean mTabBarState = true;
    /**
     * Open setup tab: 0 language, 1 units, 2 preferences, 255 none. It starts at 0 after
     * construction, but onResume overwrites it from preferences (default 255) before any tab can
     * be used.
     */
    private int mTabBarSelected;
    /**
     * Set to the current selection just before FragmentTabBar runs; any value other than 255 tells
     * FragmentTabBar that the previous tab's screen is on top of the stack and must be popped
     * first.
     */
    private int mTabBarSelectedPrev;
    /**
     * Tags of the screens opened so far, with the top at the end. It is rebuilt from JSON in
     * ReadPreferences and saved in WritePreferences, so it outlives the activity instance.
     */
    private LinkedList<String> mFragmentStack = null;

    /**
     * Created once in onCreate and reused by every transaction, so a screen keeps the same
     * fragment object each time its tag reaches the top of the stack.
     */
    private MenuFragment mMenuFragment;
    private MenuStaFragment mMenuStaFragment;
    private MenuDinFragment mMenuDinFragment;
    private StaFixSizingFragment mStaFixSizingFragment;
    private StaFixCommissioningFragment mStaFixCommissioningFragment;
    private StaVarSizingFragment mStaVarSizingFragment;
    private StaVarCommissioningFragment mStaVarCommissioningFragment;
    private StaMsSizingFragment mStaMsSizingFragment;
    private StaMsCommissioningFragment mStaMsCommissioningFragment;
    private DinPicvSizingFragment mDinPicvSizingFragment;
    private DinPicvCommissioningFragment mDinPicvCommissioningFragment;
    private DinCfrSizingFragment mDinCfrSizingFragment;
    private DinDpcvSizingFragment mDinDpcvSizingFragment;
    /**
     * One ValvoleFragment per product line, each with its own title and its own stack tag, so the
     * six valve lists do not share one instance.
     */
    private ValvoleFragment mValvoleStaFixFragment;
    private ValvoleFragment mValvoleStaVarFragment;
    private ValvoleFragment mValvoleStaMsFragment;
    private ValvoleFragment mValvoleDinPicvFragment;
    private ValvoleFragment mValvoleDinCfrFragment;
    private ValvoleFragment mValvoleDinDpcvFragment;
    private CalcPowerFragment mCalcPowerFragment;
    private SetupLinguaFragment mFragSetupLingua;
    private SetupUmFragment mFragSetupUm;
    private SetupPrefsFragment mFragSetupPrefs;

    /**
     * Registered with the application in onStart and removed in onStop, so time messages reach
     * this activity only while it is started.
     */
    private final ElapsedTimeVarHandler mElapsedTimeVarHandler = new ElapsedTimeVarHandler(this);

    /**
     * Static nested class holding only a weak reference, so a message still queued after the
     * activity is finished does not keep that activity in memory.
     */
    private static class ElapsedTimeVarHandler extends Handler
    {
        private WeakReference<HomeActivity> mActivityRef;

        public ElapsedTimeVarHandler(HomeActivity activity)
        {
            mActivityRef = new WeakReference<HomeActivity>(activity);
        }

        @Override
        public void handleMessage(Message message)
        {
            super.handleMessage(message);
            // Returns null once the activity has been collected, and the message is then dropped.
            HomeActivity activity = mActivityRef.get();
            if (activity != null)
                activity.Refresh();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        // Cast needed to reach the application's DB model and the handler registration methods.
        app = (KSBValvesizingApplication)getApplication();

        // Fragment titles use getString in the current language, while the stack tags elsewhere
        // are built from the fixed "it" argument. A tag therefore does not change when the user
        // switches language.
        mMenuFragment = MenuFragment.newInstance(getString(R.string.home_menu),"");
        mMenuStaFragment = MenuStaFragment.newInstance(getString(R.string.home_menu_sta),"");
        mMenuDinFragment = MenuDinFragment.newInstance(getString(R.string.home_menu_din),"");
        mStaFixSizingFragment = StaFixSizingFragment.newInstance(getString(R.string.sta_fix_sizing_title),"");
        mStaFixCommissioningFragment = StaFixCommissioningFragment.newInstance(getString(R.string.sta_fix_commissioning_title),"");
        mStaVarSizingFragment = StaVarSizingFragment.newInstance(getString(R.string.sta_var_sizing_title),"");
        mStaVarCommissioningFragment = StaVarCommissioningFragment.newInstance(getString(R.string.sta_var_commissioning_title),"");
        mStaMsSizingFragment = StaMsSizingFragment.newInstance(getString(R.string.sta_ms_sizing_title),"");
        mStaMsCommissioningFragment = StaMsCommissioningFragment.newInstance(getString(R.string.sta_ms_commissioning_title),"");
        mDinPicvSizingFragment = DinPicvSizingFragment.newInstance(getString(R.string.din_picv_sizing_title),"");
        mDinPicvCommissioningFragment = DinPicvCommissioningFragment.newInstance(getString(R.string.din_picv_commissioning_title),"");
        mDinCfrSizingFragment = DinCfrSizingFragment.newInstance(getString(R.string.din_cfr_sizing_title),"");
        mDinDpcvSizingFragment = DinDpcvSizingFragment.newInstance(getString(R.string.din_dpcv_sizing_title),"");

        mValvoleStaFixFragment = ValvoleFragment.newInstance(getString(R.string.valve_sta_fix_title),"");
        mValvoleStaVarFragment = ValvoleFragment.newInstance(getString(R.string.valve_sta_var_title),"");
        mValvoleStaMsFragment = ValvoleFragment.newInstance(getString(R.string.valve_sta_ms_title),"");
        mValvoleDinPicvFragment = ValvoleFragment.newInstance(getString(R.string.valve_din_picv_title),"");
        mValvoleDinCfrFragment = ValvoleFragment.newInstance(getString(R.string.valve_din_cfr_title),"");
        mValvoleDinDpcvFragment = ValvoleFragment.newInstance(getString(R.string.valve_din_dpcv_title),"");
        mCalcPowerFragment = CalcPowerFragment.newInstance(getString(R.string.calc_power_title),"");
        mFragSetupLingua = SetupLinguaFragment.newInstance(getString(R.string.setup_lingua_title),"");
        mFragSetupUm = SetupUmFragment.newInstance(getString(R.string.setup_um_title),"");
        mFragSetupPrefs = SetupPrefsFragment.newInstance(getString(R.string.setup_prefs_title),"");

        ImageButton imageButton;

        // The three tab buttons record the old selection in mTabBarSelectedPrev before choosing
        // the new one; FragmentTabBar relies on that pair to decide between switching, opening and
        // closing a tab.
        imageButton = findViewById(R.id.BLingua);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTabBarSelectedPrev = mTabBarSelected;
                mTabBarSelected = 0;
                FragmentTabBar();
            }
        });
        imageButton = findViewById(R.id.BUnitam);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTabBarSelectedPrev = mTabBarSelected;
                mTabBarSelected = 1;
                FragmentTabBar();
            }
        });
        imageButton = findViewById(R.id.BPreferenze);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTabBarSelectedPrev = mTabBarSelected;
                mTabBarSelected = 2;
                FragmentTabBar();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here with no further action; other items go to the
            // base class.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so the handler is never left registered after the
        // activity stops.
        app.RegisterTimeVarHandler(mElapsedTimeVarHandler);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // Runs on every focus change, gained or lost, and each time resizes the three tab areas
        // from the current width of the root layout.
        super.onWindowFocusChanged(hasFocus);
        CoordinatorLayout HomeLayout = findViewById(R.id.Home);
        int w = HomeLayout.getWidth();

        RelativeLayout LinguaLayout= findViewById(R.id.Lingua);
        ViewGroup.LayoutParams LinguaParams = LinguaLayout.getLayoutParams();

        // Integer division splits the width into three equal tabs; for example a width of 1080
        // gives 360 each, while 1081 also gives 360 and leaves one pixel unassigned.
        LinguaParams.width = w/3;
        LinguaLayout.setLayoutParams(LinguaParams);

        RelativeLayout UnitamLayout= findViewById(R.id.Unitam);
        ViewGroup.LayoutParams UnitamParams = UnitamLayout.getLayoutParams();
        UnitamParams.width = w/3;
        UnitamLayout.setLayoutParams(UnitamParams);

        RelativeLayout PreferenzeLayout= findViewById(R.id.Preferenze);
        ViewGroup.LayoutParams PreferenzeParams = PreferenzeLayout.getLayoutParams();
        PreferenzeParams.width = w/3;
        PreferenzeLayout.setLayoutParams(PreferenzeParams);
    }

    @Override
    protected void onStop() {
        super.onStop();
        app.UnRegisterTimeVarHandler(mElapsedTimeVarHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Preferences are written before the tab indexes are reset below, so the real tab
        // selection is what gets saved and what onResume reads back.
        WritePreferences();

        // Resets both indexes to "no tab"; ReadPreferences in onResume replaces them with the
        // saved values.
        mTabBarSelected = 255;
        mTabBarSelectedPrev = 255;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restores the DB state, the fragment stack and the tab indexes before they are used
        // below.
        ReadPreferences();

        // The stack can be null after ReadPreferences when no JSON was stored, for example on the
        // first launch.
        if(mFragmentStack == null)
            mFragmentStack = new LinkedList<String>();
        // An empty stack starts at the home menu; otherwise the saved top tag is shown again,
        // which restores the screen the user left.
        if(mFragmentStack.size() == 0)
            FragmentStackPush(VLUtils.getStringWithSpecificLocale(this,"it", R.string.home_menu));
        else
            FragmentStackCommit();

        // Only the first call in the process applies the stored language, and that call restarts
        // the activity through setLocale.
        Refresh();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    /**
     * super is not called, so back never closes the activity. An open setup tab is closed through
     * the tab toggle, as its own back button does; otherwise back only pops the fragment stack, and
     * at the root it does nothing.
     */
    @Override
    public void onBackPressed () {
        if( mTabBarSelected != 255 ) {
            // Making prev equal to the selection tells FragmentTabBar to pop the tab screen and
            // clear the selection to 255.
            mTabBarSelectedPrev = mTabBarSelected;
            FragmentTabBar();
        } else
            FragmentStackPop();
    }
    /* ---------------------------------------------------------------- */

    public void GuidaActivity() {
        if( mTabBarState == false ) return;
        // Replaces this activity with IntroActivity, and only while mTabBarState is true;
        // finishing this one means back from the intro does not return here.
        Intent intent = new Intent( this, IntroActivity.class);
        this.startActivity(intent);
        this.finish();
    }

    public void DatiActivity() {
    }
    /* ---------------------------------------------------------------- */

    private void FragmentStackCommit() {
        // Shows the fragment for the top tag by replacing whatever is in the LAnch container. A
        // null or empty stack, or a tag that matches none of the branches, leaves the container
        // unchanged.
        if( mFragmentStack  == null ) return;
        if( mFragmentStack.size() == 0 ) return;

        // The top of the stack is the last element, because FragmentStackPush appends to the end.
        String fragment = mFragmentStack.get(mFragmentStack.size()-1);
        // Each push and each match builds its tag with the same VLUtils call and the fixed "it"
        // argument, so a tag stored by a push, even one restored from preferences, is recognized
        // here.
        if( fragment.contentEquals(VLUtils.getStringWithSpecificLocale(this,"it",R.string.home_menu)) ) {
            getFragmentManager().beginTransaction().replace(R.id.LAnch, mMenuFragment).commit();
        }
        else if( fragment.contentEquals(VLUtils.getStringWithSpecificLocale(this,"it",R.string.home_menu_sta)) ) {
            getFragmentManager().beginTransaction().replace(R.id.LAnch, mMenuStaFragment).commit();
        }
        else if( fragment.contentEquals(VLUtils.getStringWithSpecificLocale(this,"it",R.string.home_menu_din)) ) {
            getFragmentManager().beginTransaction().replace(R.id.LAnch, mMenuDinFragment).commit();
        }
        else if( fragment.contentEquals(VLUtils.getStringWithSpecificLocale(this,"it",R.string.sta_fix_sizing_title) + "SIZ") ) {
            getFragmentManager().beginTransaction().replace(R.id.LAnch, mStaFixSizingFragment).commit();
        }
        else if( fragment.contentEquals(VLUtils.getStringWithSpecificLocale(this,"it",R.string.sta_fix_commissioning_title) + "COM") ) {
            getFragmentManager().beginTransaction().replace(R.id.LAnch, mStaFixCommissioningFragment).commit();
        }
        else if( fragment.contentEquals(VLUtils.getStringWithSpecificLocale(this,"it",R.string.sta_var_sizing_title) + "SIZ") ) {
            getFragmentManager().beginTransaction().replace(R.id.LAnch, mStaVarSizingFragment).commit();
        }
        else if( fragment.contentEquals(VLUtils.getStringWithSpecificLocale(this,"it",R.string.sta_var_commissioning_title) + "COM") ) {
            getFragmentManager().beginTransaction().replace(R.id.LAnch, mStaVarCommissioningFragment).commit();
        }
        else if( fragment.contentEquals(VLUtils.getStringWithSpecificLocale(this,"it",R.string.sta_ms_sizing_title) + "SIZ") ) {
            getFragmentManager().beginTransaction().replace(R.id.LAnch, mStaMsSizingFragment).commit();
        }
        else if( fragment.contentEquals(VLUtils.getStringWithSpecificLocale(this,"it",R.string.sta_ms_commissioning_title) + "COM") ) {
            getFragmentManager().beginTransaction().replace(R.id.LAnch, mStaMsCommissioningFragment).commit();
        }
        else if( fragment.contentEquals(VLUtils.getStringWithSpecificLocale(this,"it",R.string.din_picv_sizing_title) + "SIZ") ) {
            getFragmentManager().beginTransaction().replace(R.id.LAnch, mDinPicvSizingFragment).commit();
        }
        else if( fragment.contentEquals(VLUtils.getStringWithSpecificLocale(this,"it",R.string.din_picv_commissioning_title) + "COM") ) {
            getFragmentManager().beginTransaction().replace(R.id.LAnch, mDinPicvCommissioningFragment).commit();
        }
        else if( fragment.contentEquals(VLUtils.getStringWithSpecificLocale(this,"it",R.string.din_cfr_sizing_title) + "SIZ") ) {
            getFragmentManager().beginTransaction().replace(R.id.LAnch, mDinCfrSizingFragment).commit();
        }
        else if( fragment.contentEquals(VLUtils.getStringWithSpecificLocale(this,"it",R.string.din_dpcv_sizing_title) + "SIZ") ) {
            getFragmentManager().beginTransaction().replace(R.id.LAnch, mDinDpcvSizingFragment).commit();
        }
        else if( fragment.contentEquals(VLUtils.getStringWithSpecificLocale(this,"it",R.string.valve_sta_fix_title) + "VALVE") ) {
            getFragmentManager().beginTransaction().replace(R.id.LAnch, mValvoleStaFixFragment).commit();
        }
        else if( fragment.contentEquals(VLUtils.getStringWithSpecificLocale(this,"it",R.string.valve_sta_var_title) + "VALVE") ) {
            getFragmentManager().beginTransaction().replace(R.id.LAnch, mValvoleStaVarFragment).commit();
        }
        else if( fragment.contentEquals(VLUtils.getStringWithSpecificLocale(this,"it",R.string.valve_sta_ms_title) + "VALVE") ) {
            getFragmentManager().beginTransaction().replace(R.id.LAnch, mValvoleStaMsFragment).commit();
        }
        else if( fragment.contentEquals(VLUtils.getStringWithSpecificLocale(this,"it",R.string.valve_din_picv_title) + "VALVE") ) {
            getFragmentManager().beginTransaction().replace(R.id.LAnch, mValvoleDinPicvFragment).commit();
        }
        else if( fragment.contentEquals(VLUtils.getStringWithSpecificLocale(this,"it",R.string.valve_din_cfr_title) + "VALVE") ) {
            getFragmentManager().beginTransaction().replace(R.id.LAnch, mValvoleDinCfrFragment).commit();
        }
        else if( fragment.contentEquals(VLUtils.getStringWithSpecificLocale(this,"it",R.string.valve_din_dpcv_title) + "VALVE") ) {
            getFragmentManager().beginTransaction().replace(R.id.LAnch, mValvoleDinDpcvFragment).commit();
        }
        else if( fragment.contentEquals(VLUtils.getStringWithSpecificLocale(this,"it",R.string.calc_power_title)) ) {
            getFragmentManager().beginTransaction().replace(R.id.LAnch, mCalcPowerFragment).commit();
        }
        else if( fragment.contentEquals(VLUtils.getStringWithSpecificLocale(this,"it",R.string.setup_lingua_title)) ) {
            getFragmentManager().beginTransaction().replace(R.id.LAnch, mFragSetupLingua).commit();
        }
        else if( fragment.contentEquals(VLUtils.getStringWithSpecificLocale(this,"it",R.string.setup_um_title)) ) {
            getFragmentManager().beginTransaction().replace(R.id.LAnch, mFragSetupUm).commit();
        }
        else if( fragment.contentEquals(VLUtils.getStringWithSpecificLocale(this,"it",R.string.setup_prefs_title)) ) {
            getFragmentManager().beginTransaction().replace(R.id.LAnch, mFragSetupPrefs).commit();
        }
    }

    /**
     * Appends the tag and shows its fragment at once; it does nothing while the stack is still
     * null, i.e. before onResume has created or restored it.
     */
    private void FragmentStackPush(String Tag) {
        if( mFragmentStack  == null ) return;
        mFragmentStack.add(Tag);
        FragmentStackCommit();
    }

    /**
     * Removes the top tag and shows the one below it.
     */
    private void FragmentStackPop() {
        if( mFragmentStack  == null ) return;
        // A stack of one tag (the root) is never popped, so back at the root screen does nothing.
        if( mFragmentStack.size() <= 1 ) return;
        mFragmentStack.remove(mFragmentStack.get(mFragmentStack.size()-1));
        FragmentStackCommit();
    }

    /**
     * Applies the tab selection. Trace with no tab open: pressing language sets prev 255 and
     * selected 0, so nothing is popped and the language screen is pushed. Pressing language again
     * sets prev 0 and selected 0, so its screen is popped and selected becomes 255. Pressing units
     * while language is open sets prev 0 and selected 1, so language is popped and units is
     * pushed.
     */
    private void FragmentTabBar() {
        RelativeLayout LinguaLayout = findViewById(R.id.Lingua);
        // Clears all three tab backgrounds first; only the tab that stays selected is highlighted
        // again below.
        LinguaLayout.setBackgroundResource(R.drawable.icona_sfondo_tab);
        RelativeLayout UnitamLayout = findViewById(R.id.Unitam);
        UnitamLayout.setBackgroundResource(R.drawable.icona_sfondo_tab);
        RelativeLayout PreferenzeLayout = findViewById(R.id.Preferenze);
        PreferenzeLayout.setBackgroundResource(R.drawable.icona_sfondo_tab);

        // The previous tab's screen is on top of the stack, so it is popped; choosing the same tab
        // again turns into closing it.
        if( mTabBarSelectedPrev != 255 ) {
            FragmentStackPop();
            if( mTabBarSelected == mTabBarSelectedPrev )
                mTabBarSelected = 255;
            mTabBarSelectedPrev = 255;
        }

        // With 255, no branch runs and no tab screen is pushed.
        if( mTabBarSelected == 0 ) {
            LinguaLayout.setBackgroundResource(R.drawable.icona_sfondo_premuto_tab);
            getSupportActionBar().setTitle(R.string.setup_lingua_title);
            FragmentStackPush(VLUtils.getStringWithSpecificLocale(this,"it",R.string.setup_lingua_title));
        } else if( mTabBarSelected == 1 ) {
            UnitamLayout.setBackgroundResource(R.drawable.icona_sfondo_premuto_tab);
            getSupportActionBar().setTitle(R.string.setup_um_title);
            FragmentStackPush(VLUtils.getStringWithSpecificLocale(this,"it",R.string.setup_um_title));
        } else if( mTabBarSelected == 2 ) {
            PreferenzeLayout.setBackgroundResource(R.drawable.icona_sfondo_premuto_tab);
            getSupportActionBar().setTitle(R.string.setup_prefs_title);
            FragmentStackPush(VLUtils.getStringWithSpecificLocale(this,"it",R.string.setup_prefs_title));
        }
    }

    private void TabBarRefresh(boolean max_tab) {
    }
    /* ---------------------------------------------------------------- */

   @Override
    public void MenuFragmentInteraction(boolean mode) {
        // false opens the STA menu and true opens the DIN menu, each pushed above the home menu
        // with the matching DB state.
        if( mode == false ) {
            app.DB.setState(DBModel.STATE_STAMENU);
            FragmentStackPush(VLUtils.getStringWithSpecificLocale(this,"it",R.string.home_menu_sta));
        } else {
            app.DB.setState(DBModel.STATE_DINMENU);
            FragmentStackPush(VLUtils.getStringWithSpecificLocale(this,"it",R.string.home_menu_din));
        }
    }

    @Override
    public void MenuStaFragmentInteraction(int item) {
        // Item 0 pops this menu off the stack; items 1 to 3 record the chosen sizing state and
        // push its screen, so back from sizing returns here.
        if (item == 0) {
            app.DB.setState(DBModel.STATE_STAMENU);
            FragmentStackPop();
        } else if (item == 1) {
            app.DB.setState(DBModel.STATE_STAFIXSIZING);
            FragmentStackPush(VLUtils.getStringWithSpecificLocale(this,"it",R.string.sta_fix_sizing_title)+"SIZ");
        } else if (item == 2) {
            app.DB.setState(DBModel.STATE_STAVARSIZING);
            FragmentStackPush(VLUtils.getStringWithSpecificLocale(this,"it",R.string.sta_var_sizing_title)+"SIZ");
        } else if (item == 3) {
            app.DB.setState(DBModel.STATE_STAMSSIZING);
            FragmentStackPush(VLUtils.getStringWithSpecificLocale(this,"it",R.string.sta_ms_sizing_title)+"SIZ");
        }
    }

    @Override
    public void MenuDinFragmentInteraction(int item) {
        // Same layout as the STA menu: item 0 pops, and items 1 to 3 record a DIN sizing state and
        // push its screen.
        if (item == 0) {
            app.DB.setState(DBModel.STATE_DINMENU);
            FragmentStackPop();
        } else if (item == 1) {
            app.DB.setState(DBModel.STATE_DINPICVSIZING);
            FragmentStackPush(VLUtils.getStringWithSpecificLocale(this,"it",R.string.din_picv_sizing_title)+"SIZ");
        } else if (item == 2) {
            app.DB.setState(DBModel.STATE_DINCFRSIZING);
            FragmentStackPush(VLUtils.getStringWithSpecificLocale(this,"it",R.string.din_cfr_sizing_title)+"SIZ");
        } else if (item == 3) {
            app.DB.setState(DBModel.STATE_DINDPCVSIZING);
            FragmentStackPush(VLUtils.getStringWithSpecificLocale(this,"it",R.string.din_dpcv_sizing_title)+"SIZ");
        }
    }

    @Override
    public void StaFixSizingFragmentInteraction(int item) {
        // Item 0 leaves sizing for the STA menu below it on the stack.
        if (item == 0) {
            app.DB.setState(DBModel.STATE_STAMENU);
            FragmentStackPop();
        } else if (item == 1) {
            // Pop first, then push: sizing and commissioning replace each other at the same depth,
            // so back from either returns to the menu instead of to the other screen.
            app.DB.setState(DBModel.STATE_STAFIXCOMMISSIONING);
            FragmentStackPop();
            FragmentStackPush(VLUtils.getStringWithSpecificLocale(this,"it",R.string.sta_fix_commissioning_title)+"COM");
        } else if (item == 2) {
            // Opening the valve list or the power calculator leaves the DB state at the sizing
            // value, and the callbacks from those screens use that value to find this fragment.
            FragmentStackPush(VLUtils.getStringWithSpecificLocale(this, "it", R.string.valve_sta_fix_title) + "VALVE");
        } else if (item == 3) {
            FragmentStackPush(VLUtils.getStringWithSpecificLocale(this, "it", R.string.calc_power_title));
        }
    }

    @Override
    public void StaFixCommissioningFragmentInteraction(int item) {
        // Item 0 pops without changing the DB state; item 1 swaps back to sizing in the same
        // pop-then-push way.
        if (item == 0) {
            FragmentStackPop();
        } else if (item == 1) {
            app.DB.setState(DBModel.STATE_STAFIXSIZING);
            FragmentStackPop();
            FragmentStackPush(VLUtils.getStringWithSpecificLocale(this,"it",R.string.sta_fix_sizing_title)+"SIZ");
        } else if (item == 2) {
            FragmentStackPush(VLUtils.getStringWithSpecificLocale(this, "it", R.string.valve_sta_fix_title) + "VALVE");
        }
    }

    @Override
    public void StaVarSizingFragmentInteraction(int item) {
        // Mirrors the fixed-valve sizing handler with the variable-valve state values and tags.
        if (item == 0) {
            app.DB.setState(DBModel.STATE_STAMENU);
            FragmentStackPop();
        } else if (item == 1) {
            app.DB.setState(DBModel.STATE_STAVARCOMMISSIONING);
            FragmentStackPop();
            FragmentStackPush(VLUtils.getStringWithSpecificLocale(this,"it",R.string.sta_var_commissioning_title)+"COM");
        } else if (item == 2) {
            FragmentStackPush(VLUtils.getStringWithSpecificLocale(this, "it", R.string.valve_sta_var_title) + "VALVE");
        } else if (item == 3) {
            FragmentStackPush(VLUtils.getStringWithSpecificLocale(this, "it", R.string.calc_power_title));
        }
    }

    @Override
    public void StaVarCommissioningFragmentInteraction(int item) {
        // Mirrors the fixed-valve commissioning handler for the variable-valve screens.
        if (item == 0) {
            FragmentStackPop();
        } else if (item == 1) {
            app.DB.setState(DBModel.STATE_STAVARSIZING);
            FragmentStackPop();
            FragmentStackPush(VLUtils.getStringWithSpecificLocale(this,"it",R.string.sta_var_sizing_title)+"SIZ");
        } else if (item == 2) {
            FragmentStackPush(VLUtils.getStringWithSpecificLocale(this, "it", R.string.valve_sta_var_title) + "VALVE");
        }
    }

    @Override
    public void StaMsSizingFragmentInteraction(int item) {
        // Mirrors the fixed-valve sizing handler with the MS state values and tags.
        if (item == 0) {
            app.DB.setState(DBModel.STATE_STAMENU);
            FragmentStackPop();
        } else if (item == 1) {
            app.DB.setState(DBModel.STATE_STAMSCOMMISSIONING);
            FragmentStackPop();
            FragmentStackPush(VLUtils.getStringWithSpecificLocale(this,"it",R.string.sta_ms_commissioning_title)+"COM");
        } else if (item == 2) {
            FragmentStackPush(VLUtils.getStringWithSpecificLocale(this, "it", R.string.valve_sta_ms_title) + "VALVE");
        } else if (item == 3) {
            FragmentStackPush(VLUtils.getStringWithSpecificLocale(this, "it", R.string.calc_power_title));
        }
    }

    @Override
    public void StaMsCommissioningFragmentInteraction(int item) {
        // Mirrors the fixed-valve commissioning handler for the MS screens.
        if (item == 0) {
            FragmentStackPop();
        } else if (item == 1) {
            app.DB.setState(DBModel.STATE_STAMSSIZING);
            FragmentStackPop();
            FragmentStackPush(VLUtils.getStringWithSpecificLocale(this,"it",R.string.sta_ms_sizing_title)+"SIZ");
        } else if (item == 2) {
            FragmentStackPush(VLUtils.getStringWithSpecificLocale(this, "it", R.string.valve_sta_ms_title) + "VALVE");
        }
    }

    @Override
    public void DinPicvSizingFragmentInteraction(int item) {
        // Mirrors the STA sizing handlers, but item 0 returns to the DIN menu state.
        if (item == 0) {
            app.DB.setState(DBModel.STATE_DINMENU);
            FragmentStackPop();
        } else if (item == 1) {
            app.DB.setState(DBModel.STATE_DINPICVCOMMISSIONING);
            FragmentStackPop();
            FragmentStackPush(VLUtils.getStringWithSpecificLocale(this,"it",R.string.din_picv_commissioning_title)+"COM");
        } else if (item == 2) {
            FragmentStackPush(VLUtils.getStringWithSpecificLocale(this, "it", R.string.valve_din_picv_title) + "VALVE");
        } else if (item == 3) {
            FragmentStackPush(VLUtils.getStringWithSpecificLocale(this, "it", R.string.calc_power_title));
        }
    }

    @Override
    public void DinPicvCommissioningFragmentInteraction(int item) {
        // Mirrors the STA commissioning handlers for the PICV screens.
        if (item == 0) {
            FragmentStackPop();
        } else if (item == 1) {
            app.DB.setState(DBModel.STATE_DINPICVSIZING);
            FragmentStackPop();
            FragmentStackPush(VLUtils.getStringWithSpecificLocale(this,"it",R.string.din_picv_sizing_title)+"SIZ");
        } else if (item == 2) {
            FragmentStackPush(VLUtils.getStringWithSpecificLocale(this, "it", R.string.valve_din_picv_title) + "VALVE");
        }
    }

    @Override
    public void DinCfrSizingFragmentInteraction(int item) {
        // Item 0 returns to the DIN menu; items 2 and 3 push the CFR valve list and the power
        // calculator.
        if (item == 0) {
            app.DB.setState(DBModel.STATE_DINMENU);
            FragmentStackPop();
        } else if (item == 1) {
        } else if (item == 2) {
            FragmentStackPush(VLUtils.getStringWithSpecificLocale(this, "it", R.string.valve_din_cfr_title) + "VALVE");
        } else if (item == 3) {
            FragmentStackPush(VLUtils.getStringWithSpecificLocale(this, "it", R.string.calc_power_title));
        }
    }

    @Override
    public void DinDpcvSizingFragmentInteraction(int item) {
        // Item 0 returns to the DIN menu; items 2 and 3 push the DPCV valve list and the power
        // calculator.
        if (item == 0) {
            app.DB.setState(DBModel.STATE_DINMENU);
            FragmentStackPop();
        } else if (item == 1) {
        } else if (item == 2) {
            FragmentStackPush(VLUtils.getStringWithSpecificLocale(this, "it", R.string.valve_din_dpcv_title) + "VALVE");
        } else if (item == 3) {
            FragmentStackPush(VLUtils.getStringWithSpecificLocale(this, "it", R.string.calc_power_title));
        }
    }

    @Override
    public void ValvoleFragmentInteraction(int item) {
        // Item 0 pops the valve list and returns to the screen that pushed it.
        if (item == 0) {
            FragmentStackPop();
        }
    }

    @Override
    public void CalcPowerFragmentInteraction(int item, float value) {
        // Item 0 hands the computed value to the sizing fragment named by the DB state, which
        // still holds the sizing value set before the calculator was pushed. In any other state
        // the value is not delivered, but the calculator is still popped.
        if (item == 0) {
            if (app.DB.getState() == DBModel.STATE_STAFIXSIZING)
                mStaFixSizingFragment.setFlowFromPowerCalc(value);
            else if (app.DB.getState() == DBModel.STATE_STAVARSIZING)
                mStaVarSizingFragment.setFlowFromPowerCalc(value);
            else if (app.DB.getState() == DBModel.STATE_STAMSSIZING)
                mStaMsSizingFragment.setFlowFromPowerCalc(value);
            else if (app.DB.getState() == DBModel.STATE_DINPICVSIZING)
                mDinPicvSizingFragment.setFlowFromPowerCalc(value);
            else if (app.DB.getState() == DBModel.STATE_DINCFRSIZING)
                mDinCfrSizingFragment.setFlowFromPowerCalc(value);
            else if (app.DB.getState() == DBModel.STATE_DINDPCVSIZING)
                mDinDpcvSizingFragment.setFlowFromPowerCalc(value);
            // Popping the calculator brings back the sizing screen that opened it.
            FragmentStackPop();
        }
    }

    @Override
    public void SetupLinguaFragmentInteraction(int item) {
        // Item 0 closes the language tab through the same toggle path as pressing the tab again.
        if (item == 0) {
            mTabBarSelectedPrev = mTabBarSelected;
            FragmentTabBar();
        }
    }

    @Override
    public void SetupUmFragmentInteraction(int item) {
        if (item == 0) {
            // After a units change, the sizing fragment matching the DB state gets
            // valveSelection(null). Commissioning states have no branch here, and the tab is
            // closed in every case.
            if (app.DB.getState() == DBModel.STATE_STAFIXSIZING)
                mStaFixSizingFragment.valveSelection(null);
            else if (app.DB.getState() == DBModel.STATE_STAVARSIZING)
                mStaVarSizingFragment.valveSelection(null);
            else if (app.DB.getState() == DBModel.STATE_STAMSSIZING)
                mStaMsSizingFragment.valveSelection(null);
            else if (app.DB.getState() == DBModel.STATE_DINPICVSIZING)
                mDinPicvSizingFragment.valveSelection(null);
            else if (app.DB.getState() == DBModel.STATE_DINCFRSIZING)
                mDinCfrSizingFragment.valveSelection(null);
            else if (app.DB.getState() == DBModel.STATE_DINDPCVSIZING)
                mDinDpcvSizingFragment.valveSelection(null);
            mTabBarSelectedPrev = mTabBarSelected;
            FragmentTabBar();
        }
    }

    @Override
    public void SetupPrefsFragmentInteraction(int item) {
        if (item == 0) {
            // Item 0 closes the preferences tab through the toggle path.
            mTabBarSelectedPrev = mTabBarSelected;
            FragmentTabBar();
        }
    }

    @Override
    public void ListFragmentInteraction(int item, long id) {

        // item selects which list reported a choice, and id is the chosen position or value. Code
        // 0 is a valve choice, 1 a language, 2 to 5 the flow, pressure, power and temperature
        // units, 6 to 8 preference choices, and 9 the fluid.
        if (item == 0) {
            // The id is cast to int and used as the index into the DB list for code 0; the chosen
            // object goes to the fragment matching the DB state, including the commissioning
            // states.
            if (app.DB.getState() == DBModel.STATE_STAFIXSIZING)
                mStaFixSizingFragment.valveSelection(app.DB.getTwoElementList(item).get((int) id).getObj());
            else if (app.DB.getState() == DBModel.STATE_STAFIXCOMMISSIONING)
                mStaFixCommissioningFragment.valveSelection(app.DB.getTwoElementList(item).get((int) id).getObj());
            else if (app.DB.getState() == DBModel.STATE_STAVARSIZING)
                mStaVarSizingFragment.valveSelection(app.DB.getTwoElementList(item).get((int) id).getObj());
            else if (app.DB.getState() == DBModel.STATE_STAVARCOMMISSIONING)
                mStaVarCommissioningFragment.valveSelection(app.DB.getTwoElementList(item).get((int) id).getObj());
            else if (app.DB.getState() == DBModel.STATE_STAMSSIZING)
                mStaMsSizingFragment.valveSelection(app.DB.getTwoElementList(item).get((int) id).getObj());
            else if (app.DB.getState() == DBModel.STATE_STAMSCOMMISSIONING)
                mStaMsCommissioningFragment.valveSelection(app.DB.getTwoElementList(item).get((int) id).getObj());
            else if (app.DB.getState() == DBModel.STATE_DINPICVSIZING)
                mDinPicvSizingFragment.valveSelection(app.DB.getTwoElementList(item).get((int) id).getObj());
            else if (app.DB.getState() == DBModel.STATE_DINPICVCOMMISSIONING)
                mDinPicvCommissioningFragment.valveSelection(app.DB.getTwoElementList(item).get((int) id).getObj());
            else if (app.DB.getState() == DBModel.STATE_DINCFRSIZING)
                mDinCfrSizingFragment.valveSelection(app.DB.getTwoElementList(item).get((int) id).getObj());
            else if (app.DB.getState() == DBModel.STATE_DINDPCVSIZING)
                mDinDpcvSizingFragment.valveSelection(app.DB.getTwoElementList(item).get((int) id).getObj());

            // Pops the top screen after the choice has been delivered.
            FragmentStackPop();
        } else if (item == 1) {
            if(id == DBModel.LANG_IT) {
                // setLocale finishes this activity and starts a new one 200 ms later, but returns
                // at once; setLang therefore runs first, and the onPause caused by finish saves
                // the new language for the next instance.
                setLocale("it");
                app.DB.setLang(DBModel.LANG_IT);
            } else if (id == DBModel.LANG_EN) {
                setLocale("en");
                app.DB.setLang(DBModel.LANG_EN);
            } else if (id == DBModel.LANG_ES) {
                setLocale("es");
                app.DB.setLang(DBModel.LANG_ES);
            } else if (id == DBModel.LANG_DE) {
                setLocale("de");
                app.DB.setLang(DBModel.LANG_DE);
            } else if (id == DBModel.LANG_FR) {
                setLocale("fr");
                app.DB.setLang(DBModel.LANG_FR);
            } else if (id == DBModel.LANG_SV) {
                setLocale("sv");
                app.DB.setLang(DBModel.LANG_SV);
            } else if (id == DBModel.LANG_RU) {
                setLocale("ru");
                app.DB.setLang(DBModel.LANG_RU);
            } else {
                setLocale("it");
                app.DB.setLang(DBModel.LANG_IT);
            }
            // Informs the language screen after the choice has been stored.
            mFragSetupLingua.linguaSelection();
        } else if (item == 2) {
            // The id is stored as the new flow unit value, cast to int, and the units screen is
            // notified; codes 3 to 5 do the same for pressure, power and temperature.
            app.DB.setMuFlow((int)id);
            mFragSetupUm.umportataSelection();
        } else if (item == 3) {
            app.DB.setMuPress((int)id);
            mFragSetupUm.umpressioneSelection();
        } else if (item == 4) {
            app.DB.setMuPower((int)id);
            mFragSetupUm.umpotenzaSelection();
        } else if (item == 5) {
            app.DB.setMuTemp((int)id);
            mFragSetupUm.umtemperaturaSelection();
        } else if (item == 6) {
            // Codes 6 to 8 pass the id to the preferences screen, which handles storing it.
            mFragSetupPrefs.prefsPrefsSelection((int)id);
        } else if (item == 7) {
            mFragSetupPrefs.setPrimaScelta((int)id);
        } else if (item == 8) {
            mFragSetupPrefs.setSecondaScelta((int)id);
        } else if (item == 9) {
            // The fluid id is stored in the DB before the preferences screen is notified.
            app.DB.setFluid((int)id);
            mFragSetupPrefs.prefsFluidSelection();
        }
    }

    /**
     * Switches the resources to the given language and restarts the activity so every view is
     * inflated again with that language's strings.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.setLocale(myLocale);
        // Applies the new locale to this activity's resources with the current display metrics.
        res.updateConfiguration(conf, dm);
        // Hands the DB the application context so it can use the updated resources.
        app.DB.setContext(getApplicationContext());
        final Intent refresh = new Intent(this, HomeActivity.class);
        // Posted to the main looper with a 200 ms delay, so the new instance starts after this one
        // has begun finishing.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(refresh);
            }
        }, 200);
        // finish leads to onPause, which runs WritePreferences; the new instance reads back the
        // same stack, state and tabs in its onResume.
        finish();
    }

    /* ---------------------------------------------------------------- */


    public void Refresh() {
        // Runs at most once per process because mRefresh is static. Without the flag, the instance
        // started by setLocale would call setLocale again from onResume and restart without end.
        if(!mRefresh)
            return;

        // Maps the stored language value to a locale code; each branch restarts the activity
        // through setLocale.
        if(app.DB != null) {
            if (app.DB.getLang() == DBModel.LANG_IT)
                setLocale("it");
            else if (app.DB.getLang() == DBModel.LANG_EN)
                setLocale("en");
            else if (app.DB.getLang() == DBModel.LANG_ES)
                setLocale("es");
            else if (app.DB.getLang() == DBModel.LANG_DE)
                setLocale("de");
            else if (app.DB.getLang() == DBModel.LANG_FR)
                setLocale("fr");
            else if (app.DB.getLang() == DBModel.LANG_SV)
                setLocale("sv");
            else if (app.DB.getLang() == DBModel.LANG_RU)
                setLocale("ru");
            else {
                // An unrecognized stored value is replaced with Italian so the next saved
                // preferences hold a valid value.
                setLocale("it");
                app.DB.setLang(DBModel.LANG_IT);
            }
        }
        // Set after setLocale has already scheduled the restart; the new instance sees false and
        // skips this method.
        mRefresh = false;
    }

    /* ---------------------------------------------------------------- */

    public void ReadPreferences() {

        // Keys must match those in WritePreferences. Missing tab
        // indexes default to 255 (none). The default language index 3 maps to "de" in Refresh.
        SharedPreferences settings = getSharedPreferences("KSBVALVESIZING_PREFS", MODE_PRIVATE);

        // A missing or STATE_NONE value becomes the main menu state, so the DB always starts from
        // a defined state.
        app.DB.setState(settings.getInt("HOME_PAGE_DBSTATE", DBModel.STATE_NONE));
        if( app.DB.getState() == DBModel.STATE_NONE )
            app.DB.setState(DBModel.STATE_MAINMENU);

        String json = "";
        Gson gson = new Gson();
        Type type = new TypeToken<LinkedList<String>>() {}.getType();
        // When no stack was saved, the empty default yields no list from Gson, and onResume
        // creates an empty one.
        json = settings.getString("HOME_PAGE_FRAGMENTSTACK", "");
        mFragmentStack = gson.fromJson(json, type);
        // Missing tab indexes read as 255, which means no tab is open.
        mTabBarSelected = settings.getInt("HOME_PAGE_TABBARINDEX", 255);
        mTabBarSelectedPrev = settings.getInt("HOME_PAGE_TABBARINDEXPREV", 255);


        app.DB.setLang(settings.getInt("PREFS_TAG_DB_LANG",DBModel.LANG_DE));
        // Each setting falls back to a DBModel constant when its key is absent, so a first launch
        // gets a complete configuration.
        app.DB.setMuFlow(settings.getInt("PREFS_TAG_DB_UMFLOW",DBModel.MU_FLOW_KGS));
        app.DB.setMuPress(settings.getInt("PREFS_TAG_DB_UMPRESS",DBModel.MU_PRESS_KPA));
        app.DB.setMuPower(settings.getInt("PREFS_TAG_DB_UMPOWER",DBModel.MU_POWER_KW));
        app.DB.setMuTemp(settings.getInt("PREFS_TAG_DB_UMTEMP",DBModel.MU_TEMP_C));
        app.DB.setFluid(settings.getInt("PREFS_TAG_DB_FLUID",DBModel.FLUID_H2O));
        // The default model choices are literal strings stored and read back as plain text; they
        // only take effect while the key has never been written.
        app.DB.setStaFixModelloFirst(settings.getString("PREFS_TAG_DB_PREFS_STAFIXMODELLOFIRST", "BOA-Control SBV"));
        app.DB.setStaFixModelloSecond(settings.getString("PREFS_TAG_DB_PREFS_STAFIXMODELLOSECOND", "BOA-Control SBV"));
        app.DB.setStaVarModelloFirst(settings.getString("PREFS_TAG_DB_PREFS_STAVARMODELLOFIRST", "BOA-Control"));
        app.DB.setStaVarModelloSecond(settings.getString("PREFS_TAG_DB_PREFS_STAVARMODELLOSECOND", "BOA-Control IMS"));
        app.DB.setStaMsModelloFirst(settings.getString("PREFS_TAG_DB_PREFS_STAMSMODELLOFIRST", "721"));
        app.DB.setStaMsModelloSecond(settings.getString("PREFS_TAG_DB_PREFS_STAMSMODELLOSECOND", "722"));
        app.DB.setDinPICVModelloFirst(settings.getString("PREFS_TAG_DB_PREFS_DINPICVMODELLOFIRST", "BOA-Control PIC-LF"));
        app.DB.setDinPICVModelloSecond(settings.getString("PREFS_TAG_DB_PREFS_DINPICVMODELLOSECOND", "BOA-Control PIC-HF"));
        app.DB.setDinCFRModelloFirst(settings.getString("PREFS_TAG_DB_PREFS_DINCFRVMODELLOFIRST", "790"));
        app.DB.setDinCFRModelloSecond(settings.getString("PREFS_TAG_DB_PREFS_DINCFRVMODELLOSECOND", "3790"));
        app.DB.setDinDPCVModelloFirst(settings.getString("PREFS_TAG_DB_PREFS_DINDPCVVMODELLOFIRST", "BOA-Control DPR-LP"));
        app.DB.setDinDPCVModelloSecond(settings.getString("PREFS_TAG_DB_PREFS_DINDPCVVMODELLOSECOND", "BOA-Control DPR-HP"));
        // The pressure limits are floats and fall back to the DBModel defaults.
        app.DB.setStaFixDpMin(settings.getFloat("PREFS_TAG_DB_PREFS_STAFIXDPMIN",DBModel.StaFixDpMinDef));
        app.DB.setStaFixDpMax(settings.getFloat("PREFS_TAG_DB_PREFS_STAFIXDPMAX",DBModel.StaFixDpMaxDef));

    }

    public void WritePreferences() {

        // Uses the same file name and keys as ReadPreferences; renaming a key on one side only
        // loses that setting on the next read.
        SharedPreferences settings = getSharedPreferences("KSBVALVESIZING_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // Saves the DB state so ReadPreferences can restore which fragment receives calculator and
        // list results.
        editor.putInt("HOME_PAGE_DBSTATE", app.DB.getState());
        String json;
        Gson gson = new Gson();
        Type type = new TypeToken<LinkedList<String>>() {}.getType();
        // The stack is serialized as a JSON array of tags; a null stack is written as well, and
        // ReadPreferences handles it through the null check in onResume.
        json = gson.toJson(mFragmentStack, type);
        editor.putString("HOME_PAGE_FRAGMENTSTACK", json);
        // Both tab indexes are saved before onPause resets them to 255.
        editor.putInt("HOME_PAGE_TABBARINDEX", mTabBarSelected);
        editor.putInt("HOME_PAGE_TABBARINDEXPREV", mTabBarSelectedPrev);

        editor.putInt("PREFS_TAG_DB_LANG", app.DB.getLang());
        editor.putInt("PREFS_TAG_DB_UMFLOW", app.DB.getMUFlow());
        editor.putInt("PREFS_TAG_DB_UMPRESS", app.DB.getMUPress());
        editor.putInt("PREFS_TAG_DB_UMPOWER", app.DB.getMUPower());
        editor.putInt("PREFS_TAG_DB_UMTEMP", app.DB.getMUTemp());
        editor.putInt("PREFS_TAG_DB_FLUID", app.DB.getFluid());
        editor.putString("PREFS_TAG_DB_PREFS_STAFIXMODELLOFIRST", app.DB.getStaFixModelloFirst());
        editor.putString("PREFS_TAG_DB_PREFS_STAFIXMODELLOSECOND", app.DB.getStaFixModelloSecond());
        editor.putString("PREFS_TAG_DB_PREFS_STAVARMODELLOFIRST", app.DB.getStaVarModelloFirst());
        editor.putString("PREFS_TAG_DB_PREFS_STAVARMODELLOSECOND", app.DB.getStaVarModelloSecond());
        editor.putString("PREFS_TAG_DB_PREFS_STAMSMODELLOFIRST", app.DB.getStaMsModelloFirst());
        editor.putString("PREFS_TAG_DB_PREFS_STAMSMODELLOSECOND", app.DB.getStaMsModelloSecond());
        editor.putString("PREFS_TAG_DB_PREFS_DINPICVMODELLOFIRST", app.DB.getDinPICVModelloFirst());
        editor.putString("PREFS_TAG_DB_PREFS_DINPICVMODELLOSECOND", app.DB.getDinPICVModelloSecond());
        editor.putString("PREFS_TAG_DB_PREFS_DINCFRVMODELLOFIRST", app.DB.getDinCFRModelloFirst());
        editor.putString("PREFS_TAG_DB_PREFS_DINCFRVMODELLOSECOND", app.DB.getDinCFRModelloSecond());
        editor.putString("PREFS_TAG_DB_PREFS_DINDPCVVMODELLOFIRST", app.DB.getDinDPCVModelloFirst());
        editor.putString("PREFS_TAG_DB_PREFS_DINDPCVVMODELLOSECOND", app.DB.getDinDPCVModelloSecond());
        editor.putFloat("PREFS_TAG_DB_PREFS_STAFIXDPMIN", app.DB.getStaFixDpMin());
        editor.putFloat("PREFS_TAG_DB_PREFS_STAFIXDPMAX", app.DB.getStaFixDpMax());

        // commit writes synchronously, so the values are stored before the instance started by
        // setLocale reads them in its onResume.
        editor.commit();
    }
}
