/*
 * Shows a list of directory listings fetched from a web API, filtered by the arguments that the
 * getInstance factories store: always a package ID, plus an optional country, category or keyword.
 * onCreateView binds a DirectoryAdapter to dirList and starts getDirectory. getDirectory's
 * AsyncTask clears the list, builds the request URL from the arguments, and parses the JSON reply
 * into a temporary list off the main thread. It then moves those listings into dirList on the main
 * thread. A failure comes back as message text and is shown in a dialog, while an empty successful
 * reply shows the empty-list message instead; tapping a row opens DirectoryDetailActivity with
 * that listing.
 */
package com.mivolia.directory.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivolia.directory.DirectoryDetailActivity;
import com.mivolia.directory.R;
import com.mivolia.directory.adapters.DirectoryAdapter;
import com.mivolia.directory.models.Countries;
import com.mivolia.directory.models.Directories;
import com.mivolia.directory.models.MainCategory;
import com.mivolia.directory.util.BuzzUtils;
import com.mivolia.directory.util.HttpCalls;
import com.mivolia.directory.util.L;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectoryListingFragment extends Fragment {

	/**
	 * Backing list of dirAdapter; it is changed only in onPreExecute and onPostExecute, on the
	 * main thread, and each change is followed by notifyDataSetChanged.
	 */
	private List<Directories> dirList = new ArrayList<Directories>();
	private ListView listView;
	private ProgressBar progressBar;
	private DirectoryAdapter dirAdapter;
	/**
	 * Formats listing dates as month/day/year; extractJson sets it to GMT before each use, so the
	 * printed day does not depend on the device's zone.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
	private SharedPreferences pref;
	private TextView emptyViewMsg;
	
	/**
	 * Each factory stores its inputs under the keys doInBackground reads: package_id always, and
	 * country, category and keyword only when given.
	 */
	public static DirectoryListingFragment getInstance(String packID){
		DirectoryListingFragment fragment = new DirectoryListingFragment();
		Bundle args = new Bundle();
		args.putString("package_id", packID);
		fragment.setArguments(args);
		return fragment;
	}
	
	public static DirectoryListingFragment getInstance(String packID, Countries country){
		DirectoryListingFragment fragment = new DirectoryListingFragment();
		Bundle args = new Bundle();
		args.putString("package_id", packID);
		args.putSerializable("country", country);
		fragment.setArguments(args);
		return fragment;
	}
	
	public static DirectoryListingFragment getInstance(String packID, MainCategory category){
		DirectoryListingFragment fragment = new DirectoryListingFragment();
		Bundle args = new Bundle();
		args.putString("package_id", packID);
		args.putSerializable("category", category);
		fragment.setArguments(args);
		return fragment;
	}
	
	public static DirectoryListingFragment getInstance(String packID, MainCategory category, String keyword){
		DirectoryListingFragment fragment = new DirectoryListingFragment();
		Bundle args = new Bundle();
		args.putString("package_id", packID);
		args.putSerializable("category", category);
		args.putSerializable("keyword", keyword);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * With a location and a keyword, the request carries both Location_ID and Keyword; the
	 * category variant above does the same with Category_ID.
	 */
	public static DirectoryListingFragment getInstance(String packID, Countries country, String keyword){
		DirectoryListingFragment fragment = new DirectoryListingFragment();
		Bundle args = new Bundle();
		args.putString("package_id", packID);
		args.putSerializable("country", country);
		args.putSerializable("keyword", keyword);
		fragment.setArguments(args);
		return fragment;
	}
	
	public static DirectoryListingFragment getInstance(String packID, String keyword){
		DirectoryListingFragment fragment = new DirectoryListingFragment();
		Bundle args = new Bundle();
		args.putString("package_id", packID);
		args.putSerializable("keyword", keyword);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Margins change only when the view's layout params are margin params; for any other params
	 * the call does nothing. requestLayout makes the new margins take effect.
	 */
	public static void setMargins (View v, int l, int t, int r, int b) {
	    if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
	    	android.view.ViewGroup.MarginLayoutParams p = (android.view.ViewGroup.MarginLayoutParams) v.getLayoutParams();
	        p.setMargins(l, t, r, b);
	        v.requestLayout();
	    }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view=inflater.inflate(R.layout.directory_listing_fragment, null);
		pref=PreferenceManager.getDefaultSharedPreferences(getContext());
		progressBar=(ProgressBar)view.findViewById(R.id.progress);
		emptyViewMsg=(TextView)view.findViewById(R.id.empty_msg_view);
		emptyViewMsg.setText(getActivity().getResources().getString(R.string.directory_empty_list_msg));
		dirAdapter=new DirectoryAdapter(getContext(), R.layout.directory_list_item, dirList);
		listView=(ListView)view.findViewById(R.id.usersList);
		// Zeroes whatever margins the layout gives the list.
		setMargins(listView, 0, 0, 0, 0);
		listView.setAdapter(dirAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int index, long id) {
				Intent intent=new Intent(getContext(), DirectoryDetailActivity.class);
				// The row index is used directly as a dirList position, which holds because the
				// adapter is backed by dirList and no header rows are added.
				intent.putExtra("directory", dirList.get(index));
				startActivity(intent);
			}
		});
		// The fetch starts each time the view is created, so a recreated view loads the listings
		// again.
		getDirectory();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	private Activity getContext(){
		return getActivity();
	}
	
	private void getDirectory(){
		// The result string carries error text, or is empty when the reply was parsed; the
		// listings themselves travel in tempList.
		new AsyncTask<Void, Void, String>() {
			private List<Directories> tempList;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressBar.setVisibility(View.VISIBLE);
				emptyViewMsg.setVisibility(View.GONE);
				// Clearing before the fetch removes the previous load's rows while the progress
				// bar is showing.
				dirList.clear();
				dirAdapter.notifyDataSetChanged();
				tempList=new ArrayList<Directories>();
			}
			
			@Override
			protected String doInBackground(Void... params) {
				// Arguments come from a getInstance factory; a fragment created any other way has
				// none, and extra would be null here.
				Bundle extra=getArguments();
				String url="http://listings-host.example/directory/API/api_list_directory_listings.php?"
						+"Package_ID="+extra.getString("package_id");
				// Country wins over category if both are present, though each factory sets at most
				// one of them.
				if(extra.containsKey("country"))
					url+="&Location_ID="+((Countries)extra.getSerializable("country")).ID;
				else if(extra.containsKey("category"))
					url+="&Category_ID="+((MainCategory)extra.getSerializable("category")).ID;
				L.e(url);
				HttpCalls request=new HttpCalls();
				// messages come through the adapter's activity: getString fails once the fragment has left it
				String s;
				try {
					// Encoding sits inside the try because URLEncoder.encode can throw
					// UnsupportedEncodingException, an IOException. A keyword of "a b&c" becomes
					// Keyword=a+b%26c, and a null stored under the key becomes the text "null".
					if(extra.containsKey("keyword"))
						url+="&Keyword="+URLEncoder.encode(String.valueOf(extra.getString("keyword")), "UTF-8");
					request.onGetExecute(url);
					s=extractJson(request.contents);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					s=dirAdapter.getContext().getString(R.string.clientprotocol_error);
				} catch (IOException e) {
					e.printStackTrace();
					// The exception's own message is preferred; the generic io_error text is used
					// only when it has none.
					s=e.getMessage()!=null?e.getMessage():dirAdapter.getContext().getString(R.string.io_error);
				} catch (JSONException e) {
					e.printStackTrace();
					s=dirAdapter.getContext().getString(R.string.json_parsing_error);
				}
				return s;
			}
			
			private String extractJson(String contents) throws JSONException{
				L.e(contents);
		    		JSONObject json = new JSONObject(contents);
		    		// Returns an empty string on success, or else the server's message or "Invalid
		    		// json". A missing field throws JSONException, which doInBackground maps to
		    		// json_parsing_error, while listings added before it stay in tempList.
		    		if(json.getString("status").equalsIgnoreCase("ok")){
		    			JSONArray jarr=json.getJSONArray("listings");
		    			for(int i=0;i<jarr.length();i++){
		    				json=jarr.getJSONObject(i);
		    				Directories d=new Directories();
		    				d.code=json.getString("code");
		    				// server sends seconds since the epoch
		    				long date=json.getLong("date")*1000l;
		    				Calendar c = Calendar.getInstance();
		    				c.setTimeInMillis(date);
		    				sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		    				// For example, a date of 86400 becomes 86,400,000 ms and formats as
		    				// 01/02/1970.
		    				d.date=sdf.format(c.getTime());
		    				d.description=json.getString("description").trim();
		    				d.dofollow=json.getString("dofollow");
		    				d.email=json.getString("email");
		    				d.featured=json.getString("featured");
		    				d.ID=json.getString("id");
		    				d.images=json.getString("images");
		    				d.imagesThumb=json.getString("images_thumb");
		    				d.ip=json.getString("ip");
		    				d.link_category=json.getString("link_category");
		    				d.location=json.getString("location");
		    				d.name=json.getString("name");
		    				d.status=json.getString("status");
		    				d.title=json.getString("title");
		    				d.url=json.getString("url");
		    				if(!d.url.contains("http"))
		    					d.url="http://"+d.url;
		    				JSONObject jsonPack=json.getJSONObject("package");
		    				d.subPack.active=jsonPack.getString("active");
		    				d.subPack.description=jsonPack.getString("description");
		    				d.subPack.featured=jsonPack.getString("featured");
		    				d.subPack.follow=jsonPack.getString("follow");
		    				d.subPack.ID=jsonPack.getString("id");
		    				d.subPack.name=jsonPack.getString("name");
		    				d.subPack.price=jsonPack.getString("price");
		    				// Empty image fields get the fixed names "thumbimage" and "image", so
		    				// neither field is left empty.
		    				if(d.imagesThumb.isEmpty())
		    					d.imagesThumb="thumbimage";
		    				if(d.images.isEmpty())
		    					d.images="image";
		    				// User details are read only when isUser is "1" and a UserDetail
		    				// object is present.
		    				if(json.getString("isUser").equals("1") && json.has("UserDetail")){
		    					d.user=BuzzUtils.jsonToUser(json.getJSONObject("UserDetail"));
		    					// isUser is set to true only when the attached user differs from
		    					// the user_id saved in preferences (0 when none is saved), so the
		    					// stored user's own listing is not flagged here.
		    					if(d.user._ID!=pref.getInt("user_id", 0))
		    						d.isUser=true;
		    				}
		    				tempList.add(d);
		    			}
		    			return "";
		    		}else if(json.has("message"))
		    			return json.getString("message");
		    		else
		    			return "Invalid json";
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				progressBar.setVisibility(View.GONE);
				// Listings take priority: if any were parsed, they are shown even when result
				// holds an error from a later entry.
				if(tempList.size()>0){
					emptyViewMsg.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					for(Directories d:tempList)
						dirList.add(d);
					dirAdapter.notifyDataSetChanged();
				}else if(tempList.size()==0){
					// An empty result with no listings means the server said ok with an empty
					// array, so the empty-list message replaces the list.
					if(!result.equals(""))
						showMessage(result);
					else{
						emptyViewMsg.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				}
				tempList.clear();
				tempList=null;
			}
		}.execute();
	}
	
	/**
	 * The OK button has no listener, so it only dismisses the dialog. Nothing is shown once the
	 * fragment has left its activity.
	 */
	private void showMessage(String message){
		if(getContext()==null)
			return;
		new AlertDialog.Builder(getContext())
		.setMessage(message)
		.setPositiveButton(android.R.string.ok, null)
		.create().show();
	}
}
