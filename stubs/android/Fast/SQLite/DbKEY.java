// Stand-in for the Fast framework's key annotation (served by no registry): marks the model field
// that is the table's primary key.
package Fast.SQLite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DbKEY {}
