/*
 * Plain mutable holder for one player's ign string, promoted flag and int cooldown, with a getter
 * and setter for each. New instances read null, false and 0 until set, and the setters do no
 * checking.
 */
package com.veltetix.bukkit.challenge.models;

public class Players {
    private String  player_ign;
    private boolean player_promoted;
    private int     player_cooldown;
    
    public String getPlayer_ign() {
            return player_ign;
    }
    public void setPlayer_ign(String player_ign) {
            this.player_ign = player_ign;
    }

    public boolean getPlayer_promoted() {
            return player_promoted;
    }
    public void setPlayer_promoted(boolean player_promoted) {
            this.player_promoted = player_promoted;
    }
    
    public int getPlayer_cooldown() {
            return player_cooldown;
    }
    public void setPlayer_cooldown(int player_cooldown) {
            this.player_cooldown = player_cooldown;
    }
}
