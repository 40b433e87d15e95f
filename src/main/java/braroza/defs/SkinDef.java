/*
 * Stores a name map next to the store and name that it passes to D3Item.
 */
package braroza.defs;

import java.util.Map;

public class SkinDef extends D3Item
{
	private Map nameMap;

	public SkinDef(DefStore store, String name, Map nameMap)
	{
		super(store, name);
		this.nameMap = nameMap;
	}
}
