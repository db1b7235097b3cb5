// Stand-in (replacement) for the EasyPermissions 1.x library's @AfterPermissionGranted: marks a
// method without arguments that EasyPermissions.onRequestPermissionsResult runs once every
// permission of the request with this code has been granted.
package pub.devrel.easypermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    int value();
}
