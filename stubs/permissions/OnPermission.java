// Stand-in for the XXPermissions library's OnPermission (here under the package "permissions"):
// the answer to a permission request.
package permissions;

import java.util.List;

public interface OnPermission {

    /** granted: the permissions granted; isAll: whether every requested one was. */
    void hasPermission(List<String> granted, boolean isAll);

    /** denied: the permissions refused; quick: whether any was refused for good ("don't ask again"). */
    void noPermission(List<String> denied, boolean quick);
}
