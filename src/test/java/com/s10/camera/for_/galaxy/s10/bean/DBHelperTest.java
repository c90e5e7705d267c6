/*
 * Checks the chat table behind DBHelper through its static calls only. Chats are inserted, read
 * back with getAllChats and compared field by field. Both tests expect the last-inserted chat
 * first, and the second test expects the list overload of insertChat to replace whatever was
 * stored.
 */
package com.s10.camera.for_.galaxy.s10.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The feedback chat database opened at start keeps what is written to it.
 */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    @Test
    public void chatWrittenReadsBackNewestFirst() {
        // Clearing first makes the count of 2 independent of rows written before.
        DBHelper.deleteAllChats();
        DBHelper.insertChat(new Chat(1f, "u1", "hello", 0, "2026-01-01 10:00", false));
        DBHelper.insertChat(new Chat(2f, "u1", "are you there?", 1, "2026-01-01 10:01", true));

        // The second chat inserted (id 2, role 1, failed) must come back first, ahead of the one
        // inserted before it.
        List<Chat> chats = DBHelper.getAllChats();

        assertEquals(2, chats.size());
        assertEquals("are you there?", chats.get(0).getContent());
        assertEquals(Integer.valueOf(1), chats.get(0).getRole());
        assertEquals(Boolean.TRUE, chats.get(0).getChatFail());
        assertEquals("hello", chats.get(1).getContent());
        assertEquals("u1", chats.get(1).getUid());
    }

    @Test
    public void replacingChatsKeepsOnlyTheNewList() {
        // This row is not cleared, so the count of 2 below shows the list insert removed it.
        DBHelper.insertChat(new Chat(1f, "u1", "old", 0, "t1", false));

        DBHelper.insertChat(Arrays.asList(
                new Chat(3f, "u2", "first", 0, "t3", false),
                new Chat(4f, "u2", "second", 1, "t4", false)));

        List<Chat> chats = DBHelper.getAllChats();
        assertEquals(2, chats.size());
        assertEquals("second", chats.get(0).getContent());
        assertEquals("first", chats.get(1).getContent());
    }
}
