package com.obnolio.xiaoxuntong.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.contact.Contact;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.message.ChatMessage;
import com.obnolio.xiaoxuntong.message.FavoriteCache;
import com.obnolio.xiaoxuntong.message.FavoriteMessages;
import com.obnolio.xiaoxuntong.message.MessageManager;
import com.obnolio.xiaoxuntong.message.Topic;
import com.obnolio.xiaoxuntong.widget.TopBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Set;

import standin.school.SchoolServer;
import standin.school.SchoolStore;

/**
 * The favourites as a teacher uses them: logged in through the login screen, a message of the chat
 * with a contact (apps tab, address book, contact) saved through the chat's "save to favourites",
 * the folders made on the folders screen, a folder's messages, a message's detail and the folder's
 * edit screen reached by taps.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteScreensTest {

    private final SchoolServer server = SchoolServer.shared();
    private SchoolStore.User teacher;
    private SchoolStore.User wang;
    private Engine engine;

    @Before
    public void logIn() throws Exception {
        String phone = String.format("139%08d", System.nanoTime() % 100000000L);
        teacher = server.store.addUser(phone, "pw", "Zhao Min", (byte) 1);
        server.store.addIdentity(teacher, "First School", "ec1");
        wang = server.store.addUser(phone + "1", "pw", "Wang Li", (byte) 1);
        server.store.addContact(teacher, "Wang Li", wang.phone, (byte) 1).userId = wang.userId;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the chat keeps its files there
        NoticeScreensTest.logIn(server, teacher);
        engine = Engine.getInstance();
        ImScreensTest.waitFor(() -> ContactManager2.getInstance2().findContactById(wang.userId) != null);
    }

    /** Logs out as the settings screen does, so the next test's service finds no user to log in by itself. */
    @After
    public void logOut() throws InterruptedException {
        NoticeScreensTest.logOut(engine.getMessageService());
    }

    private View view(int id) {
        return engine.getCurrentScreen().getView().findViewById(id);
    }

    private void tap(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A folder of the app's, as the login stored it. */
    private static FavoriteMessages folder(String name) {
        return FavoriteCache.getInstance().findFavoriteByName(name);
    }

    /** Opens the chat with Wang: the apps tab, its address book tile, Wang's row, the contact's message row. */
    private void openChat() {
        ImScreensTest.waitFor(() -> engine.getActivity().findViewById(R.id.bottom_frame).findViewById(AppResources.IdRes2.tv_new_ui_applications) != null);
        tap((View) engine.getActivity().findViewById(R.id.bottom_frame).findViewById(AppResources.IdRes2.tv_new_ui_applications).getParent());
        tap(view(AppResources.IdRes2.contacts_layout));
        AdapterView<?> book = (AdapterView<?>) view(AppResources.IdRes2.contact_group_list);
        for (int i = 0; i < book.getAdapter().getCount(); i++) {
            Object row = book.getAdapter().getItem(i);
            if (row instanceof Contact && ((Contact) row).getUserId() == wang.userId) {
                book.performItemClick(null, i, 0);
                break;
            }
        }
        ShadowLooper.idleMainLooper();
        tap(view(R.id.msg_rl));
        assertTrue(engine.getCurrentScreen() instanceof MessageListScreen);
    }

    /** Sends a text in the chat; the message once the server has it. */
    private ChatMessage say(String text) {
        ((android.widget.EditText) view(AppResources.IdRes2.msg_send_edit)).setText(text);
        tap(view(AppResources.IdRes2.msg_send_btn));
        Topic topic = MessageManager.getInstance().getCurrentTopic();
        ImScreensTest.waitFor(() -> topic.mMsgs.size() > 0 && text.equals(topic.mMsgs.lastElement().mContent)
                && topic.mMsgs.lastElement().mOriginateMessageID != 0);
        return topic.mMsgs.lastElement();
    }

    /** "Save to favourites" from the message's menu in the chat. */
    private void save(ChatMessage msg) {
        int position = MessageManager.getInstance().getCurrentTopic().mMsgs.indexOf(msg)
                + ((ListView) view(AppResources.IdRes2.msg_content_list)).getHeaderViewsCount();
        engine.getCurrentScreen().onContextItemSelected(new RoboMenuItem(3) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, 0);
            }
        });
        ShadowLooper.idleMainLooper();
    }

    /** Taps a folder on the folders screen (63). */
    private void open(FavoriteMessages folder) {
        AdapterView<?> folders = (AdapterView<?>) view(AppResources.IdRes2.favorite_list);
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            if (folders.getAdapter().getItem(i) == folder) {
                folders.performItemClick(null, i, 0);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Makes a folder on the folders screen (63) that a message's "save to favourites" opened: the
     * add button opens the name (66), whose confirm has the server create the folder, and the app
     * opens it (64), offering it the message; the button given answers the offer (positive: file
     * the message there; negative: back to 63 to pick a folder).
     */
    private FavoriteMessages makeFolder(String name, int answer) {
        tap(((TopBar) view(AppResources.IdRes2.top_bar)).getRightLayout());
        assertTrue(engine.getCurrentScreen() instanceof AddFavoriteScreen);
        ((EditText) view(AppResources.IdRes2.input_name)).setText(name);
        tap(((TopBar) view(AppResources.IdRes2.top_bar)).getRightLayout());
        ImScreensTest.waitFor(() -> engine.getCurrentScreen() instanceof FavoriteListScreen);
        ShadowAlertDialog.getLatestAlertDialog().getButton(answer).performClick();
        ShadowLooper.idleMainLooper();
        return folder(name);
    }

    /** Says a text in the open chat and saves it into the named folder picked on 63, made there first when the app has none of that name, confirming the filing; stays on 63. */
    private ChatMessage file(String name, String text) {
        ChatMessage msg = say(text);
        save(msg);
        open(folder(name) != null ? folder(name) : makeFolder(name, DialogInterface.BUTTON_NEGATIVE));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "confirm" ends the filing
        ShadowLooper.idleMainLooper();
        return msg;
    }

    /** Leaves the folders screen (63) by its back button and opens the chat again. */
    private void backToChat() {
        tap(((TopBar) view(AppResources.IdRes2.top_bar)).getLeftLayout());
        openChat();
    }

    /** "save to favourites" on a chat message opens the folders (63); the message lands in the folder picked, on the server too, under the id the server gave it. */
    @Test
    public void aChatMessageIsSavedIntoThePickedFolder() {
        openChat();
        ChatMessage msg = say("page 12 done");
        save(msg);
        assertTrue(engine.getCurrentScreen() instanceof FavoriteScreen);
        FavoriteMessages folder = makeFolder("Homework", DialogInterface.BUTTON_NEGATIVE);
        open(folder);
        assertEquals(msg.mOriginateMessageID, folder.getItemId(0));
        ImScreensTest.waitFor(() -> server.socket.favorites().messagesIn(teacher.userId, folder.getUserId()).contains(msg.mOriginateMessageID));
    }

    /** A folder tapped on 63 lists its messages (64); a message tapped there opens its detail (67); a message is not filed twice. */
    @Test
    public void aFolderOpensItsMessagesAndAMessageItsDetail() {
        openChat();
        ChatMessage msg = file("Notes", "see you at nine");
        FavoriteMessages folder = folder("Notes");
        backToChat();
        save(msg);
        open(folder);
        assertEquals(engine.getActivity().getString(AppResources.StringRes2.favorite_msg_exists),
                org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, folder.getCount());
        open(folder);
        assertTrue(engine.getCurrentScreen() instanceof FavoriteListScreen);
        AdapterView<?> messages = (AdapterView<?>) view(AppResources.IdRes2.favorite_list);
        assertTrue(ImScreensTest.rows(messages), ImScreensTest.rows(messages).contains("see you at nine"));
        messages.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(engine.getCurrentScreen() instanceof FavoriteMsgDetail);
        String rows = ImScreensTest.rows((AdapterView<?>) view(AppResources.IdRes2.favorite_msg_list));
        assertTrue(rows, rows.contains("see you at nine"));
    }

    /** A message picked on the folder's edit screen (61, from its messages) is deleted from the folder and on the server. */
    @Test
    public void aFiledMessageIsDeletedOnTheEditScreen() {
        openChat();
        file("Notes", "note one");
        backToChat();
        ChatMessage kept = file("Notes", "note two");
        FavoriteMessages folder = folder("Notes");
        open(folder);
        tap(((TopBar) view(AppResources.IdRes2.top_bar)).getRightLayout());
        assertTrue(engine.getCurrentScreen() instanceof FavoriteEditScreen);
        ListView list = (ListView) view(AppResources.IdRes2.favorite_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        view(AppResources.IdRes2.favorite_del_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, folder.getCount());
        ImScreensTest.waitFor(() -> server.socket.favorites().messagesIn(teacher.userId, folder.getUserId()).equals(Set.of(kept.mOriginateMessageID)));
    }

    /** A message moved from its detail (67) into another folder picked on 63 is moved there, on the server too. */
    @Test
    public void aFiledMessageIsMovedFromItsDetail() {
        openChat();
        ChatMessage msg = say("bring a ruler");
        save(msg);
        FavoriteMessages homework = makeFolder("Homework", DialogInterface.BUTTON_NEGATIVE);
        FavoriteMessages notes = makeFolder("Notes", DialogInterface.BUTTON_POSITIVE); // filed into Notes, whose page (64) lists it
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "confirm" ends the filing
        ShadowLooper.idleMainLooper();
        ((AdapterView<?>) view(AppResources.IdRes2.favorite_list)).performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        tap(view(AppResources.IdRes2.favorite_msg_sort_btn));
        assertTrue(engine.getCurrentScreen() instanceof FavoriteScreen);
        open(homework);
        assertEquals(0, notes.getCount());
        assertEquals(msg.mOriginateMessageID, homework.getItemId(0));
        ImScreensTest.waitFor(() -> server.socket.favorites().messagesIn(teacher.userId, homework.getUserId()).contains(msg.mOriginateMessageID));
    }

    /** A folder made on 63 (its add button, 66) takes the message being saved when its page (64) offers it, on the server too; renamed from its row's menu (79), it has the new name in the app and on the server. */
    @Test
    public void aFolderIsMadeTakesTheMessageAndIsRenamed() {
        openChat();
        ChatMessage msg = say("trip on monday");
        save(msg);
        FavoriteMessages folder = makeFolder("Trips", DialogInterface.BUTTON_POSITIVE); // "add to favourite"
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "confirm" ends the filing
        assertEquals(msg.mOriginateMessageID, folder.getItemId(0));
        ImScreensTest.waitFor(() -> server.socket.favorites().messagesIn(teacher.userId, folder.getUserId()).contains(msg.mOriginateMessageID));

        tap(((TopBar) view(AppResources.IdRes2.top_bar)).getLeftLayout()); // back to 63
        AdapterView<?> folders = (AdapterView<?>) view(AppResources.IdRes2.favorite_list);
        int position = java.util.stream.IntStream.range(0, folders.getAdapter().getCount())
                .filter(i -> folders.getAdapter().getItem(i) == folder).findFirst().getAsInt();
        engine.getCurrentScreen().onContextItemSelected(new RoboMenuItem(ContextMenu.FIRST + 1) { // the row's menu: rename
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, 0);
            }
        });
        ShadowLooper.idleMainLooper();
        assertTrue(engine.getCurrentScreen() instanceof RenameFavoriteScreen);
        ((EditText) view(AppResources.IdRes2.input_name)).setText("Outings");
        tap(((TopBar) view(AppResources.IdRes2.top_bar)).getRightLayout());
        assertTrue(engine.getCurrentScreen() instanceof FavoriteScreen);
        assertTrue(ImScreensTest.rows((AdapterView<?>) view(AppResources.IdRes2.favorite_list)).contains("Outings"));
        ImScreensTest.waitFor(() -> "Outings".equals(server.socket.favorites().folderName(teacher.userId, folder.getUserId())));
    }
}
