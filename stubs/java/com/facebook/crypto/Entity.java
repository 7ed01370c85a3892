// Stand-in for Conceal's Entity (Conceal's crypto needs its native library, which the JVM host lacks):
// the name that a cipher text is bound to; data encrypted under one name does not decrypt under another.
package com.facebook.crypto;

import java.nio.charset.StandardCharsets;

public class Entity {
    final byte[] bytes;

    private Entity(String name) {
        bytes = name.getBytes(StandardCharsets.UTF_8);
    }

    public static Entity create(String name) {
        return new Entity(name);
    }
}
