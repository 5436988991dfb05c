// Stand-in for the XXPermissions library's Permission (here under the package "permissions"): the
// permission groups the app asks for.
package permissions;

import android.Manifest;

public final class Permission {

    private Permission() {
    }

    public static final class Group {
        private Group() {
        }

        public static final String[] STORAGE = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        public static final String[] LOCATION = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};
    }
}
