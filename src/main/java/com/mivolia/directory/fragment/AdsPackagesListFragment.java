/*
 * Lists the ad packages on sale and lets the user buy one. The list loads when the activity is
 * created and again on each reloadList call, after a connectivity check. Each load clears the
 * shown list, fetches JSON on a background thread into a private list, and copies it into the
 * adapter's list only on the main thread. A tapped row asks for confirmation with its title and
 * price, then runs PurchasePackTask with the host activity as listener, so the host must implement
 * OnAdsPackPurchasedListener. Without a connection, a no-connection dialog appears instead.
 */
package com.mivolia.directory.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivolia.directory.R;
import com.mivolia.directory.adapters.AdsPurchasedPackListAdapter;
import com.mivolia.directory.listeners.OnAdsPackPurchasedListener;
import com.mivolia.directory.models.AdsPackage;
import com.mivolia.directory.util.AlertDialogManager;
import com.mivolia.directory.util.BuzzUtils;
import com.mivolia.directory.util.ConnectionDetector;
import com.mivolia.directory.util.HttpCalls;
import com.mivolia.directory.util.PurchasePackTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad packages on sale; a confirmed tap buys one for the activity, an OnAdsPackPurchasedListener.
 */
public class AdsPackagesListFragment extends Fragment {
    private ArrayList<AdsPackage> list = new ArrayList<AdsPackage>();
    private AdsPurchasedPackListAdapter adapter;
    private TextView emptyView;
    private ProgressBar progressBar;
    private SharedPreferences pref;
    private AlertDialogManager noConnDialog;
    private ConnectionDetector cd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ads_pack_list_screen_layout, null);

        pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        emptyView = (TextView)view.findViewById(R.id.empty_msg_view);
        progressBar = (ProgressBar)view.findViewById(R.id.progress);
        ListView listView = (ListView)view.findViewById(R.id.usersList);
        adapter = new AdsPurchasedPackListAdapter(getContext(), R.layout.ads_package_item, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                promptPurchase(list.get(index));
            }
        });

        cd = new ConnectionDetector(getContext());
        noConnDialog = new AlertDialogManager();

        // The inflated layout is wrapped in a LinearLayout padded by 10 raw pixels per side, and
        // that wrapper is the fragment's view.
        LinearLayout ll = new LinearLayout(getContext());
        ll.setPadding(10, 10, 10, 10);
        ll.addView(view);
        return ll;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loaded here rather than earlier because reloadList uses cd, which onCreateView sets;
        // before that it is null.
        reloadList();
    }

    public void reloadList() {
        // Offline, the list keeps whatever it already shows and only the dialog appears.
        if (cd.isConnectingToInternet())
            onLoadingList();
        else
            showNoConnection();
    }

    private void promptPurchase(final AdsPackage pack) {
        new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.purchase_pack_confirm, pack.title, pack.price))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Connectivity is checked again at confirm time. The cast below throws
                        // ClassCastException if the host activity is not an
                        // OnAdsPackPurchasedListener.
                        if (cd.isConnectingToInternet())
                            new PurchasePackTask(getContext(), pack, (OnAdsPackPurchasedListener)getContext()).execute();
                        else
                            showNoConnection();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    private void showNoConnection() {
        // false selects the alert icon in AlertDialogManager.
        noConnDialog.showAlertDialog(getContext(), getString(R.string.no_connection_title), getString(R.string.no_connection_msg), false);
    }

    private void onLoadingList() {
        new AsyncTask<Void, Void, String>() {
            // Filled on the worker thread and read only in onPostExecute, so the adapter's list is
            // changed only on the main thread.
            List<AdsPackage> _list = new ArrayList<AdsPackage>();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                // Clearing before the fetch empties the visible list while loading, so a failed
                // reload leaves it empty with the error text.
                list.clear();
                adapter.notifyDataSetChanged();
            }

            @Override
            protected String doInBackground(Void... params) {
                // A missing user_id preference sends 0; isAll is always 1.
                final String url = "http://api.example/directory/API/api_advertisement_package_list.php?User_ID=" + pref.getInt("user_id", 0) + "&isAll=" + 1;
                final HttpCalls request = new HttpCalls();
                try {
                    request.onGetExecute(url);
                    return extractJson(request.contents);
                } catch (JSONException e) {
                    // Errors return display text, while the empty string is kept for success.
                    return getString(R.string.json_parsing_error);
                } catch (IOException e) {
                    return getString(R.string.io_error);
                }
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                progressBar.setVisibility(View.GONE);
                list.addAll(_list);
                adapter.notifyDataSetChanged();
                // An empty list shows either the returned text or, when that is empty,
                // no_ads_package_on_sale. For example, an "error" status with no message shows
                // "Invalid response", while "ok" with an empty array shows the default.
                if (list.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText(result.isEmpty() ? getString(R.string.no_ads_package_on_sale) : result);
                }
            }

            // A non-ok status returns before "packages" is read, so _list stays empty and the
            // message reaches onPostExecute.
            private String extractJson(String contents) throws JSONException {
                JSONObject json = new JSONObject(contents);
                if (!json.getString("status").equalsIgnoreCase("ok"))
                    return json.optString("message", "Invalid response");
                JSONArray jArr = json.getJSONArray("packages");
                for (int i = 0; i < jArr.length(); i++)
                    _list.add(BuzzUtils.getAdsfromJson(jArr.getJSONObject(i)));
                return "";
            }
        }.execute();
    }

    /**
     * Returns the host activity, which the dialogs, the preferences and the listener cast all use;
     * it is null while the fragment is not attached.
     */
    private Activity getContext() {
        return getActivity();
    }
}
