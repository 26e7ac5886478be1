/*
 * Groups item tag records: armor info with a reduction and texture, and tool info with a level,
 * each with an equipment type.
 */
package client.init;

import common.data.Equipment;

public interface ItemTagClient
{
	public static record ArmorInfo(int reduction, Equipment type, String texture) implements ItemTagClient
	{
		
	}
	
	public static record ToolInfo(int level, Equipment type) implements ItemTagClient
	{
		
	}
}
