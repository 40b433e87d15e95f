package braroza.defs;

/**
 * A named declaration read from the paks of a DefStore.
 */
public class D3Item
{
	protected DefStore store;
	protected String name;

	public D3Item(DefStore store, String name)
	{
		this.store = store;
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
