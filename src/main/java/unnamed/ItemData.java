package unnamed;

public final class ItemData
{
	public String name;
	// 0 = equipment: case 63 adds its bonuses
	public int kind;
	public int strength;
	public int agility;
	public int defense;
	public int luck;
	public int magic;
	public int hp;
	public int mp;

	// info is the item's row of /data/1.txt without its name
	public ItemData(final String name, final short[] info) {
		this.name = name;
		this.kind = info[0];
		this.strength = info[1];
		this.agility = info[2];
		this.defense = info[3];
		this.luck = info[4];
		this.magic = info[5];
		this.hp = info[6];
		this.mp = info[7];
	}
}
