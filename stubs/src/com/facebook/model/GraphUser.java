/*
 * Stand-in for the Facebook SDK's GraphUser (not the real library): the signed-in user as the
 * sign-in stand-in reports it, a set of named properties.
 */
package com.facebook.model;

import java.util.Map;

public class GraphUser {

    private final Map<String, Object> properties;

    public GraphUser(Map<String, Object> properties) {
        this.properties = properties;
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }
}
