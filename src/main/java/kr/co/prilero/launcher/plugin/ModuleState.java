/*
 * Gives the enum constant's name for an OSGi bundle state; the static toString(int) overloads the
 * instance toString and does not replace it.
 */
package kr.co.prilero.launcher.plugin;

import org.osgi.framework.Bundle;

public enum ModuleState {
    Undefined,
    Active,
    Installed,
    Resolved,
    Uninstalled,
    Starting,
    Stopping;

    /**
     * Turns a bundle state into its word; any other value yields Undefined.
     */
    public static String toString(int state) {

        // Undefined stays for any value no case matches, such as 0 or a combination of state bits.
        ModuleState result = ModuleState.Undefined;

        switch(state) {
            case Bundle.ACTIVE:
                result = ModuleState.Active;
                break;
            case Bundle.INSTALLED:
                result = ModuleState.Installed;
                break;
            case Bundle.RESOLVED:
                result = ModuleState.Resolved;
                break;
            case Bundle.UNINSTALLED:
                result = ModuleState.Uninstalled;
                break;
            case Bundle.STARTING:
                result = ModuleState.Starting;
                break;
            case Bundle.STOPPING:
                result = ModuleState.Stopping;
                break;
        }

        // Enum toString gives the constant's name, so Bundle.ACTIVE (32) yields "Active".
        return result.toString();
    }
}
