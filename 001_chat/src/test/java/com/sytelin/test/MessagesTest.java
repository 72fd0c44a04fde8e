/*
 * Exercises sending, uploading, direct messages, history paging, search, editing, deleting and
 * attachment listing for alice against the stub chat server. Requests go through ChannelOperator,
 * ChatClient or query objects with callbacks. The helpers at the end turn those callbacks into
 * Result values or collected lists, so each test reads pages and errors in sequence. Paging
 * queries keep their position between calls, so several tests reuse one query and rely on the
 * exact order of loadPrev, loadNext and loadNear calls.
 */
package com.sytelin.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.sytelin.chat.ChatClient;
import com.sytelin.chat.models.SearchQueryOperator;
import com.sytelin.chat.models.SytelinException;
import com.sytelin.chat.models.attachment.Attachment;
import com.sytelin.chat.models.attachment.AttachmentListQuery;
import com.sytelin.chat.models.channel.Channel;
import com.sytelin.chat.models.member.Member;
import com.sytelin.chat.models.message.DeleteMessageType;
import com.sytelin.chat.models.message.DeliveryStatus;
import com.sytelin.chat.models.message.EditMessageRequest;
import com.sytelin.chat.models.message.Message;
import com.sytelin.chat.models.message.MessageListFilterKey;
import com.sytelin.chat.models.message.MessageSearchField;
import com.sytelin.chat.models.message.MessageSearchQuery;
import com.sytelin.chat.models.message.MessageState;
import com.sytelin.chat.models.message.MessagesListQuery;
import com.sytelin.chat.models.message.MessagesListQueryByType;
import com.sytelin.chat.models.user.User;
import com.sytelin.chat.operators.ChannelOperator;
import com.sytelin.chat.sytelin_callbacks.ActionCallback;
import com.sytelin.chat.sytelin_callbacks.AttachmentsCallback;
import com.sytelin.chat.sytelin_callbacks.ProgressCallback;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import stubs.sytelin.Channels;
import stubs.sytelin.ChatServer;

public class MessagesTest extends MessagingTestBase {

    @Test
    public void sendReturnsAPendingMessageThenTheSentOneWithAnId() {
        connect("alice");
        long ch = create("private", "", "bob").getId();
        Message draft = text(ch, "hi");
        Result<Message> sent = new Result<>();
        // sendMessage returns a pending copy at once, with id 0, the draft's tid and alice as
        // sender. The callback later delivers the stored message with a positive id and the same
        // tid.
        Message pending = ChannelOperator.build(ch).sendMessage(draft, messageInto(sent));
        assertEquals(0, pending.getId());
        assertEquals(draft.getTid(), pending.getTid());
        assertEquals("alice", pending.getUser().getId());
        Message m = sent.get();
        assertTrue(m.getId() > 0);
        assertEquals(draft.getTid(), m.getTid());
        // A fresh draft with the same body is not equal to the pending one, while a message
        // rebuilt from only id, channel and state is found in a set holding the sent message.
        assertNotEquals(pending, text(ch, "hi"));
        assertTrue(new HashSet<>(Collections.singletonList(m)).contains(new Message(m.getId(), ch, m.getState())));
        // Setting a parent message keeps the parent's id on the built message.
        assertEquals(m.getId(), new Message.MessageBuilder(ch).setParentMessage(m).build().getParentMessage().getId());
        assertEquals(DeliveryStatus.Sent, m.getDeliveryStatus());
        assertFalse(m.getIncoming());
        // A message sent later in another channel gets a larger id than m.
        assertTrue(send(create("private", "", "carol").getId(), "other channel").getId() > m.getId());
        Result<Channel> channel = new Result<>();
        // The channel's last message is now the one just sent.
        ChannelOperator.getChannelRequest(ch).execute(into(channel));
        assertEquals(m.getId(), channel.get().getLastMessage().getId());
    }

    @Test
    public void sendToAChannelOfOthersIsRefused() throws Exception {
        connect("alice");
        // bob's channel lists no other members, so alice is not in it and her send fails with
        // NOT_MEMBER.
        Channel ch = Channels.createChannel(ChatServer.as("bob"), "private", "", "", "", "", new Member[0]);
        Result<Message> sent = new Result<>();
        ChannelOperator.build(ch.getId()).sendMessage(text(ch.getId(), "hi"), messageInto(sent));
        assertEquals(ChatServer.NOT_MEMBER, code(sent.error()));
    }

    @Test
    public void attachmentUploadsReportProgressAndMissingFilesFail() throws Exception {
        connect("alice");
        long ch = create("private", "", "bob").getId();
        File file = File.createTempFile("upload", ".bin");
        // A 200 KiB temp file is uploaded alongside a path that does not exist. The first reports
        // progress and completion, the second only an error through its progress callback.
        Files.write(file.toPath(), new byte[200 * 1024]);
        Attachment present = new Attachment.Builder(file.getPath(), null, "file").setUpload(true).withTid(71).build();
        Attachment missing = new Attachment.Builder("/no/such/file", null, "file").setUpload(true).withTid(72).build();
        List<Float> progress = new CopyOnWriteArrayList<>();
        Result<Boolean> done = new Result<>();
        Result<Boolean> failed = new Result<>();
        present.setUploaderProgress(progressInto(progress, null));
        present.setUploaderCompletion(actionInto(done));
        missing.setUploaderProgress(progressInto(null, failed));
        Result<Message> sent = new Result<>();
        ChannelOperator.build(ch).sendMessage(new Message.MessageBuilder(ch)
                .setAttachments(new Attachment[]{present, missing}).build(), messageInto(sent));
        assertTrue(done.get());
        assertTrue(failed.error() instanceof SytelinException);
        Attachment stored = sent.get().getAttachments()[0];
        // The stored attachment keeps the 200 * 1024 = 204800 byte size and gets a non-empty URL.
        assertEquals(200 * 1024, stored.getSize());
        assertFalse(stored.getUrl().isEmpty());
        // Progress values can still be arriving, so the test waits up to five seconds for 1.0 to
        // be recorded.
        long until = System.currentTimeMillis() + 5000;
        while (!progress.contains(1f) && System.currentTimeMillis() < until) Thread.sleep(5);
        // Values must be non-decreasing, and the first 1.0 must also be the last value, so
        // progress reaches 1.0 exactly once, at the end.
        assertEquals(progress.stream().sorted().collect(Collectors.toList()), progress);
        assertEquals(progress.size() - 1, progress.indexOf(1f));
    }

    @Test
    public void directMessageGoesToARegisteredUserOnly() {
        connect("alice");
        // Touching bob on the stub server makes him a known recipient; the unknown user below is
        // refused with NOT_FOUND.
        ChatServer.as("bob");
        Result<Message> sent = new Result<>();
        ChatClient.getClient().sendDirectMessage(new User("bob"), text(0, "psst"), messageInto(sent));
        // A direct message is stored with channel id 0 but still gets a positive id.
        assertEquals(0, sent.get().getChannelId());
        assertTrue(sent.get().getId() > 0);
        Result<Message> refused = new Result<>();
        ChatClient.getClient().sendDirectMessage(new User("nobody"), text(0, "psst"), messageInto(refused));
        assertEquals(ChatServer.NOT_FOUND, code(refused.error()));
    }

    @Test
    public void historyPagesBackwardForwardAndNearByIdAndTime() throws Exception {
        connect("alice");
        long ch = create("private", "", "bob").getId();
        Message[] m = new Message[5];
        // Even indexes come from alice and odd ones from bob: m0, m2, m4 are hers and m1, m3 his.
        for (int i = 0; i < 5; i++) m[i] = i % 2 == 0 ? send(ch, "m" + i) : sendAs("bob", ch, "m" + i);
        MessagesListQuery query = new MessagesListQuery.Builder(ch).setLimit(2).build();
        // With limit 2, loadPrev from 0 returns the newest page, oldest first: m3, m4. The
        // no-argument loadPrev then continues backward to m1, m2 and finally m0, after which
        // getHasNext is false.
        assertEquals(Arrays.asList("m3", "m4"), bodies(load(cb -> query.loadPrev(0L, cb))));
        assertEquals(Arrays.asList("m1", "m2"), bodies(load(query::loadPrev)));
        assertTrue(query.getHasNext());
        assertEquals(Collections.singletonList("m0"), bodies(load(query::loadPrev)));
        assertFalse(query.getHasNext());
        // loadNext from m1's id starts after it: m2, m3.
        assertEquals(Arrays.asList("m2", "m3"), bodies(load(cb -> query.loadNext(m[1].getId(), cb))));
        query.setLimit(3);
        // With limit 3, loadNear around m2 gives one message on each side: m1, m2, m3.
        assertEquals(Arrays.asList("m1", "m2", "m3"), bodies(load(cb -> query.loadNear(m[2].getId(), cb))));
        // loadNext from m3's creation time returns only m4, fewer than the limit because nothing
        // else follows.
        assertEquals(Collections.singletonList("m4"), bodies(load(cb -> query.loadNext(m[3].getCreatedAt(), cb))));
        // A fresh query with limit 1 loads near m3's time and returns m3 itself. A default query
        // loading before m2's time returns m0 and m1.
        MessagesListQuery byTime = new MessagesListQuery.Builder(ch).setLimit(1).build();
        assertEquals(Collections.singletonList("m3"),
                bodies(load(cb -> byTime.loadNear(m[3].getCreatedAt(), cb))));
        assertEquals(Arrays.asList("m0", "m1"), bodies(load(cb -> new MessagesListQuery.Builder(ch).build()
                .loadPrev(m[2].getCreatedAt(), cb))));
    }

    @Test
    public void searchTypeAndIdQueriesSelectMessages() throws Exception {
        connect("alice");
        long ch = create("private", "", "bob").getId();
        Message cat = send(ch, "a cat");
        send(ch, "a dog");
        Result<Message> pic1 = new Result<>();
        ChannelOperator.build(ch).sendMessage(new Message.MessageBuilder(ch).setType("image").build(), messageInto(pic1));
        pic1.get();
        Message pic2 = stubs.sytelin.Messages.sendMessage(ChatServer.as("bob"), ch,
                new Message.MessageBuilder(ch).setType("image").build());
        // The body search for CAT matches "a cat", so contains ignores case here.
        MessageSearchQuery search = new MessageSearchQuery(Collections.singletonList(new MessageSearchField.Builder()
                .withFilterKey(MessageListFilterKey.FilterKeyBody).queryType(SearchQueryOperator.SearchQueryOperatorContains)
                .query("CAT").build()));
        assertEquals(Collections.singletonList("a cat"),
                bodies(load(new MessagesListQuery.Builder(ch).setSearchQuery(search).build()::loadPrev)));
        // Ids requested as pic2, cat come back as cat, pic2, in ascending id order.
        List<Message> byId = load(cb -> ChannelOperator.build(ch).getMessagesById(new long[]{pic2.getId(), cat.getId()}, cb));
        assertEquals(Arrays.asList(cat.getId(), pic2.getId()), Arrays.asList(byId.get(0).getId(), byId.get(1).getId()));
        // A reversed by-type query returns the images newest first: bob's pic2, then alice's pic1.
        MessagesListQueryByType images = new MessagesListQueryByType.Builder(ch, "image").reversed(true).build();
        Result<List<Message>> found = new Result<>();
        synchronized (ChatServer.get()) {
            // The server waits for its lock, so the query is still loading here.
            images.loadNext(0L, listInto(found));
            assertTrue(images.loading());
        }
        assertEquals(Arrays.asList(pic2.getId(), pic1.get().getId()),
                Arrays.asList(found.get().get(0).getId(), found.get().get(1).getId()));
        // The same by-type query marked as a thread is refused with BAD_INPUT for this ordinary
        // channel.
        MessagesListQueryByType.Builder thread = new MessagesListQueryByType.Builder(ch, "image");
        thread.setIsThread(true);
        Result<List<Message>> notThread = new Result<>();
        thread.build().loadNext(0L, listInto(notThread));
        assertEquals(ChatServer.BAD_INPUT, code(notThread.error()));
    }

    @Test
    public void onlyTheSenderEditsAndTheMessageBecomesEdited() throws Exception {
        connect("alice");
        long ch = create("private", "", "bob").getId();
        Message mine = send(ch, "typo");
        mine.setBody("fixed");
        Result<Message> edited = new Result<>();
        // The sender's edit returns the new body with state Edited.
        new EditMessageRequest(mine).execute(messageInto(edited));
        assertEquals("fixed", edited.get().getBody());
        assertEquals(MessageState.Edited, edited.get().getState());
        Message theirs = sendAs("bob", ch, "bob's");
        theirs.setBody("changed");
        Result<Message> refused = new Result<>();
        // Editing bob's message as alice is refused with NOT_ALLOWED.
        ChannelOperator.build(ch).editMessage(theirs, messageInto(refused));
        assertEquals(ChatServer.NOT_ALLOWED, code(refused.error()));
    }

    @Test
    public void deleteForMeHidesForEveryoneBlanksHardRemoves() throws Exception {
        connect("alice");
        // bob owns this channel and alice is one of its members.
        Channel ch = Channels.createChannel(ChatServer.as("bob"), "private", "", "", "", "",
                new Member[]{new Member(null, new User("alice"))});
        ChannelOperator op = ChannelOperator.build(ch.getId());
        Message forMe = sendAs("bob", ch.getId(), "for me");
        Message forAll = send(ch.getId(), "for all");
        Message hard = send(ch.getId(), "hard");
        Result<Message> refused = new Result<>();
        // alice may not delete bob's message for everyone, so that request fails with NOT_ALLOWED.
        op.deleteMessage(forMe.getId(), DeleteMessageType.DeleteForEveryone, messageInto(refused));
        assertEquals(ChatServer.NOT_ALLOWED, code(refused.error()));
        Result<Message> r1 = new Result<>(), r2 = new Result<>(), r3 = new Result<>();
        // forMe hides bob's message from alice and forAll blanks alice's own message. hard removes
        // hers entirely, coming back with state DeletedHard.
        op.deleteMessage(forMe.getId(), DeleteMessageType.DeleteForMe, messageInto(r1));
        op.deleteMessage(forAll.getId(), DeleteMessageType.DeleteForEveryone, messageInto(r2));
        op.deleteMessage(hard, DeleteMessageType.DeleteHard, messageInto(r3));
        assertEquals(MessageState.DeletedHard, r3.get().getState());
        r1.get();
        // Only the blanked message remains in the history, with state Deleted and an empty body.
        List<Message> left = load(new MessagesListQuery.Builder(ch.getId()).build()::loadPrev);
        assertEquals(1, left.size());
        assertEquals(forAll.getId(), left.get(0).getId());
        assertEquals(MessageState.Deleted, left.get(0).getState());
        assertEquals("", left.get(0).getBody());
    }

    @Test
    public void channelAttachmentsComeWithTheirUploaders() throws Exception {
        connect("alice");
        long ch = create("private", "", "bob").getId();
        // alice sends a.png and bob sends b.png and c.pdf. Filtering by image keeps a.png and
        // b.png in send order, and the users map holds both uploaders.
        ChannelOperator.build(ch).sendMessage(withAttachment(ch, "image", "a.png"), messageInto(new Result<>()));
        send(ch, "no attachment");
        stubs.sytelin.Messages.sendMessage(ChatServer.as("bob"), ch, withAttachment(ch, "image", "b.png"));
        stubs.sytelin.Messages.sendMessage(ChatServer.as("bob"), ch, withAttachment(ch, "file", "c.pdf"));
        AttachmentListQuery query = new AttachmentListQuery.Builder(ch).withTypes(Collections.singletonList("image")).build();
        Result<Object[]> page = new Result<>();
        query.loadNext(attachmentsInto(page));
        @SuppressWarnings("unchecked") List<Attachment> attachments = (List<Attachment>) page.get()[0];
        assertEquals(Arrays.asList("https://cdn.invalid/a.png", "https://cdn.invalid/b.png"),
                Arrays.asList(attachments.get(0).getUrl(), attachments.get(1).getUrl()));
        assertArrayEquals(new Object[]{"alice", "bob"}, ((Map<?, ?>) page.get()[1]).keySet().stream().sorted().toArray());
        Result<Object[]> after = new Result<>(), before = new Result<>();
        // loadNext after a.png's id gives b.png, and loadPrev before b.png's creation time gives
        // a.png.
        query.loadNext(attachments.get(0).getId(), attachmentsInto(after));
        assertEquals(Collections.singletonList(attachments.get(1).getId()), ids(after));
        query.loadPrev(new Date(attachments.get(1).getCreatedAt()), attachmentsInto(before));
        assertEquals(Collections.singletonList(attachments.get(0).getId()), ids(before));
    }

    /**
     * Packs the two callback arguments into one array, attachments first and the users map second,
     * so a single Result can hold them.
     */
    private static AttachmentsCallback attachmentsInto(Result<Object[]> page) {
        return new AttachmentsCallback() {
            public void onResult(List<Attachment> attachments, Map<String, User> users) {
                page.set(new Object[]{attachments, users});
            }

            public void onError(SytelinException e) {
                page.fail(e);
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static List<Long> ids(Result<Object[]> page) {
        return ((List<Attachment>) page.get()[0]).stream().map(Attachment::getId).collect(Collectors.toList());
    }

    /**
     * Builds a message with one attachment that points at a URL rather than a local file, named
     * after the file.
     */
    private static Message withAttachment(long ch, String type, String name) {
        return new Message.MessageBuilder(ch).setAttachments(new Attachment[]{
                new Attachment.Builder(null, "https://cdn.invalid/" + name, type).setName(name).build()}).build();
    }

    /**
     * Lets tests pass any history call that takes a MessagesCallback, as a lambda or a method
     * reference.
     */
    interface Load {
        void run(com.sytelin.chat.sytelin_callbacks.MessagesCallback cb);
    }

    /**
     * Runs one load and returns the page that listInto placed in the Result.
     */
    static List<Message> load(Load load) {
        Result<List<Message>> result = new Result<>();
        load.run(listInto(result));
        return result.get();
    }

    /**
     * Records each progress value in values and sends an upload error to error. The test passes a
     * list only for the file expected to upload and a Result only for the one expected to fail.
     */
    private static ProgressCallback progressInto(List<Float> values, Result<Boolean> error) {
        return new ProgressCallback() {
            public void onResult(float progress) {
                values.add(progress);
            }

            public void onError(SytelinException e) {
                error.fail(e);
            }
        };
    }

    /**
     * Turns completion into true in the Result and an error into its failure.
     */
    private static ActionCallback actionInto(Result<Boolean> result) {
        return new ActionCallback() {
            public void onSuccess() {
                result.set(true);
            }

            public void onError(SytelinException e) {
                result.fail(e);
            }
        };
    }
}
