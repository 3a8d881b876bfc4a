/*
 * Tests the chat built on the EaseMob SDK. startApp logs the buyer in and runs the splash screen,
 * which loads the sensitive-word table and connects the chat user. chatIntent then presses chat on
 * a batch detail and captures the Intent for ChatActivity. Each test drives the chat screen
 * through its views, then checks what was stored in the conversation with the owner's chat id,
 * using messages and last. The static SearchDataHolder.timeStamp is cleared before the splash runs
 * and again after each test.
 */
package com.yt.mianzhuang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.NormalFileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.easeui.widget.chatrow.EaseChatRow;
import com.yt.mianzhuang.constants.SearchDataHolder;
import com.yt.mianzhuang.database.KeyWordDBManager;
import com.yt.mianzhuang.easemob.EaseMobHelper;
import com.yt.mianzhuang.easemob.ui.ChatActivity;
import com.yt.mianzhuang.easemob.ui.ContextMenuActivity;
import com.yt.mianzhuang.easemob.widget.ChatRowBatchItem;
import com.yt.mianzhuang.sensitivewords.Keyword;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ChatTest extends AppTest {

    /**
     * The chat id of the owner of batch 65100161001; every conversation checked here is the one
     * with this id.
     */
    private static final String OWNER_CHAT_ID = "im_p1001";

    @After
    public void forgetChat() {
        // Static state outlives a test, so it is cleared again for the next one.
        SearchDataHolder.timeStamp = "";
    }

    /** The buyer's app started as on a phone (the splash loads the sensitive words and logs the chat user in). */
    private void startApp() throws Exception {
        logIn("13900000002", "buyer888");
        SearchDataHolder.timeStamp = "";
        // Runs the splash screen as a launch would.
        Robolectric.buildActivity(StartupTemp.class).setup();
        // The wait ends only when the chat is connected and the stored words are exactly these
        // two, in this order.
        waitUntil(() -> EMChatManager.getInstance().isConnected() && words().equals(Arrays.asList("虚开发票", "加微信")));
    }

    private List<String> words() {
        List<String> words = new ArrayList<String>();
        // Reads the words from the local keyword table and closes the database after the read.
        KeyWordDBManager dbManager = new KeyWordDBManager(app);
        for (Keyword keyword : dbManager.query()) {
            words.add(keyword.getValue());
        }
        dbManager.closeDB();
        return words;
    }

    /** The intent the batch detail sends when the chat with the batch's owner is pressed. */
    private Intent chatIntent() throws Exception {
        startApp();
        BatchDetailActivity detail = start(BatchDetailActivity.class,
                new Intent(app, BatchDetailActivity.class).putExtra("selectedBatchNo", "65100161001"));
        // Waits for the batch and its contact, as the batch detail tests do, so chat is pressed
        // with the owner's data loaded.
        waitUntil(() -> text(detail, R.id.pici_number).equals("65100161001") && !text(detail, R.id.toName).isEmpty());
        detail.findViewById(R.id.chatLayout).performClick();
        return nextScreen(detail, ChatActivity.class);
    }

    /** The next screen of this kind started; the splash opens the main screen when its animation ends, which may come first. */
    private static Intent nextScreen(Activity activity, Class<?> screen) throws Exception {
        // A one-slot array, because the lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            Intent next = nextScreen(activity);
            // Each poll takes the next started Intent; an Intent for another screen, such as the
            // main screen the splash opens, is skipped and the earlier match is kept.
            found[0] = next != null && next.getComponent().getClassName().equals(screen.getName()) ? next : found[0];
            return found[0] != null;
        });
        return found[0];
    }

    private ChatActivity openChat() throws Exception {
        return start(ChatActivity.class, chatIntent());
    }

    private static List<EMMessage> messages() {
        return EMChatManager.getInstance().getConversation(OWNER_CHAT_ID).getAllMessages();
    }

    private static EMMessage last() {
        return EMChatManager.getInstance().getConversation(OWNER_CHAT_ID).getLastMessage();
    }

    /** The batch JSON the last message carries. */
    private static JSONObject sentBatch() throws Exception {
        return new JSONObject(last().getStringAttribute("batch", null));
    }

    private static String textOf(EMMessage message) {
        return ((TextMessageBody) message.getBody()).getMessage();
    }

    /** The row the chat list shows for a text, once laid out. */
    private static EaseChatRow row(Activity chat, String text) throws Exception {
        waitUntil(() -> rowWithText(chat.getWindow().getDecorView(), text) != null);
        View view = rowWithText(chat.getWindow().getDecorView(), text);
        // Climbs from the matched text up to the chat row that holds it.
        while (!(view instanceof EaseChatRow)) {
            view = (View) view.getParent();
        }
        return (EaseChatRow) view;
    }

    private static EditText input(View root) {
        // Depth-first search that returns the first EditText found under root, or null if there is
        // none.
        if (root instanceof EditText) {
            return (EditText) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            EditText found = input(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Types a text in the input bar and presses send. */
    private static void send(Activity chat, String text) {
        input(chat.getWindow().getDecorView()).setText(text);
        // The send control is found by its "Send" text.
        rowWithText(chat.getWindow().getDecorView(), "Send").performClick();
    }

    /** Holds the talk button for a second and a half. */
    private static void talk(Activity chat) {
        View talk = rowWithText(chat.getWindow().getDecorView(), "Hold to talk");
        long down = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Only the event times are 1.5 s apart; no real time passes between the two events.
        talk.dispatchTouchEvent(MotionEvent.obtain(down, down + 1500, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Long-presses a row and picks a choice of the menu it opens; the menu's answer goes back to the chat. */
    private static void pick(ChatActivity chat, String text, int choice) throws Exception {
        // A long press starts the menu screen as a separate activity, so the test starts it, makes
        // the choice, and passes its result code back to the chat by hand.
        row(chat, text).performLongClick();
        Intent menuIntent = nextScreen(chat, ContextMenuActivity.class);
        ContextMenuActivity menu = start(ContextMenuActivity.class, menuIntent);
        menu.findViewById(choice).performClick();
        assertTrue(menu.isFinishing());
        shadowOf(chat).receiveResult(menuIntent, shadowOf(menu).getResultCode(), null);
    }

    // ---- chatting ----

    @Test
    public void chatAboutABatchShowsItsCardOnce() throws Exception {
        Intent intent = chatIntent();
        // Opening the same chat twice must not add a second card.
        start(ChatActivity.class, intent);
        ChatActivity chat = start(ChatActivity.class, intent);

        View card = row(chat, "65100161001");
        assertTrue(card instanceof ChatRowBatchItem);
        assertEquals("15800", text(card, R.id.item_chat_defaultPrice));
        assertEquals("元/公重", text(card, R.id.item_chat_priceType));
        assertEquals("奎屯棉花储备库", text(card, R.id.item_chat_storageName));
        assertEquals("锯齿细绒棉", text(card, R.id.item_chat_cottonType));
        assertNotNull(rowWithText(chat.getWindow().getDecorView(), "天山棉业"));
        // the card of the first visit was taken away, the new one is only shown, not sent
        assertEquals(1, messages().size());
        assertEquals(EMMessage.Status.CREATE, last().status);
    }

    @Test
    public void sentTextHasItsSensitiveWordsReplaced() throws Exception {
        ChatActivity chat = openChat();
        // Each blocked word becomes "***" whatever its length: the three-character and
        // four-character words below both give three stars.
        send(chat, "能开票吗？加微信，虚开发票也行");

        assertEquals("能开票吗？***，***也行", textOf(last()));
        // A text with no batch number carries no batch attribute.
        assertNull(last().getStringAttribute("batch", null));
        assertEquals(EMMessage.Status.SUCCESS, last().status);
        assertNotNull(row(chat, "能开票吗？***"));
    }

    @Test
    public void oneBatchNumberIsSentWithItsCard() throws Exception {
        ChatActivity chat = openChat();
        send(chat, "65200141006这批还有吗");
        // Two messages: the card stored on entry, and the sent text.
        waitUntil(() -> messages().size() == 2);

        assertEquals("65200141006这批还有吗", textOf(last()));
        JSONObject batch = sentBatch();
        // A single batch is sent with its id and its card details: cotton type, price and
        // price-type label.
        assertEquals("[\"65200141006\"]", batch.getJSONArray("productids").toString());
        assertEquals("皮辊细绒棉", batch.getString("cottontype"));
        assertEquals("14900", batch.getString("price"));
        assertEquals("元/毛重", batch.getString("pricetype"));
    }

    @Test
    public void aMessageSentWhileTheLastOnesNumberIsLookedUpIsSentToo() throws Exception {
        ChatActivity chat = openChat();
        send(chat, "65200141006这批还有吗");
        send(chat, "65100161001呢");
        // Three messages: the second text, sent while the first one's number was still being
        // looked up, is still sent.
        waitUntil(() -> messages().size() == 3);

        assertEquals("65100161001呢", textOf(last()));
        assertEquals("[\"65100161001\"]", sentBatch().getJSONArray("productids").toString());
    }

    @Test
    public void severalBatchNumbersAreSentWithTheKnownOnes() throws Exception {
        ChatActivity chat = openChat();
        // Unknown and repeated numbers are dropped. The ids are compared as a set because their
        // order is not fixed, and a message with several batches carries no per-batch details.
        send(chat, "65100161001、65100151005和65999999999，65100161001");
        waitUntil(() -> messages().size() == 2);

        JSONObject batch = sentBatch();
        JSONArray ids = batch.getJSONArray("productids");
        assertEquals(new HashSet<String>(Arrays.asList("65100161001", "65100151005")),
                new HashSet<String>(Arrays.asList(ids.getString(0), ids.getString(1))));
        assertEquals(2, ids.length());
        assertFalse(batch.has("cottontype"));
    }

    @Test
    public void mistypedBatchNumberIsSentAsPlainText() throws Exception {
        ChatActivity chat = openChat();
        // A number that is not taken as a batch is sent as plain text, with no batch attribute.
        send(chat, "看看61234567890");
        waitUntil(() -> messages().size() == 2);

        assertEquals("看看61234567890", textOf(last()));
        assertNull(last().getStringAttribute("batch", null));
    }

    @Test
    public void batchNumberThatCannotBeLookedUpIsSentAsPlainText() throws Exception {
        ChatActivity chat = openChat();
        // With the server stopped, the lookup fails and the text still goes out without a batch.
        server.stop();
        send(chat, "65100161001还在吗");
        waitUntil(() -> messages().size() == 2);

        assertEquals("65100161001还在吗", textOf(last()));
        assertNull(last().getStringAttribute("batch", null));
    }

    @Test
    public void tappedCardIsSentToTheOwner() throws Exception {
        ChatActivity chat = openChat();
        // Clicking the card sends it as a message with the batch number as its text and the
        // sender's and owner's names as from and to.
        row(chat, "65100161001").performClick();

        assertEquals(2, messages().size());
        assertEquals("65100161001", textOf(last()));
        assertEquals(EMMessage.Status.SUCCESS, last().status);
        assertEquals("李明", last().getStringAttribute("from", null));
        assertEquals("天山棉业", last().getStringAttribute("to", null));
        JSONObject batch = sentBatch();
        assertEquals("[\"65100161001\"]", batch.getJSONArray("productids").toString());
        assertEquals("15800", batch.getString("price"));
        assertEquals("元/公重", batch.getString("pricetype"));
    }

    @Test
    public void longPressedMessageIsCopiedOrDeleted() throws Exception {
        ChatActivity chat = openChat();
        send(chat, "明天提货");
        // Copy puts the text on the clipboard and leaves both messages in place.
        pick(chat, "明天提货", R.id.context_menu_copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("明天提货", clipboard.getText().toString());
        assertEquals(2, messages().size());

        // Delete removes the message from the conversation and then from the list.
        pick(chat, "明天提货", R.id.context_menu_delete);
        assertEquals(1, messages().size());
        waitUntil(() -> rowWithText(chat.getWindow().getDecorView(), "明天提货") == null);
    }

    @Test
    public void bigExpressionIsSent() throws Exception {
        ChatActivity chat = openChat();
        // Clicking an expression in the panel sends it as a big expression with its id.
        rowWithText(chat.getWindow().getDecorView(), "示例2").performClick();

        assertEquals("[示例2]", textOf(last()));
        assertTrue(last().getBooleanAttribute("em_is_big_expression", false));
        assertEquals("em1002", last().getStringAttribute("em_expression_id", null));
    }

    @Test
    public void pickedFileIsSent() throws Exception {
        ChatActivity chat = openChat();
        File file = new File(app.getCacheDir(), "质检报告.pdf");
        file.createNewFile();
        // Sends the chat fragment a file-picker result with request code 12, as if a file had been
        // chosen.
        chat.getSupportFragmentManager().findFragmentById(android.R.id.content)
                .onActivityResult(12, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        assertEquals(EMMessage.Type.FILE, last().getType());
        assertEquals(file.getAbsolutePath(), ((NormalFileMessageBody) last().getBody()).getLocalUrl());
    }

    @Test
    public void voiceIsSentAndCanOnlyBeDeleted() throws Exception {
        ChatActivity chat = openChat();
        // Holding the talk button records and sends a voice message.
        talk(chat);
        assertEquals(EMMessage.Type.VOICE, last().getType());

        row(chat, "VOICE").performLongClick();
        ContextMenuActivity menu = start(ContextMenuActivity.class, nextScreen(chat, ContextMenuActivity.class));
        // The long-press menu for a voice message hides copy.
        assertEquals(View.GONE, menu.findViewById(R.id.context_menu_copy).getVisibility());
    }

    @Test
    public void voiceWithoutANetworkAtEntryIsRefused() throws Exception {
        Intent intent = chatIntent();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed before the chat starts, so the check made on entry already sees
        // it gone.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ChatActivity chat = start(ChatActivity.class, intent);
        talk(chat);

        assertEquals(app.getString(R.string.yt_exception_networkdisconnect), ShadowToast.getTextOfLatestToast());
        // Only the card stored on entry remains; no voice message was added.
        assertEquals(1, messages().size());
    }

    @Test
    public void unreadChatMessagesCountInTheProfileBadge() throws Exception {
        startApp();
        // A message comes in from the owner while the chat is connected.
        EMChatManager.getInstance().receiveMessage(OWNER_CHAT_ID, "货到了");
        // the next start counts it
        Robolectric.buildActivity(StartupTemp.class).setup();
        waitUntil(() -> SearchDataHolder.unreadChatCount == 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickTab(main, "我的");
        // The profile tab badge adds the one unread chat message to the other unread messages.
        assertEquals(String.valueOf(SearchDataHolder.unreadMessageCount + 1), text(main, R.id.unreadTxt));
    }

    @Test
    public void loginScreenLogsTheChatUserIn() throws Exception {
        // Logging in through the login screen also connects the chat and loads the user's chat
        // profile.
        ZhuangLoginActivity login = start(ZhuangLoginActivity.class, new Intent(app, ZhuangLoginActivity.class));
        type(login, R.id.username_input, "13900000002");
        type(login, R.id.password_input, "buyer888");
        login.findViewById(R.id.login).performClick();
        waitUntil(login::isFinishing);

        assertTrue(EMChatManager.getInstance().isConnected());
        assertNotNull(EaseMobHelper.getInstance().getUserInfo("13900000002"));
    }
}
