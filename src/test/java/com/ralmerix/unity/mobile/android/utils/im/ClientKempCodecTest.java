package com.ralmerix.unity.mobile.android.utils.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralmerix.unity.mobile.android.utils.DESCodec;
import com.ralmerix.unity.mobile.android.utils.im.kempcodec.ClientKempCodec;
import com.ralmerix.unity.mobile.android.utils.im.peer.TextMessage2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Offline and pushed IM messages arrive as KEMP frames that ClientKempCodec turns into messages. */
@RunWith(RobolectricTestRunner.class)
public class ClientKempCodecTest {

    private static String message2(String body) {
        return "Command: Message2\r\nId: 42\r\nSender: alice\r\nDateTime: 2026-12-10:09:30:00\r\n"
                + "Extensions: bob\r\nLength: " + body.length() + "\r\n" + body + "\r\n";
    }

    @Test
    public void message2FrameGivesSenderTimeAndDecryptedText() {
        Message m = new ClientKempCodec().decode(message2(new DESCodec().desEncrypt("See you at 10")));
        assertTrue(m instanceof TextMessage2);
        TextMessage2 text = (TextMessage2) m;
        assertEquals("See you at 10", text.getText());
        assertEquals("alice", text.getSender().toString());
        assertEquals("2026-12-10:09:30:00", text.getDateTime());
        assertTrue(text.getExtensions().contains("bob"));
    }

    @Test
    public void frameWithAMissingHeaderIsRejected() {
        String frame = "Command: Message2\r\nId: 42\r\nDateTime: 2026-12-10:09:30:00\r\nExtensions: bob\r\nLength: 2\r\nhi\r\n";
        try {
            new ClientKempCodec().decode(frame);
            fail("a Message2 frame without its Sender was decoded");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().startsWith("Problem with message"));
        }
    }
}
