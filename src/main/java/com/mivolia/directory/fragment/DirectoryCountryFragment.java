/*
 * Lists the directory locations under the location id in its arguments, and sends a tap through
 * DirectoriesActivity either to that country's states or to its directory listings. After the
 * activity is created it checks connectivity and starts a CountrySync, and at most one runs at a
 * time. onPreExecute clears the list and shows the spinner, doInBackground fetches a JSON array
 * and parses it into a task-local list, and onPostExecute shows the rows, an error dialog or the
 * empty message. Entries whose ID is "0" are dropped.
 */
package com.mivolia.directory.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivolia.directory.DirectoriesActivity;
import com.mivolia.directory.R;
import com.mivolia.directory.adapters.CountriesListAdapter;
import com.mivolia.directory.models.Countries;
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

public class DirectoryCountryFragment extends Fragment {
    private CountriesListAdapter adapter;
    /**
     * The running load, or null: getCountryList starts a task only when this is null, and
     * onPostExecute resets it when the load ends.
     */
    private CountrySync countrySync;
    private ConnectionDetector cd;
    private AlertDialogManager noConnDialog;
    private ProgressBar progressBar;
    private TextView emptyViewMsg;
    private List<Countries> list = new ArrayList<Countries>();
    private ListView listView;

    /**
     * Create the fragment through this factory, or with the same arguments, because doInBackground
     * reads location_id from getArguments(), which would otherwise be null.
     */
    public static DirectoryCountryFragment getInstance(String packID, String locationID) {
        DirectoryCountryFragment fragment = new DirectoryCountryFragment();
        Bundle args = new Bundle();
        args.putString("package_id", packID);
        args.putString("location_id", locationID);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.directory_listing_fragment, null);
        progressBar = (ProgressBar)view.findViewById(R.id.progress);
        emptyViewMsg = (TextView)view.findViewById(R.id.empty_msg_view);
        listView = (ListView)view.findViewById(R.id.usersList);
        adapter = new CountriesListAdapter(getActivity(), R.layout.simple_list_item1, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // Countries with locations open the state level, and the rest open the country's
                // directory. Both casts require the host to be DirectoriesActivity, otherwise they
                // throw ClassCastException.
                if (list.get(index).hasLocation)
                    ((DirectoriesActivity)getContext()).getStateFragment(list.get(index));
                else
                    ((DirectoriesActivity)getContext()).getCountryDirectory(list.get(index));
            }
        });
        listView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        cd = new ConnectionDetector(getContext());
        noConnDialog = new AlertDialogManager();
        // When offline nothing is fetched, and the list stays empty behind the no-connection
        // dialog.
        if (cd.isConnectingToInternet())
            getCountryList();
        else
            showNoConnection();
    }

    private Activity getContext() {
        return getActivity();
    }

    private void showNoConnection() {
        noConnDialog.showAlertDialog(getContext(), getString(R.string.no_connection_title), getString(R.string.no_connection_msg), false);
    }

    private void getCountryList() {
        // The null check stops a repeat call during a load from starting a second request; because
        // onPostExecute resets the field, a later call fetches again.
        if (countrySync == null) {
            countrySync = new CountrySync();
            countrySync.execute();
        }
    }

    public void showMessage(String message) {
        if (getContext() == null)   // the screen was left before the fetch ended
            return;
        // Reuses the no-connection AlertDialogManager, with an empty title, to show error text.
        noConnDialog.showAlertDialog(getContext(), "",  message, false);
    }

    private class CountrySync extends AsyncTask<Void, Void, String> {
        // parsed off the UI thread; the adapter's list takes them in onPostExecute
        private List<Countries> parsed = new ArrayList<Countries>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing before the fetch means a failed load leaves no stale rows.
            list.clear();
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.VISIBLE);
            emptyViewMsg.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(Void... params) {
            final HttpCalls request = new HttpCalls();
            // messages come through the adapter's activity: getString fails once the fragment has left it
            String status;
            try {
                final String url = "http://api.example/directory/API/api_list_directory_locations.php?Location_ID=" + getArguments().getString("location_id");
                request.onGetExecute(url);
                // parseJson returns "" on success, so any non-empty status is one of the error
                // strings below.
                status = parseJson(request.contents);
            } catch (JSONException e) {
                e.printStackTrace();
                status = adapter.getContext().getString(R.string.json_parsing_error);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                status = adapter.getContext().getString(R.string.clientprotocol_error);
            } catch (IOException e) {
                e.printStackTrace();
                status = adapter.getContext().getString(R.string.io_error);
            }
            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            // list was cleared in onPreExecute and only one task runs at a time, so after this it
            // holds just this task's entries.
            list.addAll(parsed);
            if (list.size() > 0) {
                emptyViewMsg.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }else if (list.size() == 0) {
                // With no rows, a non-empty result is an error and goes to a dialog; an empty
                // result means nothing usable came back, so the empty message replaces the list.
                if (!result.equals("")) {
                    showMessage(result);
                }else {
                    emptyViewMsg.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }
            // Cleared last, so that a later getCountryList can start a fresh load.
            countrySync = null;
        }

        private String parseJson(String contents) throws JSONException {
            // The response must be a bare JSON array, otherwise a JSONException gives the parsing
            // error. Example: entries with IDs "0", "3" and "9" give two rows.
            JSONArray jArr = new JSONArray(contents);
            for (int i=0; i<jArr.length(); i++) {
                Countries c = BuzzUtils.jsonToDirectoryCountry(jArr.getJSONObject(i));
                if (!c.ID.equals("0"))
                    parsed.add(c);
            }
            return "";
        }
    }
}
