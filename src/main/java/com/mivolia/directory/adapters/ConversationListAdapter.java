/*
 * Renders a chat thread as a list. The user's own messages go on a right-hand layout with a
 * delivery-status icon, and other messages go on a left-hand layout with a clickable profile
 * picture. Message text gets emoticon spans and a formatted timestamp. setList swaps in the list,
 * which appears after notifyDataSetChanged, the call updateChatObject makes. setOpponentImage
 * supplies the one picture path used for every incoming message.
 */
package com.mivolia.directory.adapters;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivolia.directory.ChatActivity;
import com.mivolia.directory.ProfileActivity;
import com.mivolia.directory.R;
import com.mivolia.directory.models.SingleChat;
import com.mivolia.directory.util.BuzzAppImageLoader;
import com.mivolia.directory.util.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ConversationListAdapter extends BaseAdapter {
	private static final String TAG = ConversationListAdapter.class.getSimpleName();
	/**
	 * Uses a twelve-hour clock with an AM/PM marker, so a message sent at 15:07 shows "03:07 PM"
	 * after the date.
	 */
	private static final SimpleDateFormat timeSDF = new SimpleDateFormat("MMM dd, yyyy 'at' hh:mm a");
	private static final SimpleDateFormat fileSDF = new SimpleDateFormat("yyyyMMdd-hhmmss");
	public boolean isSelectionOn = false;
	
	private List<SingleChat> list = new ArrayList<SingleChat>();
	private LayoutInflater inflate;
	private ChatActivity context;
	private Drawable iconDrawable;
	/**
	 * One Calendar serves every row. Each getView sets its time just before formatting, so no row
	 * keeps per-row state in it.
	 */
	private Calendar c;
	private BuzzAppImageLoader iLoader, iProfileLoader;
	private String opponentImagePath = "";
	private int prevChatSize = 0;
	private AlertDialog downloadDialog;
	private ConversationListAdapter adapter = this;
	private boolean isGroup;

	@SuppressLint("NewApi")
	public ConversationListAdapter(ChatActivity context) {
		this.context = context;
		inflate = LayoutInflater.from(context);
		// Bounds are set to the drawable's own width and height so it has a size when placed
		// inside text as an emoticon.
		iconDrawable = context.getResources().getDrawable(R.drawable.e00e);
		iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());
		c = Calendar.getInstance();
		iLoader = new BuzzAppImageLoader(context);
		iLoader.isSample = true;
		iLoader.stub_id = R.drawable.album_thumb;
		iProfileLoader = new BuzzAppImageLoader(context);
		iProfileLoader.isSample = true;
		iProfileLoader.stub_id = R.drawable.default_profile_pic;
	}
	
	public void setOpponentImage(String path) {
		opponentImagePath = path;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setIsGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}
	
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SingleChat chatMsg = list.get(position);
		boolean rightSide = chatMsg.isMyMsg;
		
		// A new row is inflated on every call and convertView is not consulted, so each row's
		// holder is built fresh rather than taken from a recycled view.
		View view = inflate.inflate(R.layout.conversation_row, parent, false);
		RelativeLayout mainLayout = (RelativeLayout)view.findViewById(R.id.mainContainer);
		Holder holder = new Holder();
		View ll;
			// Only the right-hand layout has a status icon. That is why statusView is looked up,
			// and later set, only for the user's own messages.
			if (rightSide) {
				ll = inflate.inflate(R.layout.conversation_text_right_row, mainLayout, true);
				holder.msgView = (TextView)ll.findViewById(R.id.msg_view);
				holder.statusView = (ImageView)ll.findViewById(R.id.status);
			} else {
				ll = inflate.inflate(R.layout.conversation_text_left_row, mainLayout, true);
				holder.msgView = (TextView)ll.findViewById(R.id.msg_view);
			}
			holder.timeView = (TextView)ll.findViewById(R.id.date);
			holder.profileView = (ImageView)view.findViewById(R.id.profile_pic);
			holder.profileView.setVisibility(View.GONE);
			holder.profileView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ProfileActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					// The sender id is read from the clicked picture's tag, which is set further
					// down for incoming messages.
					intent.putExtra("friends_id", (String)v.getTag());
					context.startActivity(intent);
				}
			});
			
			holder.ll = ll;
			holder.ll.setId(position);
			view.setTag(holder);
			
			String rawContent = chatMsg.msg;
			SpannableString spannable = new SpannableString(rawContent);
			Utility.emotifySpannable(spannable, iconDrawable);
			holder.msgView.setText(spannable);
			c.setTimeInMillis(chatMsg.msgTime);
			holder.timeView.setText(timeSDF.format(c.getTime()));
			
			if(rightSide) {
				// "send" and "sending" share the unsent icon, "sent" shows a delivery receipt and
				// "read" shows a read mark. Any other value leaves the layout's default image.
				if (chatMsg.mediaStatus.equals("send")) {
					holder.statusView.setImageResource(R.drawable.message_unsent_light);
				} else if (chatMsg.mediaStatus.equals("sending")) {
					holder.statusView.setImageResource(R.drawable.message_unsent_light);
				} else if (chatMsg.mediaStatus.equals("sent")) {
					holder.statusView.setImageResource(R.drawable.message_got_receipt_from_target);
				} else if (chatMsg.mediaStatus.equals("read")) {
					holder.statusView.setImageResource(R.drawable.message_got_read_from_target);
				}
			}
			if(!rightSide) {
				holder.profileView.setVisibility(View.VISIBLE);
				holder.profileView.setTag(list.get(position).sender);
				// Every incoming row loads the same opponentImagePath, so all left-hand rows show
				// one picture whatever their sender.
				iProfileLoader.DisplayImage(opponentImagePath, holder.profileView);
			}
			else {
				holder.profileView.setVisibility(View.GONE);
			}
		return view;
	}

	/**
	 * Replaces the backing list by reference without redrawing. The new rows appear only after
	 * notifyDataSetChanged.
	 */
	public void setList(List<SingleChat> chatList) {
		list = chatList;
	}
	
	/**
	 * Redraws every row from whatever the current list holds.
	 */
	public void updateChatObject(SingleChat chat) {
		adapter.notifyDataSetChanged();
	
	}

	private class Holder {
		private View ll;
		private TextView msgView, timeView, duration, size;
		private ImageView statusView, profileView;
	}
}
