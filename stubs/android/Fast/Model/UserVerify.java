// Stand-in for the Fast framework's stored login model (served by no registry).
package Fast.Model;

public class UserVerify {
    public String username = "";
    public String password = "";
}
