/*
 * Builds the marketplace screen as a tab strip over a pager of child fragments. Page 0 is
 * MainHomeFragment, and each page p from 1 up is a MerchantsFragment for AppGlobals.gMerchantList
 * entry p-1. Page count and titles both come from AppGlobals.gMerchantTitleList, so title index p
 * lines up with merchant index p-1. While the screen is resumed, the activity's shared search
 * button opens SearchActivity, either unscoped or scoped to the current page's merchant, and
 * onStop hides that button again.
 */
package com.jaldenex.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldenex.AppGlobals;
import com.jaldenex.R;
import com.jaldenex.ui.activity.MainActivity;
import com.jaldenex.ui.activity.SearchActivity;
import com.jaldenex.ui.view.CustomViewPager;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

public class MainMarketPlaceViewPager extends BaseFragment {
    /**
     * Bound to the pager in onCreateView and draws one tab per page title from the adapter.
     */
    private TabPageIndicator        indicator;
    private CustomViewPager         pager;
    private ArrayList<String>       m_lstMarketplaceTitle;
    private FragmentPagerAdapter adapter;

    /**
     * Recomputed from the current page on every search tap, and true only when that page is 0.
     */
    private Boolean m_isGlobalSearch = true;
    /**
     * Id of the gMerchantList entry behind the current page. It keeps its last value while page 0
     * is shown.
     */
    public int m_categoryId = 0;

    public MainMarketPlaceViewPager() {
        m_lstMarketplaceTitle = new ArrayList<String>();
    }

    public static MainMarketPlaceViewPager newInstance() {
        MainMarketPlaceViewPager fragment = new MainMarketPlaceViewPager();
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sets the shared activity's title and search button each time the tabs show, and does so
        // only while MainActivity.instance exists. onStop hides the button again.
        if(MainActivity.instance != null){

            MainActivity.instance.setTitle(getResources().getString(R.string.MARKETPLACE).toUpperCase());

            if(MainActivity.instance.actionBar != null){
                MainActivity.instance.img_search.setVisibility(View.VISIBLE);
                MainActivity.instance.img_search.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Example: page 3 reads gMerchantList.get(2).id and sends it as
                        // main_category_id, with is_global_search false.
                        int pos = pager.getCurrentItem();
                        if(pos == 0){
                            m_isGlobalSearch = true;
                        } else {
                            m_isGlobalSearch = false;
                            m_categoryId = AppGlobals.gMerchantList.get(pos - 1).id;
                        }
                        if (m_isGlobalSearch) {
                            // A global search starts SearchActivity with no extras.
                            Intent intent = new Intent(getActivity(), SearchActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), SearchActivity.class);
                            intent.putExtra("main_category_id", m_categoryId);
                            intent.putExtra("is_global_search", false);
                            startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onStop() {
        // Guarded by the same two checks as onResume, so the button is hidden only where it was
        // shown.
        if(MainActivity.instance != null){
            if(MainActivity.instance.actionBar != null){
                MainActivity.instance.img_search.setVisibility(View.GONE);
            }
        }
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /**
         * Inflate the layout for this fragment
         */
        ContextThemeWrapper context = new ContextThemeWrapper(getActivity(), R.style.Theme_PageIndicatorDefaults);
        // The cloned inflater carries the page-indicator theme, so the TabPageIndicator in the
        // layout gets its tab styles from it.
        mInflater = inflater.cloneInContext(context);

        View view = mInflater.inflate(R.layout.fragment_main_marketplace_viewpager, null);

        pager = (CustomViewPager) view.findViewById(R.id.pager_marketplace);
	    indicator = (TabPageIndicator) view.findViewById(R.id.indicator_marketPlace);
        m_lstMarketplaceTitle.add("Featured");

        // The child manager makes this fragment own the page fragments, so they live and go with
        // it.
        FragmentManager fm = getChildFragmentManager();
        adapter = new CategoryAdapter(fm);

	    pager.setPagingEnabled(false);
        pager.setAdapter(adapter);
        adapter.notifyDataSetChanged();

	    indicator.setTabTextColor(getResources().getColor(R.color.blue));
	    // The indicator reads each tab's text from the adapter's getPageTitle.
	    indicator.setViewPager(pager);

        return view;
    }

    /**
     * FragmentPagerAdapter keeps the fragments it creates in the manager, so getItem runs only for
     * positions that have no fragment yet.
     */
    class CategoryAdapter extends FragmentPagerAdapter{

        public CategoryAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Example: position 2 creates a MerchantsFragment from the id and store_id of
            // gMerchantList.get(1).
            return position == 0 ? (MainHomeFragment.newInstance()) :
                    MerchantsFragment.newInstance(AppGlobals.gMerchantList.get(position-1).id, AppGlobals.gMerchantList.get(position-1).store_id);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Log.d("App", AppGlobals.gMerchantTitleList.get(position).toUpperCase());
            // Titles are upper-cased in the default locale.
            return AppGlobals.gMerchantTitleList.get(position).toUpperCase();
        }

        @Override
        public int getCount() {
            // The page count follows the title list, not gMerchantList.
            return AppGlobals.gMerchantTitleList.size();
        }
    }
}
