/*
 * Shows the L4 groups of tests of one package in a list and passes the package id (argument "id")
 * to L4Adapter. The groups come from the constructor. When that list is empty, they come from the
 * JSON argument "paid_test" instead, which is what a fragment built by the no-argument constructor
 * relies on.
 */
package com.app.EdugorillaTest1.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.EdugorillaTest1.Adapter.L4Adapter;
import com.app.EdugorillaTest1.Modals.L4;
import com.app.EdugorillaTest1.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

// one package (L3) tab of My Tests: its groups of tests
public class MyTest_frag1 extends Fragment {

    private ArrayList<L4> paid_test;

    public MyTest_frag1() {
        paid_test = new ArrayList<>();
    }

    public MyTest_frag1(ArrayList<L4> paid_test) {
        this.paid_test = paid_test;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_test_frag1, container, false);
        RecyclerView l4_list = view.findViewById(R.id.l4_list);
        l4_list.setLayoutManager(new LinearLayoutManager(getContext()));
        l4_list.setNestedScrollingEnabled(false);
        // With no arguments, the id falls back to 0 and the saved list to null.
        int l3_id = getArguments() != null ? getArguments().getInt("id") : 0;
        String saved = getArguments() != null ? getArguments().getString("paid_test") : null;
        // An empty list given to the constructor also gives way to the argument, when one is
        // present.
        if (paid_test.isEmpty() && saved != null) paid_test = new Gson().fromJson(saved, new TypeToken<ArrayList<L4>>() {}.getType());
        l4_list.setAdapter(new L4Adapter(paid_test, getContext(), l3_id));
        return view;
    }
}
