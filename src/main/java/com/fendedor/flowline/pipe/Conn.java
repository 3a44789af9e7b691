/*
 * Describes how a pipe connects on one face. Each constant has a lowercase serialized name, and
 * isEndpoint groups the two endpoint-style kinds.
 */
package com.fendedor.flowline.pipe;

import net.minecraft.util.StringRepresentable;

/**
 * How a pipe connects on one face: nothing, to another pipe, to an endpoint,
 * or as an extract connection.
 */
public enum Conn implements StringRepresentable {
    NONE("none"),
    PIPE("pipe"),
    ENDPOINT("endpoint"),
    EXTRACT("extract");

    private final String name;

    Conn(String name) {
        this.name = name;
    }

    public boolean isEndpoint() {
        // EXTRACT counts as an endpoint here too. So a caller that only checks isEndpoint treats
        // ENDPOINT and EXTRACT faces alike.
        return this == ENDPOINT || this == EXTRACT;
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
