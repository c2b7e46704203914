package net.talleto.arabeske.prefs;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Message flags: unknown ones are on, a switched-off one stays off until allowed again. */
public class FlagTableTest {

    @Test
    public void unknownFlagsAreOnAndSwitchedOffFlagsStayOff() {
        FlagTable flags = new FlagTable();
        List<Object> events = new ArrayList<>();
        flags.addChangeListener(e -> events.add(e.getSource()));

        assertTrue(flags.getFlag("Canvas-Msg-Leak"));
        flags.setFlag("Link-Msg-Illegal-Target", false);
        // registering a flag that is already set keeps its value
        flags.ensureFlag("Link-Msg-Illegal-Target");
        assertFalse(flags.getFlag("Link-Msg-Illegal-Target"));

        flags.setFlag("Link-Msg-Illegal-Target", true);
        assertTrue(flags.getFlag("Link-Msg-Illegal-Target"));
        assertEquals(List.of("Link-Msg-Illegal-Target", "Link-Msg-Illegal-Target"), events);
    }
}
