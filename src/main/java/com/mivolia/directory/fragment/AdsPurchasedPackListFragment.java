/*
 * Shows the signed-in user's purchased ad packages in a padded list, and reloads them from the
 * server when the fragment is created and each time it becomes visible; when offline it shows a
 * no-connection dialog instead. Each load is an AsyncTask: onPreExecute empties the shared list
 * and shows the spinner, doInBackground fetches and parses packages into a task-local list, and
 * onPostExecute copies them into the adapter's list or puts a message in the empty view. When the
 * host is AdsAddBannerActivity, only unused packages are listed, and tapping one hands it to that
 * activity.
 */
package com.mivolia.directory.fragment;

import android.app.Activity;
import android.app.AlertDialog;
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

import com.mivolia.directory.AdsAddBannerActivity;
import com.mivolia.directory.R;
import com.mivolia.directory.adapters.AdsPurchasedPackListAdapter;
import com.mivolia.directory.models.AdsPackage;
import com.mivolia.directory.util.AlertDialogManager;
import com.mivolia.directory.util.BuzzUtils;
import com.mivolia.directory.util.ConnectionDetector;
import com.mivolia.directory.util.HttpCalls;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsPurchasedPackListFragment extends Fragment {
    /**
     * Backing list shared with the adapter; it is changed only in onPreExecute and onPostExecute,
     * on the UI thread, and each change is followed by notifyDataSetChanged.
     */
    private ArrayList<AdsPackage> list = new ArrayList<AdsPackage>();
    private AdsPurchasedPackListAdapter adapter;
    private ListView listView;
    private TextView emptyView;
    private ProgressBar progressBar;
    private SharedPreferences pref;
    private AlertDialogManager noConnDialog;
    private ConnectionDetector cd;
    private int selIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ads_pack_list_screen_layout, null);

        // The request's User_ID comes from the saved user_id, with 0 sent when none is stored.
        pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        emptyView = (TextView)view.findViewById(R.id.empty_msg_view);
        emptyView.setText(R.string.no_album);
        progressBar = (ProgressBar)view.findViewById(R.id.progress);
        listView = (ListView)view.findViewById(R.id.usersList);
        adapter = new AdsPurchasedPackListAdapter(getContext(), R.layout.ads_package_item, list);
        listView.setAdapter(adapter);
        listView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // The tap passes the chosen package, the whole list and its index; under any other
                // host activity the tap does nothing.
                if (getActivity() instanceof AdsAddBannerActivity) {
                    ((AdsAddBannerActivity)getActivity()).onShowAddBannerScreen(list.get(index), list, index);
                }
            }
        });

        cd = new ConnectionDetector(getContext());
        noConnDialog = new AlertDialogManager();

        // The inflated layout is wrapped so it gets 10 pixels of padding on every side, and the
        // wrapper becomes the fragment's root view.
        LinearLayout ll = new LinearLayout(getContext());
        ll.setPadding(10, 10, 10, 10);
        ll.addView(view);

        return ll;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible triggers a fresh load, so returning to this page fetches again;
        // becoming hidden starts nothing. This relies on cd, which onCreateView sets.
        if (isVisibleToUser) {
            if (cd.isConnectingToInternet())
                onLoadingList();
            else
                showNoConnection();

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This load runs alongside the one from setUserVisibleHint, so a single screen can start
        // two loads.
        if (cd.isConnectingToInternet())
            onLoadingList();
        else
            showNoConnection();
    }

    private void showNoConnection() {
        noConnDialog.showAlertDialog(getContext(), getString(R.string.no_connection_title), getString(R.string.no_connection_msg), false);
    }

    private void onLoadingList() {
        new AsyncTask<Void, Void, String>() {
            // Task-local buffer that extractJson fills off the UI thread and onPostExecute copies
            // into list, so the adapter's data is never touched from doInBackground.
            List<AdsPackage> _list = new ArrayList<AdsPackage>();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                _list = new ArrayList<AdsPackage>();
                // Emptying the shown list up front means a failed load leaves an empty list with a
                // message, not the previous rows.
                list.clear();
                adapter.notifyDataSetChanged();
            }

            @Override
            protected String doInBackground(Void... params) {
                final String url = "http://api.example/directory/API/api_advertisement_package_list.php?User_ID=" + pref.getInt("user_id", 0) + "&isAll=" + 0;
                final HttpCalls request = new HttpCalls();
                // messages come through the adapter's activity: getString fails once the fragment has left it
                String status;
                try {
                    request.onGetExecute(url);
                    // extractJson returns "" both on success and for a status other than ok, so a
                    // non-empty status can only come from one of the catches below.
                    status = extractJson(request.contents);
                } catch (JSONException e) {
                    e.printStackTrace();
                    status = adapter.getContext().getString(R.string.json_parsing_error);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    // getMessage may return null for these exceptions; onPostExecute then shows
                    // its generic fallback text.
                    status = e.getMessage();
                } catch (IOException e) {
                    e.printStackTrace();
                    status = e.getMessage();
                }
                return status;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                // Packages found are shown. Otherwise a non-empty result is an error text shown in
                // the empty view, and an empty result means the server sent none or a status other
                // than ok. Example: status ok with two unused packages on the banner screen gives
                // _list of size 2, and both become rows.
                if (_list.size() > 0) {
                    list.clear();   // a load that overlapped this one may have filled it already
                    for (AdsPackage adsPack : _list)
                        list.add(adsPack);

                    adapter.notifyDataSetChanged();
                }else {
                    if (result != null) {
                        if (!result.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.setText(result);
                        } else {
                            // The no-package text appears only while list is still empty, so rows
                            // already filled by another load are left without the message over
                            // them.
                            if (list.size() == 0 && result.isEmpty()) {
                                emptyView.setVisibility(View.VISIBLE);
                                emptyView.setText("You don't have Ads package");
                            }
                        }
                    }else {
                        // Reached when a network exception carried no message.
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText("Something happen wrong");
                    }
                }
            }

            private String extractJson(String contents) throws JSONException {
                // Expects an object with a status field; a missing field throws JSONException and
                // is reported as the parsing error, and any status other than ok (case ignored)
                // adds nothing.
                JSONObject json = new JSONObject(contents);
                if (json.getString("status").equalsIgnoreCase("ok")) {
                    JSONArray jArr = json.getJSONArray("packages");
                    for (int i = 0; i < jArr.length(); i++) {
                        AdsPackage ads = BuzzUtils.getAdsfromJson(jArr.getJSONObject(i));
                        // The banner screen only offers packages that are still unused
                        if (getActivity() instanceof AdsAddBannerActivity) {
                            // Example: three packages with isUsed true, false, false give two rows
                            // on the banner screen and three under any other host.
                            if (!ads.isUsed)
                                _list.add(ads);
                        }else
                            _list.add(ads);
                    }
                }else {
                    return "";
                }
                return "";
            }
        }.execute();
    }

    public void showMessage(String string) {
        // Plain dialog whose OK button only dismisses it, since no listener is given; it needs the
        // fragment attached for its activity.
        new AlertDialog.Builder(getContext())
                .setMessage(string)
                .setPositiveButton(R.string.ok, null)
                .create()
                .show();
    }

    /**
     * Returns the hosting activity, which is null once the fragment is detached.
     */
    private Activity getContext() {
        return getActivity();
    }
}
