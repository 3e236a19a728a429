/*
 * Lists the login providers, each with a numeric id that Prefs stores and a lowercase provider
 * name looked up by that id.
 */
package com.valnorex.rakuten.global;

public enum SNSLoginType {
    NONE(0),
    LINE(1),
    FACE_BOOK(2),
    GOOGLE(3),
    TWITTER(4),
    YAHOO(5),
    COG(6),
    APPLE(7),
    BNID(8);

    String[] providerName = {
            "",
            "line",
            "facebook",
            "google",
            "twitter",
            "yahoo",
            "cog",
            "apple",
            "bnid"
    };
    private final int id;
    SNSLoginType(int id) { this.id = id; }
    public int getId() {
        return id;
    }
    /**
     * Indexes providerName by id, so each id must equal the array position of its name; ids 0 to 8
     * line up, giving "" for NONE and "bnid" for BNID.
     */
    public String getProviderName() {
        return providerName[this.getId()];
    }

    /**
     * An overload beside the built-in valueOf(String) that maps a stored id back to its constant
     * by a linear scan; an unknown id such as 42 returns NONE instead of throwing.
     */
    public static SNSLoginType valueOf(int id) {
        for (SNSLoginType type : values()) {
            if (type.getId() == id)
                return type;
        }
        return NONE;
    }
}
