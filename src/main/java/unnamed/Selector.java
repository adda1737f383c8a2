package unnamed;

public final class Selector
{
	// the NPC that the camera follows; a marker is drawn over it when it is not the player
	public static Npc selected;

	public static void select(final Npc npc) {
		Selector.selected = npc;
	}
}
