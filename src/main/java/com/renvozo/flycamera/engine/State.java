package com.renvozo.flycamera.engine;

/**
 * Life cycle state of the render engine.
 */
public enum State {
    THREAD_QUITED("THREAD_QUITED"),
    THREAD_RUNNING("THREAD_RUNNING"),
    GL_CREATED("GL_CREATED");

    private final String name;

    State(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
