// Stand-in for com.uberswe.votifier.VoteEvent, the part the mod calls (see README: stubs/).
package com.uberswe.votifier;

public class VoteEvent {
}
