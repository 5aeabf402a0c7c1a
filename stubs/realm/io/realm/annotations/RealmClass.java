// Stand-in for io.realm.annotations.RealmClass (Realm Java 0.8x): marks a model class. The store
// finds a model's table through its proxy io.realm.<Model>RealmProxy, not this annotation.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface RealmClass {
}
