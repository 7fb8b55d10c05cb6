/*
 * Plain mutable holder for one achievement entry: an int id, a string ign, an int date and a
 * challenge string, each with a getter and setter pair. Setters store values exactly as given with
 * no checks, and until a setter runs the ints read 0 and the strings read null.
 */
package com.veltetix.bukkit.challenge.models;

public class Achievements {
    private int      achievements_id;
    private String   achievements_ign;
    private int      achievements_date;
    private String   achievements_challenge;
    
    public int getAchievements_id() {
            return achievements_id;
    }
    public void setAchievements_id(int achievements_id) {
            this.achievements_id = achievements_id;
    }

    public String getAchievements_ign() {
            return achievements_ign;
    }
    public void setAchievements_ign(String achievements_ign) {
            this.achievements_ign = achievements_ign;
    }
    
    public int getAchievements_date() {
        return achievements_date;
    }
    public void setAchievements_date(int achievements_date) {
            this.achievements_date = achievements_date;
    }
    
    public String getAchievements_challenge() {
            return achievements_challenge;
    }
    public void setAchievements_challenge(String achievements_challenge) {
            this.achievements_challenge = achievements_challenge;
    }

}
