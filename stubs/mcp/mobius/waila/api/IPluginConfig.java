// Stand-in for WTHIT's IPluginConfig: the plugins' options, none read here.
package mcp.mobius.waila.api;

public interface IPluginConfig {
}
