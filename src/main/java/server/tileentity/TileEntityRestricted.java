/*
 * Adds an optional lock to a tile entity. The lock is a key item, an optional required display
 * name for that item, and a permanent flag, all saved under the Lock keys. checkOpen decides
 * whether a player holding a given stack may open the tile. It sends a hotbar message and plays a
 * sound, and it removes a lock that is not permanent after the first successful opening.
 */
package server.tileentity;

import common.data.Color;

import server.entity.living.Living;
import server.init.ItemMap;
import server.init.SoundsAll;
import server.item.Item;
import server.item.ItemStack;
import server.tags.TagObject;

public class TileEntityRestricted extends TileEntity
{
	private Item codeItem;
	private String codeName;
	private boolean codePermanent;
	
    public void readTags(TagObject compound)
    {
    	super.readTags(compound);
		codeItem=compound.hasString("LockItem")?ItemMap.byName(compound.getString("LockItem")):null;
		// The name and the permanent flag are read only when the key item resolves. An unknown
		// item name therefore unlocks the tile and drops both values.
		codeName=codeItem!=null&&compound.hasString("LockName")?compound.getString("LockName"):null;
		// An empty saved name becomes null, which means any display name of the key item fits.
		codeName=codeName==null||!codeName.isEmpty()?codeName:null;
		codePermanent=codeItem!=null&&compound.hasBool("LockPerm")&&compound.getBool("LockPerm");
    }

    public void writeTags(TagObject compound)
    {
    	super.writeTags(compound);
        if(codeItem!=null){
        	compound.setString("LockItem",ItemMap.getName(codeItem));
        	if(codeName!=null) compound.setString("LockName", codeName);
        	if(codePermanent) compound.setBool("LockPerm", codePermanent);
        }
    }

	public Item getCodeItem(){
		return codeItem;
	}
	
	public String getCodeName(){
		return codeName;
	}

	public boolean isLocked(){
		return codeItem!=null;
	}
	
	public void setLocked(Item item, String name, boolean permanent){
		this.codeItem=item;
		this.codeName=name;
		this.codePermanent=permanent;
	}
	
	public void clearLocked(){
		this.codeItem=null;
		this.codeName=null;
		this.codePermanent=false;
	}
	
	public String getName(){
		return getState().getBlock().getDisplay();
	}

	public boolean checkOpen(Living player, ItemStack stack, boolean dm){
		// With no lock, or with dm set, the check passes at once without a message or sound.
		if(codeItem==null||dm) return true;
		// The check fails when there is no stack, when the item differs from the key, or when a
		// name is required and the stack lacks exactly that display name.
		if(stack==null||stack.getItem()!=codeItem||codeName!=null&&(!stack.hasDisplayName()||!stack.getDisplayName().equals(codeName))){
			if(stack==null) player.connection.addHotbar(Color.RED+"%s ist verschlossen", getName());
			else player.connection.addHotbar(Color.RED+"%s passt nicht in %s", stack.getDisplayName(),getName());
			player.worldObj.playSoundAtPos(pos, SoundsAll.DOOR, 1.0F);
			return false;
		}
		// A lock that is not permanent is cleared after one successful opening, and a permanent
		// lock stays in place.
		if(!codePermanent){
			clearLocked();
			player.connection.addHotbar(Color.GREEN+"%s wurde entriegelt", getName());
		}
		player.worldObj.playSoundAtPos(pos, SoundsAll.CLICK, 1.0F);
		return true;
	}
}
