/*
 * An unset property yields "debug", so only an explicit "publish" value marks a release build.
 */
package unnamed;

/** The build type comes from the system property app.build.type; "publish" is a release. */
public class AppBuildInfo {
    public static String getBuildType() {
        return System.getProperty("app.build.type", "debug");
    }
}
