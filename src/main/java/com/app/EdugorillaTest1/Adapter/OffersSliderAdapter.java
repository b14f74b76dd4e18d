/*
 * Builds one PagerOfferAdapter fragment per SliderModal for a ViewPager2: createFragment copies
 * the slide's fields into an Offer_Pack_Details and hands it to the fragment as the Serializable
 * argument "data".
 */
package com.app.EdugorillaTest1.Adapter;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.app.EdugorillaTest1.Fragments.PagerOfferAdapter;
import com.app.EdugorillaTest1.Modals.Offer_Pack_Details;
import com.app.EdugorillaTest1.Modals.SliderModal;

import java.util.ArrayList;

/** The offers slider of Home: one PagerOfferAdapter page per offer. */
public class OffersSliderAdapter extends FragmentStateAdapter {

    private ArrayList<SliderModal> sliderModals;

    public OffersSliderAdapter(@NonNull FragmentActivity fragmentActivity, ArrayList<SliderModal> sliderModals) {
        super(fragmentActivity);
        this.sliderModals = sliderModals;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        SliderModal sliderModal = sliderModals.get(position);
        Offer_Pack_Details package_details_modal = new Offer_Pack_Details();
        package_details_modal.setImage_url(sliderModal.getImage_url());
        package_details_modal.setTarget_url(sliderModal.getTarget_url());
        package_details_modal.setCoupan_code(sliderModal.getCoupan_code());
        // The three ids are stored as text through String.valueOf, so an id 42 becomes "42".
        package_details_modal.setPackageId(String.valueOf(sliderModal.getPackageId()));
        package_details_modal.setBookId(String.valueOf(sliderModal.getBookId()));
        package_details_modal.setPiId(String.valueOf(sliderModal.getPiId()));
        package_details_modal.setOffer_type(sliderModal.getOffer_type());

        PagerOfferAdapter pagerOfferAdapter = new PagerOfferAdapter();
        Bundle bundle = new Bundle();
        // Passed in the arguments Bundle rather than by a setter, so the fragment gets its data
        // back when FragmentStateAdapter or the system recreates it.
        bundle.putSerializable("data", package_details_modal);
        pagerOfferAdapter.setArguments(bundle);
        return pagerOfferAdapter;
    }

    @Override
    public int getItemCount() {
        // Read each time, so the list size decides the page count; changing the list needs a
        // notify call.
        return sliderModals.size();
    }
}
