/*
 * Stand-in for MoEngage's com.moengage.core.Properties (the attributes of a tracked event); the MoEngage SDK
 * is not served by any registry here. Keeps the attributes in memory.
 */
package com.moengage.core;

import java.util.LinkedHashMap;
import java.util.Map;

public class Properties {

    private final Map<String, Object> attributes = new LinkedHashMap<>();

    public Properties addAttribute(String name, Object value) {
        attributes.put(name, value);
        return this;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    @Override
    public String toString() {
        return attributes.toString();
    }
}
