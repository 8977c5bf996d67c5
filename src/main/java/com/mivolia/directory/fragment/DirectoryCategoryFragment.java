/*
 * Lists the directory categories under the category id in its arguments, and sends a tap through
 * DirectoriesActivity either to that category's sub-categories or to its directory listings. After
 * the activity is created it checks connectivity and starts a DirectoryListTask, and at most one
 * runs at a time. onPreExecute clears the list and shows the spinner, doInBackground fetches a
 * JSON array and parses it into a task-local list, and onPostExecute shows the rows, an error
 * dialog or the empty message. Entries whose ID is "0" are dropped.
 */
package com.mivolia.directory.fragment;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.mivolia.directory.adapters.MainCategoryListAdapter;
import com.mivolia.directory.models.MainCategory;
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

public class DirectoryCategoryFragment extends Fragment {
    private MainCategoryListAdapter adapter;
    /**
     * The running load, or null: getDirectoryList starts a task only when this is null, and
     * onPostExecute sets it back to null, so it is set while a load is under way.
     */
    private DirectoryListTask dirListTask;
    private ConnectionDetector cd;
    private AlertDialogManager noConnDialog;
    private ProgressBar progressBar;
    private TextView emptyViewMsg;
    private List<MainCategory> list = new ArrayList<MainCategory>();
    private ListView listView;


    /**
     * Create the fragment through this factory, or with the same arguments, because doInBackground
     * reads category_id from getArguments(), which would otherwise be null.
     */
    public static DirectoryCategoryFragment getInstance(String packID, String categoryID) {
        DirectoryCategoryFragment fragment = new DirectoryCategoryFragment();
        Bundle args = new Bundle();
        args.putString("package_id", packID);
        args.putString("category_id", categoryID);

        fragment.setArguments(args);

        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.directory_listing_fragment, null);

        progressBar = (ProgressBar)view.findViewById(R.id.progress);
        emptyViewMsg = (TextView)view.findViewById(R.id.empty_msg_view);

        adapter = new MainCategoryListAdapter(getActivity(), R.layout.simple_list_item1, list);

        listView = (ListView)view.findViewById(R.id.usersList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // Rows with sub-categories open another level, and the rest open that category's
                // directory. Both casts require the host to be DirectoriesActivity, otherwise they
                // throw ClassCastException.
                if (list.get(index).hasSubCategory)
                    ((DirectoriesActivity)getContext()).getSubCategoryFragment(list.get(index));
                else
                    ((DirectoriesActivity)getContext()).getCategoryDirectory(list.get(index));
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
        if (cd.isConnectingToInternet()) {
            getDirectoryList();
        } else {
            showNoConnection();
        }
    }

    private void showNoConnection() {
        noConnDialog.showAlertDialog(getContext(), getString(R.string.no_connection_title), getString(R.string.no_connection_msg), false);
    }

    private void getDirectoryList() {
        // The null check stops a repeat call during a load from starting a second request; because
        // onPostExecute resets the field, a later call fetches again.
        if (dirListTask == null) {
            dirListTask = new DirectoryListTask();
            dirListTask.execute();
        }
    }

    private Activity getContext() {
        return getActivity();
    }

    private class DirectoryListTask extends AsyncTask<Void, Void, String> {
        // parsed off the UI thread; the adapter's list takes them in onPostExecute
        private List<MainCategory> parsed = new ArrayList<MainCategory>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);
            emptyViewMsg.setVisibility(View.GONE);
            list.clear();
            adapter.notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(Void... params) {
            final String url = "http://api.example/directory/API/api_list_directory_categories.php?Category_ID=" + getArguments().getString("category_id");
            final HttpCalls request = new HttpCalls();
            // messages come through the adapter's activity: getString fails once the fragment has left it
            String status;
            try {
                request.onGetExecute(url);
                // extractJson returns "" on success, so any non-empty status is one of the three
                // error strings below.
                status = extractJson(request.contents);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                status = adapter.getContext().getString(R.string.clientprotocol_error);
            } catch (IOException e) {
                e.printStackTrace();
                status = adapter.getContext().getString(R.string.io_error);
            } catch (JSONException e) {
                e.printStackTrace();
                status = adapter.getContext().getString(R.string.json_parsing_error);
            }

            return status;
        }

        private String extractJson(String contents) throws JSONException {
            // The response must be a bare JSON array; an object or malformed text throws
            // JSONException and shows the parsing error. Example: three entries with IDs "5", "0"
            // and "7" give two rows.
            JSONArray jArr = new JSONArray(contents);
            for (int i=0; i<jArr.length(); i++) {
                MainCategory m = BuzzUtils.jsonToDirectoryCategory(jArr.getJSONObject(i));
                if (!m.ID.equals("0"))
                    parsed.add(m);
            }

            return "";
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
            // Cleared last, so that a later getDirectoryList can start a fresh load.
            dirListTask = null;
        }
    }

    /**
     * Shows the text in a dialog whose OK button only dismisses it.
     */
    public void showMessage(String message) {
        if (getContext() == null)   // the screen was left before the fetch ended
            return;
        new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show();
    }
}
