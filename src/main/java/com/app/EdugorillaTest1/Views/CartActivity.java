/*
 * Builds a cart from up to three package ids passed as string extras, asks the server for the
 * cart's items and total, and shows them. A coupon, either prefilled from the extra or typed, is
 * checked with the server. When it is accepted, its code becomes applied_coupon and the discount
 * and payable amount replace the defaults. Pay and cash on delivery send the same JSON body with
 * the ids and the applied coupon, and both answers go through the static paymentCallback, which
 * works from whichever activity it is given.
 */
package com.app.EdugorillaTest1.Views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Retrofit.ApiClient;
import com.app.EdugorillaTest1.Retrofit.ApiInterface;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// the cart of an offer: its packages (extras ts_pack_id, book_id, pi_pack_id), its coupon (extra coupon) and the payment
public class CartActivity extends AppCompatActivity {

    ImageView iv_close;
    TextView title_page;
    ListView cart_items;
    TextView cart_total;
    EditText et_coupon;
    Button button_apply_coupon;
    TextView cart_discount;
    TextView cart_payable;
    Button button_pay;
    Button button_cod;
    ProgressBar cart_progress;

    /**
     * Each id is null when its extra is absent. It is sent as 0 in request bodies but passed
     * unchanged to getMultipleCartItem.
     */
    Integer ts_pack_id;
    Integer book_id;
    Integer pi_pack_id;
    /**
     * Holds only a coupon the server accepted; an empty string means none. It goes back to empty
     * when a check fails, and Pay and COD send this value rather than the field's current text.
     */
    String applied_coupon = "";
    ApiInterface apiInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        iv_close = findViewById(R.id.iv_close);
        title_page = findViewById(R.id.title_page);
        cart_items = findViewById(R.id.cart_items);
        cart_total = findViewById(R.id.cart_total);
        et_coupon = findViewById(R.id.et_coupon);
        button_apply_coupon = findViewById(R.id.button_apply_coupon);
        cart_discount = findViewById(R.id.cart_discount);
        cart_payable = findViewById(R.id.cart_payable);
        button_pay = findViewById(R.id.button_pay);
        button_cod = findViewById(R.id.button_cod);
        cart_progress = findViewById(R.id.cart_progress);

        title_page.setText(getString(R.string.text_cart));
        iv_close.setOnClickListener(v -> onBackPressed());

        ts_pack_id = idExtra("ts_pack_id");
        book_id = idExtra("book_id");
        pi_pack_id = idExtra("pi_pack_id");
        String coupon = getIntent().getStringExtra("coupon");
        // Skips both a missing extra and the literal text null, which would otherwise be shown in
        // the field.
        if (coupon != null && !coupon.equalsIgnoreCase("null")) {
            et_coupon.setText(coupon);
        }

        apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        button_apply_coupon.setOnClickListener(v -> applyCoupon());
        // Each tap sends a new request. cartBody() is called at tap time, so the latest
        // applied_coupon is used.
        button_pay.setOnClickListener(v -> apiInterface.StartPayment(cartBody()).enqueue(paymentCallback(this)));
        button_cod.setOnClickListener(v -> apiInterface.COD(cartBody()).enqueue(paymentCallback(this)));

        getCartItems();
    }

    /**
     * Extras must be decimal strings such as "42"; Integer.valueOf throws NumberFormatException
     * for anything else.
     */
    private Integer idExtra(String name) {
        String value = getIntent().getStringExtra(name);
        return value == null ? null : Integer.valueOf(value);
    }

    public void getCartItems() {
        cart_progress.setVisibility(View.VISIBLE);
        // Arguments go in book, pi, ts order, unlike the field order in cartBody.
        apiInterface.getMultipleCartItem(book_id, pi_pack_id, ts_pack_id).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                cart_progress.setVisibility(View.GONE);
                // A status of true with a null result, or a missing key, throws inside this try
                // and ends in the reload toast.
                try {
                    com.app.EdugorillaTest1.Modals.Response resp = ApiClient.getResponseModal(response.body());
                    if (resp.getStatus()) {
                        JSONObject data = new JSONObject(resp.getResult().getData());
                        JSONArray items = data.getJSONArray("items");
                        ArrayList<String> rows = new ArrayList<>();
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = items.getJSONObject(i);
                            // Each row is the name, a newline, then the price formatted through
                            // text_price.
                            rows.add(item.getString("name") + "\n" + getString(R.string.text_price, item.getInt("price")));
                        }
                        cart_items.setAdapter(new ArrayAdapter<>(CartActivity.this, android.R.layout.simple_list_item_1, rows));
                        cart_total.setText(getString(R.string.text_cart_total, data.getInt("total")));
                        // Payable starts equal to the total and changes only when a coupon is
                        // accepted.
                        cart_payable.setText(getString(R.string.text_cart_payable, data.getInt("total")));
                        // A prefilled coupon is checked only after the cart has loaded, so its
                        // discount replaces a payable that is already shown.
                        if (et_coupon.getText().length() > 0) {
                            applyCoupon();
                        }
                    } else {
                        Toast.makeText(CartActivity.this, resp.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(CartActivity.this, getString(R.string.something_wrong_reload), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                cart_progress.setVisibility(View.GONE);
                Toast.makeText(CartActivity.this, getString(R.string.no_int_connections), Toast.LENGTH_LONG).show();
            }
        });
    }

    public void applyCoupon() {
        // Sends the typed code, not applied_coupon. An empty field is still sent, as an empty
        // coupon_code.
        String code = et_coupon.getText().toString().trim();
        apiInterface.ApplyCouponCode(cartBody(code)).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    com.app.EdugorillaTest1.Modals.Response resp = ApiClient.getResponseModal(response.body());
                    if (resp.getStatus()) {
                        JSONObject data = new JSONObject(resp.getResult().getData());
                        // Committed only on acceptance. Example: with code SAVE10, discount 50 and
                        // payable 449, both values are shown and later payments send SAVE10.
                        applied_coupon = code;
                        cart_discount.setVisibility(View.VISIBLE);
                        cart_discount.setText(getString(R.string.text_coupon_applied, code, data.getInt("discount")));
                        cart_payable.setText(getString(R.string.text_cart_payable, data.getInt("payable")));
                    } else {
                        // A rejection clears any earlier coupon, so payment does not send a code
                        // that failed its latest check.
                        applied_coupon = "";
                        cart_discount.setVisibility(View.GONE);
                        Toast.makeText(CartActivity.this, resp.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Parse errors are only logged: no toast appears, and the visible values stay
                    // as they were.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(CartActivity.this, getString(R.string.no_int_connections), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The body for the payment calls, carrying the last accepted coupon.
     */
    private RequestBody cartBody() {
        return cartBody(applied_coupon);
    }

    private RequestBody cartBody(String coupon_code) {
        JSONObject body = new JSONObject();
        try {
            // Absent ids go out as 0. Example: with only book_id 7 the body is {ts_pack_id:0,
            // book_id:7, pi_pack_id:0, coupon_code:""} when no coupon is applied.
            body.put("ts_pack_id", ts_pack_id == null ? 0 : ts_pack_id);
            body.put("book_id", book_id == null ? 0 : book_id);
            body.put("pi_pack_id", pi_pack_id == null ? 0 : pi_pack_id);
            body.put("coupon_code", coupon_code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MediaType.parse("application/json"), body.toString());
    }

    /** What a payment or unlock answers, on the screen that asked: paid opens the dashboard afresh with the package unlocked. */
    static Callback<String> paymentCallback(Activity activity) {
        return new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                com.app.EdugorillaTest1.Modals.Response resp = ApiClient.getResponseModal(response.body());
                if (resp.getStatus()) {
                    // On success a fixed unlocked message is shown instead of the server's msg.
                    Toast.makeText(activity, activity.getString(R.string.text_package_unlocked), Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(activity, MainDashboard.class);
                    intent.putExtra("show_bought_packages", true);
                    // With CLEAR_TOP, an existing dashboard in the task has every screen above it
                    // closed before it receives show_bought_packages.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                    // Also closes the calling screen, so going back from the dashboard does not
                    // return to it.
                    activity.finish();
                } else {
                    // A refusal toasts the server's msg, or the reload text when there is none,
                    // and the screen stays open for another try.
                    Toast.makeText(activity, resp.getMsg() != null ? resp.getMsg() : activity.getString(R.string.something_wrong_reload), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(activity, activity.getString(R.string.no_int_connections), Toast.LENGTH_LONG).show();
            }
        };
    }
}
