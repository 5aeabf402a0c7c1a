// Stand-in for io.realm.annotations.PrimaryKey (Realm Java 0.8x): marks a model's key field. The
// store reads keys through the model's proxy (setPrimaryKey in initTable), not this annotation.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
