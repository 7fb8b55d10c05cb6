package com.veltetix.bukkit.challenge.models;

/**
 * Plain holder for one task slot: the item text shown to players, the item id, its data value and
 * the quantity. An empty slot holds id 0 and quantity 0. No setter checks its value.
 */
public class ItemRecord {
    private String  item;
    private int     id;
    private int     dmg;
    private int     qty;

    public String getItem() {
            return item;
    }
    public void setItem(String item) {
            this.item = item;
    }

    public int getId() {
            return id;
    }
    public void setId(int id) {
            this.id = id;
    }

    public int getDmg() {
            return dmg;
    }
    public void setDmg(int dmg) {
            this.dmg = dmg;
    }

    public int getQty() {
            return qty;
    }
    public void setQty(int qty) {
            this.qty = qty;
    }
}
