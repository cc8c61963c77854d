// Stand-in for WTHIT's IClientRegistrar: takes body providers for a block class.
package mcp.mobius.waila.api;

public interface IClientRegistrar {
    <T> void body(IBlockComponentProvider provider, Class<T> clazz);
}
