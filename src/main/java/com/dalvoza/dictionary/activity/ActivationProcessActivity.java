/*
 * Runs the sign-in and activation steps as pages of a swipe pager, using the list of
 * FragmentsInterface pages as a back stack. onCreate picks the first page from the stored user id
 * and payment info. nextFragment pushes a page, nextFragmentDestroyPrevious swaps the top page,
 * and onBackPressed pops one or, when only one page is left, returns to Main. The adapter reads
 * the same list, so each change is followed by notifyDataSetChanged and a jump to the last page.
 */
package com.dalvoza.dictionary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerTitleStrip;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dalvoza.dictionary.R;
import com.dalvoza.dictionary.custom.CustomViewPager;
import com.dalvoza.dictionary.db.AppManag;
import com.dalvoza.dictionary.fragement.activation.ActivationFragment;
import com.dalvoza.dictionary.fragement.activation.LoginFragment;

import java.util.ArrayList;
import java.util.List;

public class ActivationProcessActivity extends AppCompatActivity {

    public static String LOGIN_FRAGMENT ="LOGIN_FRAGMENT";
    public static String ACTIVATION_FRAGMENT ="ACTIVATION_FRAGMENT";
    public static String PAYMENT_FRAGMENT ="PAYMENT_FRAGMENT";

    /**
     * A page in this flow: the activity hands itself over through setFragmentActivity before the
     * page is added, and the adapter takes the page's title and fragment from it.
     */
    public  interface FragmentsInterface {
        void setFragmentActivity(ActivationProcessActivity activationProcessActivity);
        String getTitle();

        Fragment getFragment();
    }

    /**
     * Pages in the order the pager shows them; the last entry is the current step, and the adapter
     * indexes straight into this list.
     */
    public List<FragmentsInterface> fragmentsInterfaceList;
    public class StatePagerAdapter extends FragmentStatePagerAdapter {
        public StatePagerAdapter(FragmentManager fm) {
            super( fm );
        }

        @Override
        public Fragment getItem(int i) {
            return fragmentsInterfaceList.get(i).getFragment();
        }

        @Override
        public int getCount() {
            return fragmentsInterfaceList.size();
        }

        @Override
        public int getItemPosition(Object object) {

            // POSITION_NONE makes the pager treat every page as gone on each notifyDataSetChanged,
            // so pages are rebuilt from the list rather than keeping fragments at indexes that a
            // pop or swap has reused.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentsInterfaceList.get(position).getTitle();
        }

        
    }
    private StatePagerAdapter fragmentAdapter;
    private CustomViewPager viewPager;
    private PagerTitleStrip pagerTitleStrip;
    private ActivationProcessActivity activationProcessActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation_process);
        this.activationProcessActivity=this;
        fragmentsInterfaceList = new ArrayList<FragmentsInterface>();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        viewPager = (CustomViewPager) findViewById(R.id.view_pager);
        pagerTitleStrip = (PagerTitleStrip) findViewById(R.id.pager_title_strip);


        // The adapter is attached while the list is still empty; the notifyDataSetChanged at the
        // end of onCreate makes the pager pick up the first page.
        fragmentAdapter = new StatePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(fragmentAdapter);

        AppManag appManag = new AppManag(this);
        String userid = appManag.getValues(AppManag.Keys.USER_ID);
        String payment_info = appManag.getValues(AppManag.Keys.PAYMENT_INFO);
        // With no stored user id the flow starts at Login. A user id with stored payment info
        // opens the activation page in its billing_completed_view state, built from that JSON. A
        // user id alone opens the plain activation page.
        if(userid== null){
            LoginFragment loginFragment = new LoginFragment();
            loginFragment.setFragmentActivity(this);
            fragmentsInterfaceList.add(loginFragment);
        }else {
            if(payment_info!=null){
                ActivationFragment.ActivationObject activationObject = new ActivationFragment.ActivationObject("billing_completed_view").setJson(payment_info);
                ActivationFragment activationFragment = new ActivationFragment();
                activationFragment.setActivationObject(activationObject);
                activationFragment.setFragmentActivity(this);
                fragmentsInterfaceList.add(activationFragment);
            }else {
                ActivationFragment activationFragment = new ActivationFragment();
                activationFragment.setFragmentActivity(this);
                fragmentsInterfaceList.add(activationFragment);
            }
        }
        fragmentAdapter.notifyDataSetChanged();
    }

    public void fragementFinished(Fragment fragement) {
    }

    @Override
    public void onBackPressed() {
        // With one page left there is nothing to pop, so back returns to Main and closes this
        // activity.
        if( fragmentsInterfaceList.size() == 1 ){

            Intent intent = new Intent(this, Main.class);
            startActivity(intent);

            finish();
        }else {
            // Pops the top page, drops its fragment from the pager and shows the new last page;
            // with three pages, index 2 is removed and the pager moves to index 1.
            int index = fragmentsInterfaceList.size() - 1;
            FragmentsInterface fi = fragmentsInterfaceList.remove(index);
            fragmentAdapter.destroyItem(viewPager, index, fi.getFragment());
            fragmentAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem( fragmentsInterfaceList.size() - 1, true );
        }
    }

    public void goback() {

    }

    /**
     * Pushes a step: the page gets this activity first, then becomes the last entry and the pager
     * scrolls to it, so back returns to the previous step.
     */
    public void nextFragment(FragmentsInterface nextFragment) {
        nextFragment.setFragmentActivity(this);
        fragmentsInterfaceList.add( nextFragment );
        fragmentAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem( fragmentsInterfaceList.size() - 1, true );
    }

    /**
     * Replaces the current step so that back skips it, and expects at least one page in the list;
     * for example [Login] becomes [Activation] and the pager stays on index 0.
     */
    public void nextFragmentDestroyPrevious(FragmentsInterface nextFragment) {
        nextFragment.setFragmentActivity(this);

        int index = fragmentsInterfaceList.size() - 1;
        FragmentsInterface fi = fragmentsInterfaceList.remove(index);
        fragmentAdapter.destroyItem(viewPager, index, fi.getFragment());

        fragmentsInterfaceList.add( nextFragment );
        fragmentAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem( fragmentsInterfaceList.size() - 1, true );
    }


}
