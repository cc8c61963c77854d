// Stand-in for WTHIT's IWailaClientPlugin: a client plugin registers its providers.
package mcp.mobius.waila.api;

public interface IWailaClientPlugin {
    void register(IClientRegistrar registrar);
}
