package com.selrifen.v5.model;

/**
 * The inbox list's "data" object, read with Gson.
 */
public class InboxData {
    private int total_unread;

    public int getTotal_unread() {
        return total_unread;
    }
}
