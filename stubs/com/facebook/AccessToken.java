// Stand-in for the Facebook SDK (com.facebook): the token a login gives. There is no Graph server here,
// so the token carries the profile the Graph "me" request answers with.
package com.facebook;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {
    final String token;
    final String userId;
    final String name;
    final String email;
    final Set<String> permissions;

    public AccessToken(String token, String userId, String name, String email, Collection<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.name = name;
        this.email = email;
        this.permissions = new HashSet<>(permissions);
    }
}
