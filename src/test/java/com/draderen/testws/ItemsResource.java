package com.draderen.testws;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.Path;

/**
 * A JAX-RS service for the allowedMethods test to find.
 */
@Path("/items")
public class ItemsResource {

    @GET
    public String list() {
        return "";
    }

    @GET
    @Path("/{id}")
    public String get() {
        return "";
    }

    @DELETE
    @Path("/{id}")
    public void remove() {
    }
}
