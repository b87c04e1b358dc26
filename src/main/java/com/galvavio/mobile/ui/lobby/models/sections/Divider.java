/*
 * Divider entry in the lobby list, holding a name and a DividerType. Its lobby item type and id
 * are both derived from these values once, in the constructor.
 */
package com.galvavio.mobile.ui.lobby.models.sections;

import com.galvavio.mobile.ui.lobby.models.items.DividerType;
import com.galvavio.mobile.ui.lobby.models.items.Item;

public class Divider extends Item {

    private String name;
    private DividerType dividerType;


    public Divider(String name, DividerType dividerType, long itemLobbyId, int itemPosition) {
        super();
        this.name = name;
        this.dividerType = dividerType;
        // The type string is the name followed by the divider type's string form.
        setLobbyItemType(name + dividerType);
        // For lobby 7 at position 2 the key is DIVIDER_7_<type>_2, so entries in different lobbies
        // or positions get different keys, though their hashes can still collide.
        setItemId(("DIVIDER_"+itemLobbyId+"_"+dividerType+"_"+itemPosition).hashCode());
    }



    //SETTERS AND GETTERS -----------------------------------------------------------------------------------------------
    public String getName() {
        return name;
    }

    /**
     * Neither setter recomputes the lobby item type or id.
     */
    public void setName(String name) {
        this.name = name;
    }


    public DividerType getDividerType() {
        return dividerType;
    }

    public void setDividerType(DividerType dividerType) {
        this.dividerType = dividerType;
    }

    //PRIVATE METHODS -----------------------------------------------------------------------------------------------

    private String setItemType(){
        String type = "";
        return type;
    }

}
