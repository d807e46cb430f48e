// Stand-in for the Fast framework's model base (served by no registry): models passed in intents.
package Fast.Model;

import java.io.Serializable;

public class SerializableV1 implements Serializable {
    private static final long serialVersionUID = 1L;
}
