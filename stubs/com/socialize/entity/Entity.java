/*
 * Stand-in for the Socialize social action bar (a sharing service with sign-in), which is not
 * part of this project and is not served here. It does no sharing and signs nobody in.
 */
package com.socialize.entity;

/** The thing that is liked or shared, by key and name. */
public class Entity {

    private final String name;

    private Entity(String name) {
        this.name = name;
    }

    /**
     * Ignores the key, which in Socialize identifies the entity.
     */
    public static Entity newInstance(String key, String name) {
        return new Entity(name);
    }

    public String getName() {
        return name;
    }
}
