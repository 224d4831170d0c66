/*
 * Defines the module kinds and turns a type string into one of them, falling back to None for null
 * or unrecognised text.
 */
package kr.co.prilero.launcher.plugin;

public enum ModuleType {
    None,
    Core,
    Common,
    Component,
    Tool,
    Rule;

    public static ModuleType of(String type) {

        ModuleType result = ModuleType.None;

        if(type == null) {
            return result;
        }

        // Matching ignores case, so "tool" and "Tool" both give Tool, while "none" matches no case
        // and stays None.
        switch(type.toUpperCase()) {
            case "CORE":
                result = ModuleType.Core;
                break;
            case "COMMON":
                result = ModuleType.Common;
                break;
            case "COMPONENT":
                result = ModuleType.Component;
                break;
            case "TOOL":
                result = ModuleType.Tool;
                break;
            case "RULE":
                result = ModuleType.Rule;
                break;
        }

        return result;
    }
}
