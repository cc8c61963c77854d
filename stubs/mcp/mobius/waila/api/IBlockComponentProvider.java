// Stand-in for WTHIT's IBlockComponentProvider: adds lines to the body of a block's tooltip.
package mcp.mobius.waila.api;

public interface IBlockComponentProvider {
    void appendBody(ITooltip tooltip, IBlockAccessor accessor, IPluginConfig config);
}
