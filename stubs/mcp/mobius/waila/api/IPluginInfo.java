// Stand-in for WTHIT's IPluginInfo: the side a plugin loads on.
package mcp.mobius.waila.api;

public interface IPluginInfo {
    enum Side {
        CLIENT
    }
}
