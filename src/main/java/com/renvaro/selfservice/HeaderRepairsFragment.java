/*
 * Pages through the repairs passed in the arguments under REPAIRS_LIST, with one
 * HeaderRepairCardFragment per repair, and links a TabLayout to the pager to show position dots.
 */
package com.renvaro.selfservice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.Serializable;
import java.util.ArrayList;

public class HeaderRepairsFragment extends Fragment {
    public static final String REPAIRS_LIST = "REPAIRS_LIST";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        // The cast to the list type is unchecked; the arguments must hold a non-null list, because
        // getCount reads its size.
        final ArrayList<Repair> repairList = (ArrayList<Repair>) bundle.getSerializable(REPAIRS_LIST);

        View view = inflater.inflate(R.layout.fragment_header_repairs, container, false);
        ViewPager viewPager = view.findViewById(R.id.repairs_view_pager);

        // Uses the child fragment manager so the card fragments belong to this fragment's
        // lifecycle. The state adapter may destroy off-screen pages and rebuild them later through
        // getItem.
        FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return repairList.size();
            }

            @Override
            public Fragment getItem(int position) {

                // Each page gets its own bundle, built from the repair at its position, in the
                // format HeaderRepairCardFragment reads.
                Bundle args = new Bundle();
                args.putSerializable(HeaderRepairCardFragment.REPAIR, (Serializable) repairList.get(position));
                Fragment fragment = new HeaderRepairCardFragment();
                fragment.setArguments(args);
                return fragment;
            }
        };

        viewPager.setAdapter(adapter);

        TabLayout dotsLayout = view.findViewById(R.id.repairs_dots);
        // setupWithViewPager creates one tab per adapter page, so the number of dots always equals
        // the number of repairs.
        dotsLayout.setupWithViewPager(viewPager);

        return view;
    }
}
