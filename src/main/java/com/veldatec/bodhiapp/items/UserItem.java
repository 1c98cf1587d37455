/*
 * Parses one user from a JSON string into public fields, or marks the item as null when there is
 * no data. Field names in the JSON come from the nested JsonKeys constants, so a change to the
 * server's key names is made there.
 */
package com.veldatec.bodhiapp.items;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Holds the data of a single user.
 */
public class UserItem implements Serializable {
    public Integer id;
    public String username;
    public String firstname;
    public String lastname;
    /**
     * Set only when the constructor gets no data; the other fields then stay null, so callers
     * should check this flag before reading them.
     */
    public boolean is_null = false;

    /**
     * Parse user data in JSON format
     */
    public UserItem(String data) throws Exception {

        // Handles both a Java null and the literal text "null", which a server may send for a
        // missing user.
        if (data==null || data.contentEquals("null")) {
            is_null = true;
            return;
        }

        JSONObject obj = new JSONObject(data);

        // getInt and getString throw if a key is absent or has the wrong type, so a partial record
        // fails the whole parse.
        id = obj.getInt(JsonKeys.id);
        username = obj.getString(JsonKeys.username);
        firstname = obj.getString(JsonKeys.firstname);
        lastname = obj.getString(JsonKeys.lastname);
    }

    /**
     * Maps keys to JSON Object keys
     */
    public static final class JsonKeys {
        public static final String id = "id";
        public static final String username = "username";
        public static final String firstname = "first_name";
        public static final String lastname = "last_name";
    }


}
