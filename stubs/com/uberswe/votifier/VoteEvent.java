// Stand-in for com.uberswe.votifier.VoteEvent, the part the mod calls (see README: stubs/).
package com.uberswe.votifier;

import net.neoforged.bus.api.Event;

/** Posted on the game bus by the Votifier mod when a vote arrives. */
public class VoteEvent extends Event {
    private final String username;

    public VoteEvent(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
