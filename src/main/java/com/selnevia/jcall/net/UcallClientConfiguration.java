/*
 * Holds the base URL that request paths are resolved against; defaultConfiguration supplies the
 * service's base.
 */
package com.selnevia.jcall.net;

public class UcallClientConfiguration {
    public final String path;

    public UcallClientConfiguration(String path) {
        this.path = path;
    }

    public static UcallClientConfiguration defaultConfiguration() {
        return new UcallClientConfiguration("https://api.service.example/");
    }
}
