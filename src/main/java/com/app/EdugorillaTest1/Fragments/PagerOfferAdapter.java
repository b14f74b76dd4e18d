/*
 * One offer banner, loaded with Glide from the BASE_URL string plus the offer's image path. The
 * offer arrives as the serializable "data" argument in onCreate and is read again on each tap.
 * Type 1 offers open their target url in AppWebView; any other type opens CartActivity with the
 * coupon and the non-zero pack, book and PI ids, after a banner_click event is logged to Facebook
 * and to MoEngage.
 */
package com.app.EdugorillaTest1.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.app.EdugorillaTest1.Application.AppController;
import com.app.EdugorillaTest1.Modals.Offer_Pack_Details;
import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Views.AppWebView;
import com.app.EdugorillaTest1.Views.CartActivity;
import com.bumptech.glide.Glide;
import com.moe.pushlibrary.MoEHelper;
import com.moengage.core.Properties;

/** One page of the offers slider: the offer's banner; a tap opens its target url or the cart. */
public class PagerOfferAdapter extends Fragment {

    /**
     * Set only from the "data" argument; onCreateView and the tap handler read it without a null
     * check, so the fragment must be created with that argument.
     */
    private Offer_Pack_Details offer;

    public PagerOfferAdapter() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            offer = (Offer_Pack_Details) getArguments().getSerializable("data");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pager_offer, container, false);
        ImageView offer_image = rootView.findViewById(R.id.offer_image);
        Context context = requireContext();

        // The image path is relative: it is appended to the BASE_URL string resource to form the
        // full address.
        Glide.with(context).load(context.getResources().getString(R.string.BASE_URL) + offer.getImage_url()).into(offer_image);
        // FIT_XY stretches the banner to fill the view exactly and ignores its aspect ratio.
        offer_image.setScaleType(ImageView.ScaleType.FIT_XY);

        offer_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (offer.getOffer_type() == 1) {
                    // Both the literal text "null" and an empty string mean the offer has no link,
                    // so the tap does nothing.
                    if (!offer.getTarget_url().equalsIgnoreCase("null") && !offer.getTarget_url().equalsIgnoreCase("")) {
                        Intent intent = new Intent(context, AppWebView.class);
                        intent.putExtra("url", offer.getTarget_url());
                        intent.putExtra("title", "Welcome");
                        context.startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(context, CartActivity.class);

                    // The coupon is always passed on, even when the offer has none.
                    intent.putExtra("coupon", offer.getCoupan_code());
                    // "0" marks an id the offer does not carry; with pack "0", book "12" and PI
                    // "0", only book_id is added.
                    if (!offer.getPackageId().equals("0")) {
                        intent.putExtra("ts_pack_id", offer.getPackageId());
                    }
                    if (!offer.getBookId().equals("0")) {
                        intent.putExtra("book_id", offer.getBookId());
                    }
                    if (!offer.getPiId().equals("0")) {
                        intent.putExtra("pi_pack_id", offer.getPiId());
                    }
                    //facebook analytics
                    Bundle bundle = new Bundle();
                    // pack_id is logged as is, so it can be "0" when the offer is for a book or PI
                    // pack.
                    bundle.putString("pack_id", offer.getPackageId());
                    bundle.putString("offer_image", offer.getImage_url());
                    bundle.putString("coupon", offer.getCoupan_code());
                    AppController.logFacebookEvent(bundle, "banner_click");

                    //Moe analytics
                    Properties properties = new Properties();
                    properties.addAttribute("pack_id", offer.getPackageId());
                    properties.addAttribute("offer_image", offer.getImage_url());
                    properties.addAttribute("coupon", offer.getCoupan_code());
                    // App name and package are sent only with the MoEngage event.
                    properties.addAttribute("app_name", context.getString(R.string.app_name));
                    properties.addAttribute("app_package", context.getPackageName());
                    MoEHelper.getInstance(context.getApplicationContext()).trackEvent("banner_click", properties);
                    // The cart opens only after both analytics events have been logged.
                    context.startActivity(intent);
                }
            }
        });
        return rootView;
    }
}
