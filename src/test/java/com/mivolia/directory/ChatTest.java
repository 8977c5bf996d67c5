/*
 * Covers the listing detail screen and the chat screen opened from it, reaching the detail as a
 * user does: by tapping a row in DirectoriesActivity and starting the activity from the intent it
 * fired. The chat tests check which side and status icon each message row gets, what a send
 * request carries, and the rules for a disabled chat item, a logged-out user, blank text and a
 * refused send. The API server starts before each test, and any login is set through
 * TestSupport.loginAs before the screens are built.
 */
package com.mivolia.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivolia.directory.models.Directories;
import com.mivolia.directory.models.SingleChat;
import com.mivolia.directory.models.Users;
import com.mivolia.directory.stubserver.DirectoryApiServer;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	/** Taps the row of that title in the launcher's latest listings and opens the detail it starts. */
	private DirectoryDetailActivity openDetail(String title) {
		DirectoriesActivity main = Robolectric.setupActivity(DirectoriesActivity.class);
		TestSupport.waitFor(() -> {
			ListView l = (ListView) main.findViewById(R.id.usersList);
			// More than 3 rows means the latest listings have loaded, not just part of them.
			return l != null && l.getAdapter() != null && l.getAdapter().getCount() > 3;
		});
		ListView lv = (ListView) main.findViewById(R.id.usersList);
		int i = 0;
		// Walks the adapter's items until one has the wanted title.
		while (!((Directories) lv.getAdapter().getItem(i)).title.equals(title))
			i++;
		lv.performItemClick(null, i, i);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(DirectoryDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The detail is built from the captured intent, so it receives whatever extras the row tap
		// packed.
		return Robolectric.buildActivity(DirectoryDetailActivity.class, intent).setup().get();
	}

	private MenuItem chatItem(DirectoryDetailActivity detail) {
		RoboMenu menu = new RoboMenu(detail);
		// The options menu is built on a RoboMenu by hand so its items can be read and selected.
		detail.onCreateOptionsMenu(menu);
		return menu.findItem(R.id.buzz_user);
	}

	private View row(ChatActivity chat, int i) {
		ListView lv = (ListView) chat.findViewById(R.id.chat_list);
		return lv.getAdapter().getView(i, null, lv);
	}

	private int statusIcon(ChatActivity chat, int i) {
		ImageView status = (ImageView) row(chat, i).findViewById(R.id.status);
		// The resource id that the drawable was created from tells which status icon the row
		// shows.
		return shadowOf(status.getDrawable()).getCreatedFromResId();
	}

	private void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.msg_edit)).setText(text);
		chat.findViewById(R.id.send_btn).performClick();
	}

	@Test
	public void detailShowsListingAndOpensItsLink() {
		DirectoryDetailActivity detail = openDetail("City Tours");
		assertEquals("City Tours", ((TextView) detail.findViewById(R.id.title)).getText().toString());
		assertEquals("Walking tours of the old town", ((TextView) detail.findViewById(R.id.description_view)).getText().toString());
		assertEquals("Ben Holm", ((TextView) detail.findViewById(R.id.posted_by_view)).getText().toString());
		ViewGroup postedBy = (ViewGroup) detail.findViewById(R.id.posted_by_view).getParent();
		assertEquals("Posted by: ", ((TextView) postedBy.getChildAt(0)).getText().toString());
		detail.findViewById(R.id.dir_link_btn).performClick();
		Intent view = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://citytours.example", view.getDataString());
	}

	@Test
	public void chatFromDetailShowsConversationAndSends() {
		TestSupport.loginAs(1, "anna", "anna123", "Anna Berg");
		DirectoryDetailActivity detail = openDetail("City Tours");
		MenuItem item = chatItem(detail);
		assertTrue(item.isEnabled());
		detail.onOptionsItemSelected(item);
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		// The chat is titled with the friend's name, which here is the listing's poster.
		assertEquals("Ben Holm", chat.getActionBar().getTitle());
		ListAdapter adapter = ((ListView) chat.findViewById(R.id.chat_list)).getAdapter();
		// The earlier conversation loads in the background: two messages.
		TestSupport.waitFor(() -> adapter.getCount() == 2);

		// own message right with its state, the friend's left with the picture
		assertEquals(R.drawable.message_got_read_from_target, statusIcon(chat, 0));
		assertEquals(View.GONE, row(chat, 0).findViewById(R.id.profile_pic).getVisibility());
		View left = row(chat, 1);
		assertNull(left.findViewById(R.id.status));
		assertEquals(View.VISIBLE, left.findViewById(R.id.profile_pic).getVisibility());
		assertEquals("Yes, at ten and at two.", ((TextView) left.findViewById(R.id.msg_view)).getText().toString());

		send(chat, "See you at ten");
		// A sent message is added at once as unsent, then marked sent when the server answers,
		// which switches its icon.
		assertEquals(3, adapter.getCount());
		assertEquals(R.drawable.message_unsent_light, statusIcon(chat, 2));
		TestSupport.waitFor(() -> "sent".equals(((SingleChat) adapter.getItem(2)).mediaStatus));
		assertEquals(R.drawable.message_got_receipt_from_target, statusIcon(chat, 2));
		// The send request carries the logged-in user as sender, the poster as receiver and the
		// typed text.
		Map<String, String> p = DirectoryApiServer.lastParams("api_send_chat_request.php");
		assertEquals("1", p.get("Sender_User_ID"));
		assertEquals("2", p.get("Receiver_User_ID"));
		assertEquals("See you at ten", p.get("Message"));
	}

	@Test
	public void chatRules() {
		// a listing no other user posted: the chat item is disabled
		assertFalse(chatItem(openDetail("Pizza Place")).isEnabled());

		// logged out: the chat item opens the login screen
		DirectoryDetailActivity detail = openDetail("City Tours");
		// When logged out, the chat item opens the login screen instead of a chat.
		detail.onOptionsItemSelected(chatItem(detail));
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		// an empty text is not sent; a send the server refuses is reported and stays unsent
		TestSupport.loginAs(1, "anna", "anna123", "Anna Berg");
		Users stranger = new Users();
		stranger._ID = 99;
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("friend", stranger)).setup().get();
		ListAdapter adapter = ((ListView) chat.findViewById(R.id.chat_list)).getAdapter();
		// Waits for the history request, so nothing from that load is left pending for the send
		// checks below.
		TestSupport.waitFor(() -> DirectoryApiServer.lastParams("api_list_chat.php") != null);
		send(chat, "  ");
		// Text of only spaces adds no row.
		assertEquals(0, adapter.getCount());
		send(chat, "Hello?");
		// The server turns down the unknown receiver 99. Its message is shown as a toast, and the
		// row keeps the unsent icon.
		TestSupport.waitFor(() -> "Unknown user".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.message_unsent_light, statusIcon(chat, 0));
		assertEquals("99", DirectoryApiServer.lastParams("api_send_chat_request.php").get("Receiver_User_ID"));
	}
}
