// Stand-in for net.minecraft.world.scores.Team, the part the mod calls (see README: stubs/).
package net.minecraft.world.scores;

public class Team {
}
