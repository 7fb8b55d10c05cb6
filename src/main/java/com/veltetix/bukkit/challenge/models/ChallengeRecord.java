/*
 * Holds a challenge string, an achieved string and nine ItemRecord slots numbered 0 to 8. Slots
 * can be set one at a time through the per-slot setters, or all at once with setChallengeRecord,
 * which builds a fresh ItemRecord for each slot from four values. getSlot reads a slot by number,
 * so callers can loop over 0 to 8 instead of naming each getter. No slot object exists until a
 * setter runs, so a new instance returns null for every slot.
 */
package com.veltetix.bukkit.challenge.models;

public class ChallengeRecord {
    private String      challenge;
    private String      achieved;
    /**
     * These nine fields are the only slot storage, and getSlot and setChallengeRecord both address
     * them by their digit, so adding a slot means changing both places.
     */
    private ItemRecord  slot0;
    private ItemRecord  slot1;
    private ItemRecord  slot2;
    private ItemRecord  slot3;
    private ItemRecord  slot4;
    private ItemRecord  slot5;
    private ItemRecord  slot6;
    private ItemRecord  slot7;
    private ItemRecord  slot8;
    
    public String getChallenge() {
            return challenge;
    }
    public void setChallenge(String challenge) {
            this.challenge = challenge;
    }

    public String getAchieved() {
        return achieved;
    }
    public void setAchieved(String achieved) {
            this.achieved = achieved;
    }
    
    public ItemRecord getSlot0() {
        return slot0;
    }
    public void setSlot0(ItemRecord slot0) {
            this.slot0 = slot0;
    }

    public ItemRecord getSlot1() {
        return slot1;
    }
    public void setSlot1(ItemRecord slot1) {
            this.slot1 = slot1;
    }
    
    public ItemRecord getSlot2() {
        return slot2;
    }
    public void setSlot2(ItemRecord slot2) {
            this.slot2 = slot2;
    }

    public ItemRecord getSlot3() {
        return slot3;
    }
    public void setSlot3(ItemRecord slot3) {
            this.slot3 = slot3;
    }
    
    public ItemRecord getSlot4() {
        return slot4;
    }
    public void setSlot4(ItemRecord slot4) {
            this.slot4 = slot4;
    }

    public ItemRecord getSlot5() {
        return slot5;
    }
    public void setSlot5(ItemRecord slot5) {
            this.slot5 = slot5;
    }
    
    public ItemRecord getSlot6() {
        return slot6;
    }
    public void setSlot6(ItemRecord slot6) {
            this.slot6 = slot6;
    }

    public ItemRecord getSlot7() {
        return slot7;
    }
    public void setSlot7(ItemRecord slot7) {
            this.slot7 = slot7;
    }
    
    public ItemRecord getSlot8() {
        return slot8;
    }
    public void setSlot8(ItemRecord slot8) {
            this.slot8 = slot8;
    }
    
    /**
     * Arguments come in ten groups: challenge and achieved first, then item string, id, dmg and
     * qty for each slot from 0 to 8 in order. Swapping two int arguments still compiles, so the
     * order has to be kept exactly. Every slot is overwritten, replacing any ItemRecord set
     * earlier.
     */
    public void setChallengeRecord(
            String challenge, String achieved,
            String s0item, int s0id, int s0dmg, int s0qty,
            String s1item, int s1id, int s1dmg, int s1qty,
            String s2item, int s2id, int s2dmg, int s2qty,
            String s3item, int s3id, int s3dmg, int s3qty,
            String s4item, int s4id, int s4dmg, int s4qty,
            String s5item, int s5id, int s5dmg, int s5qty,
            String s6item, int s6id, int s6dmg, int s6qty,
            String s7item, int s7id, int s7dmg, int s7qty,
            String s8item, int s8id, int s8dmg, int s8qty) {
        this.challenge= challenge;
        this.achieved = achieved;
        // Because each slot gets a new ItemRecord, an object a caller fetched before this call
        // keeps its old values and is no longer part of this record.
        this.slot0 = new ItemRecord();
        slot0.setItem(s0item);
        slot0.setId(s0id);
        slot0.setDmg(s0dmg);
        slot0.setQty(s0qty);
        this.slot1 = new ItemRecord();
        slot1.setItem(s1item);
        slot1.setId(s1id);
        slot1.setDmg(s1dmg);
        slot1.setQty(s1qty);
        this.slot2 = new ItemRecord();
        slot2.setItem(s2item);
        slot2.setId(s2id);
        slot2.setDmg(s2dmg);
        slot2.setQty(s2qty);
        this.slot3 = new ItemRecord();
        slot3.setItem(s3item);
        slot3.setId(s3id);
        slot3.setDmg(s3dmg);
        slot3.setQty(s3qty);
        this.slot4 = new ItemRecord();
        slot4.setItem(s4item);
        slot4.setId(s4id);
        slot4.setDmg(s4dmg);
        slot4.setQty(s4qty);
        this.slot5 = new ItemRecord();
        slot5.setItem(s5item);
        slot5.setId(s5id);
        slot5.setDmg(s5dmg);
        slot5.setQty(s5qty);
        this.slot6 = new ItemRecord();
        slot6.setItem(s6item);
        slot6.setId(s6id);
        slot6.setDmg(s6dmg);
        slot6.setQty(s6qty);
        this.slot7 = new ItemRecord();
        slot7.setItem(s7item);
        slot7.setId(s7id);
        slot7.setDmg(s7dmg);
        slot7.setQty(s7qty);
        this.slot8 = new ItemRecord();
        slot8.setItem(s8item);
        slot8.setId(s8id);
        slot8.setDmg(s8dmg);
        slot8.setQty(s8qty);
    }
    
    /**
     * Maps an index to the matching slot field; for example, getSlot(3) returns slot3, which is
     * null if neither setSlot3 nor setChallengeRecord has run.
     */
    public ItemRecord getSlot(int id) {
        ItemRecord item;
        switch (id) {
            case 0:  item = slot0;
                     break;
            case 1:  item = slot1;
                     break;
            case 2:  item = slot2;
                     break;
            case 3:  item = slot3;
                     break;
            case 4:  item = slot4;
                     break;
            case 5:  item = slot5;
                     break;
            case 6:  item = slot6;
                     break;
            case 7:  item = slot7;
                     break;
            case 8:  item = slot8;
                     break;
            // Any other index, such as -1 or 9, gets a new empty ItemRecord that is never stored,
            // so changes made to it do not reach this record.
            default: item = new ItemRecord();
                     break;
        }
        return item;
    }
    
}
