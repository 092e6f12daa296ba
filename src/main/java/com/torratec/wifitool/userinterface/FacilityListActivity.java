/*
 * Shows a list of facilities fetched from a remote API. Each onResume calls getFacilityList, which
 * checks connectivity, shows a progress dialog, reads the auth token and institution id from
 * SharedPreferenceManager and enqueues a Retrofit call. The callback hides the progress dialog. An
 * HTTP 200 with response code 100 and a non-empty message list is bound to the RecyclerView
 * through FacilityListAdapter, and an empty list shows the empty-state text. Failures and other
 * response codes show a toast.
 */
package com.torratec.wifitool.userinterface;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torratec.wifitool.R;
import com.torratec.wifitool.common.FacilityListAdapter;
import com.torratec.wifitool.models.FacilityList;
import com.torratec.wifitool.services.ApiClient;
import com.torratec.wifitool.services.ApiInterface;
import com.torratec.wifitool.services.SharedPreferenceManager;
import com.torratec.wifitool.utils.Utility;
import com.google.gson.Gson;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FacilityListActivity extends AppCompatActivity {
    private String TAG = "FacilityList Activity";
      private Context ctx;
    RecyclerView recyclerView;
    TextView tvEmpty;
    protected App mMyApp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facility_list_view);
        ctx = this;
        // The back arrow is tinted white with SRC_ATOP and set as the up indicator; requireNonNull
        // throws if the theme gives no action bar.
        Drawable drawable= getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        Objects.requireNonNull(getSupportActionBar()).setHomeAsUpIndicator(drawable);
        tvEmpty = findViewById(R.id.tv_empty);

        recyclerView = (RecyclerView) findViewById(R.id.listings_view);
        // The cast throws ClassCastException unless the application class is App.
        mMyApp=  (App)this.getApplicationContext();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate reloads the list every time the screen returns to
        // the foreground, for example after coming back from a facility row.
        getFacilityList();
    }

    public void onBackPressed() {
        super.onBackPressed();
    }
    void getFacilityList() {
        // If this check fails, no request is made and whatever the list already shows stays.
        if(Utility.isConnectingToInternet(this, ctx)) {
            Utility.showProgressDialog(ctx);
            // The same fixed source value is sent as the first argument of every request.
            String mSource = "test_key";
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
                String token = SharedPreferenceManager.getAuthToken(ctx);
                String facility_id = SharedPreferenceManager.getInstitutionId(ctx);
                // A missing id, an empty one and "0" are all normalized to null before the request
                // is built.
                if (facility_id == null || facility_id.isEmpty() || facility_id.equals("0"))
                    facility_id = null;
            Call<FacilityList> call = apiService.getFacilities(mSource, token, facility_id);
            // enqueue runs the request off the main thread; Retrofit on Android delivers these
            // callbacks on the main thread, which is why they touch views directly.
            call.enqueue(new Callback<FacilityList>() {
                @Override
                public void onResponse(Call<FacilityList> call, Response<FacilityList> response) {
                    int statusCode = response.code();
                    Log.d(TAG, " Status code " + statusCode);
                    Utility.hideProgressDialog();
                    // Only status 200 is handled; any other status just hides the progress dialog
                    // and logs the code, with no toast.
                    switch (statusCode) {
                        case 200:
                            Log.d(TAG, " Response code " + response.body().getResponseCode());
                            Gson gson = new Gson();
                            System.out.println(gson.toJson(response.body()));
                            // The response code arrives as text; a non-numeric value makes
                            // parseInt throw NumberFormatException.
                            int response_code = Integer.parseInt(response.body().getResponseCode());
                            if (response_code == 100) {
                                if (response.body().getMessage() != null) {
                                    if (response.body().getMessage().size() > 0) {
                                        tvEmpty.setVisibility(View.GONE);
                                        LinearLayoutManager layoutManager = new LinearLayoutManager(ctx);
                                        final RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
                                        recyclerView.setVisibility(View.VISIBLE);
                                        recyclerView.setHasFixedSize(true);
                                        recyclerView.setLayoutManager(layoutManager);
                                        recyclerView.setItemAnimator(itemAnimator);
                                        // Each successful load builds a new layout manager,
                                        // animator and adapter, replacing whatever the previous
                                        // load bound.
                                        recyclerView.setAdapter(new FacilityListAdapter(FacilityListActivity.this, R.layout.facility_list_item, response.body().getMessage()));
                                    } else {
                                        showEmpty();
                                    }

                                }else{
                                    Toast.makeText(FacilityListActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                                }


                            } else {
                                Toast.makeText(FacilityListActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                            }
                    }
                }

                @Override
                public void onFailure(Call<FacilityList> call, Throwable t) {
                    Utility.hideProgressDialog();
                    Log.e(TAG, t.toString());
                    Toast.makeText(FacilityListActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();

                }
            });
        }

    }



    /**
     * Hides the list and shows the empty-state text in its place.
     */
    void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.VISIBLE);
        tvEmpty.setText("No Data available");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
      }
}
